/*
 * Background work that downloads each DID's messages through getSMS and skips those whose provider
 * id and DID are in the deleted table. The DIDs arrive as the "dids" input, which
 * RetrieveDidsWorker's output supplies when the two are chained. The remaining messages leave as
 * one JSON array of Message. The deleted table is only read here, never written.
 */
package net.valmeren.voipms_sms.sms.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Types
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import net.valmeren.voipms_sms.database.Database
import net.valmeren.voipms_sms.sms.Message
import net.valmeren.voipms_sms.sms.moshi

/**
 * Fetches the messages of the DIDs in input "dids" from the provider and gives them back, less
 * those recorded as deleted, as a JSON array in output "messages".
 */
class SyncWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    @JsonClass(generateAdapter = true)
    data class MessagesResponse(val status: String, val sms: List<MessageResponse>?)

    @JsonClass(generateAdapter = true)
    data class MessageResponse(
        val date: String,
        val id: String,
        val type: String,
        val did: String,
        val contact: String,
        val message: String?,
        val col_media1: String?,
        val col_media2: String?,
        val col_media3: String?
    )

    override suspend fun doWork(): Result {
        val deletedDao = Database.getInstance(applicationContext).deletedDao()
        /**
         * Dates are parsed as UTC, in agreement with the timezone of 0 sent with every request,
         * and Locale.US keeps the parsing independent of the device locale.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val messages = mutableListOf<Message>()
        /**
         * With no "dids" input the loop is skipped, and the work succeeds with an empty array.
         */
        for (did in inputData.getStringArray(RetrieveDidsWorker.KEY_DIDS).orEmpty()) {
            val response = try {
                callApi(
                    applicationContext, "getSMS", mapOf("did" to did, "timezone" to "0"),
                    MessagesResponse::class.java
                )
            } catch (e: IOException) {
                // One unreachable DID retries the whole work and drops what the earlier DIDs
                // already gave.
                return Result.retry()
            }
            // "no_sms" counts as success for a DID with nothing to fetch; its sms list may then be
            // null, which adds nothing.
            if (response.status != "success" && response.status != "no_sms") {
                return Result.failure(workDataOf(KEY_ERROR to response.status))
            }
            for (sms in response.sms.orEmpty()) {
                val voipId = sms.id.toLong()
                if (deletedDao.get(sms.did, voipId) != null) {
                    continue
                }
                // Type "1" marks an incoming message, and the same flag fills isUnread, so
                // incoming messages arrive unread and outgoing ones read. databaseId is left at 0.
                val isIncoming = sms.type == "1"
                messages.add(
                    Message(
                        0, voipId, dateFormat.parse(sms.date)!!, isIncoming, sms.did,
                        sms.contact, sms.message ?: "", sms.col_media1 ?: "",
                        sms.col_media2 ?: "", sms.col_media3 ?: "", isIncoming,
                        isDelivered = true, isDeliveryInProgress = false
                    )
                )
            }
        }
        /**
         * A parameterized List<Message> type lets Moshi write the whole list through the Message
         * adapter.
         */
        val adapter = moshi.adapter<List<Message>>(
            Types.newParameterizedType(List::class.java, Message::class.java)
        )
        return Result.success(workDataOf(KEY_MESSAGES to adapter.toJson(messages)))
    }

    companion object {
        const val KEY_MESSAGES = "messages"
    }
}
