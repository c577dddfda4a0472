/*
 * Drives the three workers end to end against a live API from a Robolectric test, with every input
 * taken from system properties. It stores the account settings, runs the send on its own, then
 * chains DID retrieval into sync, printing each work's final state and output once it finishes.
 */
package net.valmeren.voipms_sms

import android.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import java.util.Date
import net.valmeren.voipms_sms.sms.Message
import net.valmeren.voipms_sms.sms.moshi
import net.valmeren.voipms_sms.sms.workers.RetrieveDidsWorker
import net.valmeren.voipms_sms.sms.workers.SETTING_API_URL
import net.valmeren.voipms_sms.sms.workers.SETTING_EMAIL
import net.valmeren.voipms_sms.sms.workers.SETTING_PASSWORD
import net.valmeren.voipms_sms.sms.workers.SendMessageWorker
import net.valmeren.voipms_sms.sms.workers.SyncWorker
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Plays the phone's part for the app: WorkManager runs its workers against the API that the
 * properties api_url, email and password name. It sends the text `text` from DID `from` to
 * `to`, then retrieves the account's DIDs and syncs their messages, and prints what each work
 * gives. Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // SynchronousExecutor runs each worker on the calling thread, so enqueued work completes
        // without a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // commit writes the settings synchronously, before any worker reads them through callApi.
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(SETTING_API_URL, System.getProperty("api_url"))
            .putString(SETTING_EMAIL, System.getProperty("email"))
            .putString(SETTING_PASSWORD, System.getProperty("password"))
            .commit()
        // The message starts without a provider id and with delivery in progress, the state
        // SendMessageWorker changes on success; from, to and text must be set or !! throws.
        val message = Message(
            0, null, Date(), false, System.getProperty("from")!!, System.getProperty("to")!!,
            System.getProperty("text")!!, "", "", "",
            isUnread = false, isDelivered = false, isDeliveryInProgress = true
        )
        val send = OneTimeWorkRequest.Builder(SendMessageWorker::class.java).setInputData(
            workDataOf(SendMessageWorker.KEY_MESSAGE to moshi.adapter(Message::class.java).toJson(message))
        ).build()
        val retrieve = OneTimeWorkRequest.from(RetrieveDidsWorker::class.java)
        val sync = OneTimeWorkRequest.from(SyncWorker::class.java)
        val workManager = WorkManager.getInstance(context)
        workManager.enqueue(send).result.get()
        awaitAndPrint(workManager, send)
        // Chained with then, the retrieval's "dids" output becomes the sync's input.
        workManager.beginWith(retrieve).then(sync).enqueue().result.get()
        awaitAndPrint(workManager, retrieve)
        awaitAndPrint(workManager, sync)
    }

    private fun awaitAndPrint(workManager: WorkManager, request: OneTimeWorkRequest) {
        // Polls every 50 ms until the work has succeeded, failed or been cancelled, since its info
        // may be read before it has run.
        var info = workManager.getWorkInfoById(request.id).get()
        while (!info.state.isFinished) {
            Thread.sleep(50)
            info = workManager.getWorkInfoById(request.id).get()
        }
        // Array values such as the DID list are turned into lists so that println shows their
        // items rather than an array reference.
        val output = info.outputData.keyValueMap.mapValues { (_, value) ->
            if (value is Array<*>) value.toList() else value
        }
        // Prints the worker's simple class name, for example "SyncWorker: SUCCEEDED
        // {messages=[...]}".
        println("${request.workSpec.workerClassName.substringAfterLast('.')}: ${info.state} $output")
    }
}
