/*
 * Background work that sends one message through the provider's sendSMS method. The Message comes
 * in and goes out as JSON through the shared Moshi adapter. The returned copy keeps every field of
 * the queued one except the three set on success.
 */
package net.valmeren.voipms_sms.sms.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.squareup.moshi.JsonClass
import java.io.IOException
import net.valmeren.voipms_sms.sms.Message
import net.valmeren.voipms_sms.sms.moshi

/**
 * Sends the Message given as JSON in input "message" through the provider, and gives it back in
 * output "message" with the provider's id for it.
 */
class SendMessageWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    @JsonClass(generateAdapter = true)
    data class MessageResponse(val status: String, val sms: Long?)

    override suspend fun doWork(): Result {
        val adapter = moshi.adapter(Message::class.java)
        /**
         * Input without a readable message makes these !! throw, and the work then fails instead
         * of being retried.
         */
        val message = adapter.fromJson(inputData.getString(KEY_MESSAGE)!!)!!
        val response = try {
            callApi(
                applicationContext, "sendSMS",
                mapOf("did" to message.did, "dst" to message.contact, "message" to message.text),
                MessageResponse::class.java
            )
        } catch (e: IOException) {
            return Result.retry()
        }
        /**
         * A success status without an id still fails, because the sent copy must carry the
         * provider's id.
         */
        if (response.status != "success" || response.sms == null) {
            return Result.failure(workDataOf(KEY_ERROR to response.status))
        }
        val sent = message.copy(
            voipId = response.sms, isDelivered = true, isDeliveryInProgress = false
        )
        return Result.success(workDataOf(KEY_MESSAGE to adapter.toJson(sent)))
    }

    companion object {
        const val KEY_MESSAGE = "message"
    }
}
