/*
 * Converts a JSON object with keys status and sms to and from a SyncWorker.MessagesResponse, where
 * sms holds a list of message objects. status must be a non-null string. sms is optional, and its
 * elements are read and written by the list adapter Moshi supplies for SyncWorker.MessageResponse.
 * fromJson matches keys by their index in options, and toJson writes both keys in a fixed order.
 */
package net.valmeren.voipms_sms.sms.workers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * `JsonAdapter` for [SyncWorker.MessagesResponse].
 */
class SyncWorker_MessagesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SyncWorker.MessagesResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("status", "sms")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * The parameterized type carries the element type that List::class.java alone would lose,
     * which lets Moshi pick the adapter for the elements.
     */
    private val nullableListOfMessageResponseAdapter:
            JsonAdapter<List<SyncWorker.MessageResponse>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                SyncWorker.MessageResponse::class.java
            ),
            emptySet(), "sms"
        )

    override fun toString(): String =
        "GeneratedJsonAdapter(SyncWorker.MessagesResponse)"

    override fun fromJson(reader: JsonReader): SyncWorker.MessagesResponse {
        reader.beginObject()
        var status: String? = null
        var sms: List<SyncWorker.MessageResponse>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "status", "status", reader
                        )
                // Nothing here catches an exception from an element's adapter, so one bad message
                // fails the whole response.
                1 -> sms = nullableListOfMessageResponseAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // status is checked only after the object closes, so its key may appear after sms.
        return SyncWorker.MessagesResponse(
            status = status ?: throw Util.missingProperty(
                "status", "status", reader
            ),
            sms = sms
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SyncWorker.MessagesResponse?
    ) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("sms")
        nullableListOfMessageResponseAdapter.toJson(writer, value_.sms)
        writer.endObject()
    }
}
