/*
 * Converts a JSON object with keys status and sms to and from a SendMessageWorker.MessageResponse.
 * fromJson reads status as a required string and sms as an optional number, matching each key by
 * its index in options. toJson writes both keys back in a fixed order.
 */
package net.valmeren.voipms_sms.sms.workers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * `JsonAdapter` for [SendMessageWorker.MessageResponse].
 */
class SendMessageWorker_MessageResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SendMessageWorker.MessageResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("status", "sms")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * Long::class.javaObjectType asks Moshi for the boxed java.lang.Long type, whose values may be
     * null, rather than the primitive long.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "sms")

    override fun toString(): String =
        "GeneratedJsonAdapter(SendMessageWorker.MessageResponse)"

    override fun fromJson(reader: JsonReader): SendMessageWorker.MessageResponse {
        reader.beginObject()
        var status: String? = null
        var sms: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "status", "status", reader
                        )
                // A JSON null and an absent sms both leave sms null, and a repeated key keeps its
                // last value.
                1 -> sms = nullableLongAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A status key that never appeared throws here, because a JSON null for status already
        // threw inside the loop.
        return SendMessageWorker.MessageResponse(
            status = status ?: throw Util.missingProperty(
                "status", "status", reader
            ),
            sms = sms
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SendMessageWorker.MessageResponse?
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
        // With a null sms, the writer's serializeNulls setting decides whether the name and a null
        // appear in the output.
        nullableLongAdapter.toJson(writer, value_.sms)
        writer.endObject()
    }
}
