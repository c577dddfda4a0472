/*
 * Background work that lists the account's DIDs through getDIDsInfo and passes the SMS-capable
 * ones on as its output. SyncWorker reads that output under the same key.
 */
package net.valmeren.voipms_sms.sms.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.IOException

/**
 * Asks the provider for the account's DIDs and gives back, as output "dids", those with SMS
 * enabled.
 */
class RetrieveDidsWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    @JsonClass(generateAdapter = true)
    data class DidsResponse(val status: String, val dids: List<DidResponse>?)

    @JsonClass(generateAdapter = true)
    data class DidResponse(@Json(name = "sms_enabled") val smsEnabled: String?, val did: String)

    override suspend fun doWork(): Result {
        val response = try {
            callApi(applicationContext, "getDIDsInfo", emptyMap(), DidsResponse::class.java)
        } catch (e: IOException) {
            // An unreachable API or an unreadable answer asks WorkManager to run the work again
            // later instead of failing it.
            return Result.retry()
        }
        if (response.status != "success") {
            return Result.failure(workDataOf(KEY_ERROR to response.status))
        }
        /**
         * Only an sms_enabled of exactly "1" counts, and a null dids list gives an empty array, so
         * the work can succeed with no DIDs.
         */
        val dids = response.dids.orEmpty().filter { it.smsEnabled == "1" }.map { it.did }
        return Result.success(workDataOf(KEY_DIDS to dids.toTypedArray()))
    }

    companion object {
        const val KEY_DIDS = "dids"
    }
}
