package net.valmeren.voipms_sms.sms.workers

import android.content.Context
import android.preference.PreferenceManager
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.squareup.moshi.Types
import java.io.File
import java.util.Date
import kotlinx.coroutines.runBlocking
import net.valmeren.voipms_sms.database.Database
import net.valmeren.voipms_sms.database.entities.Deleted
import net.valmeren.voipms_sms.sms.Message
import net.valmeren.voipms_sms.sms.moshi
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The workers against the API's stand-in in stubs/, started for each test with three DIDs, the
 * last with SMS off.
 */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val messageAdapter = moshi.adapter(Message::class.java)
    private lateinit var stub: Process
    private lateinit var url: String

    @Before
    fun startStub() {
        stub = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "stubs/SmsApiStub.java",
            "0", EMAIL, PASSWORD, DID_1, DID_2, "$DID_3:0"
        ).redirectErrorStream(true).start()
        url = stub.inputStream.bufferedReader().readLine()
        setAccount(PASSWORD)
    }

    @After
    fun stopStub() {
        stub.destroy()
    }

    @Suppress("DEPRECATION")
    private fun setAccount(password: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(SETTING_API_URL, url)
            .putString(SETTING_EMAIL, EMAIL)
            .putString(SETTING_PASSWORD, password)
            .commit()
    }

    private inline fun <reified W : CoroutineWorker> run(input: Data): ListenableWorker.Result =
        runBlocking { TestListenableWorkerBuilder<W>(context, input).build().doWork() }

    private fun outgoing(did: String, contact: String, text: String) = Message(
        0, null, Date(1700000000000), false, did, contact, text, "", "", "",
        isUnread = false, isDelivered = false, isDeliveryInProgress = true
    )

    private fun send(message: Message): ListenableWorker.Result = run<SendMessageWorker>(
        workDataOf(SendMessageWorker.KEY_MESSAGE to messageAdapter.toJson(message))
    )

    private fun sent(message: Message): Message = messageAdapter.fromJson(
        send(message).outputData.getString(SendMessageWorker.KEY_MESSAGE)!!
    )!!

    private fun failure(error: String) =
        ListenableWorker.Result.failure(workDataOf(KEY_ERROR to error))

    private fun syncResult(vararg dids: String) =
        run<SyncWorker>(workDataOf(RetrieveDidsWorker.KEY_DIDS to dids))

    private fun sync(vararg dids: String): List<Message> {
        val adapter = moshi.adapter<List<Message>>(
            Types.newParameterizedType(List::class.java, Message::class.java)
        )
        return adapter.fromJson(
            syncResult(*dids).outputData.getString(SyncWorker.KEY_MESSAGES)!!
        )!!
    }

    @Test
    fun retrieveDidsGivesTheSmsEnabledOnes() {
        assertArrayEquals(
            arrayOf(DID_1, DID_2),
            run<RetrieveDidsWorker>(Data.EMPTY).outputData
                .getStringArray(RetrieveDidsWorker.KEY_DIDS)
        )
        setAccount("wrong")
        assertEquals(failure("invalid_credentials"), run<RetrieveDidsWorker>(Data.EMPTY))
        stub.destroyForcibly().waitFor()
        assertEquals(ListenableWorker.Result.retry(), run<RetrieveDidsWorker>(Data.EMPTY))
    }

    @Test
    fun sendMessageGivesItBackWithItsVoipId() = runBlocking {
        val first = outgoing(DID_1, "5559001", "First")
        val firstSent = sent(first)
        assertEquals(
            first.copy(voipId = firstSent.voipId, isDelivered = true, isDeliveryInProgress = false),
            firstSent
        )
        val secondSent = sent(outgoing(DID_1, "5559001", "Second"))
        assertNotEquals(firstSent.voipId, secondSent.voipId)
        val onProvider = callApi(
            context, "getSMS", mapOf("did" to DID_1), SyncWorker.MessagesResponse::class.java
        )
        assertEquals(listOf("Second", "First"), onProvider.sms!!.map { it.message })

        assertEquals(failure("missing_message"), send(outgoing(DID_1, "5559001", "")))
    }

    @Test
    fun syncGivesBothSidesLessTheDeleted() = runBlocking {
        val deletedDao = Database.getInstance(context).deletedDao()
        deletedDao.deleteAll()
        val hello = sent(outgoing(DID_1, DID_2, "Hello"))
        val reply = sent(outgoing(DID_2, DID_1, "Reply"))
        val gone = sent(outgoing(DID_1, DID_2, "Gone"))
        deletedDao.insert(Deleted(0, gone.voipId!!, DID_1))

        val messages = sync(DID_1, DID_2)
        assertEquals(
            listOf(
                "$DID_1 true Reply", "$DID_1 false Hello",
                "$DID_2 true Gone", "$DID_2 false Reply", "$DID_2 true Hello"
            ),
            messages.map { "${it.did} ${it.isIncoming} ${it.text}" }
        )
        assertEquals(hello.voipId, messages[1].voipId)
        assertEquals(reply.voipId, messages[3].voipId)
        assertEquals(emptyList<Message>(), sync(DID_3))

        setAccount("wrong")
        assertEquals(failure("invalid_credentials"), syncResult(DID_1))
    }

    private companion object {
        const val EMAIL = "me@example.com"
        const val PASSWORD = "secret"
        const val DID_1 = "5550001"
        const val DID_2 = "5550002"
        const val DID_3 = "5550003"
    }
}
