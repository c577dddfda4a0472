/*
 * Converts a JSON object with keys sms_enabled and did to and from a
 * RetrieveDidsWorker.DidResponse. fromJson matches each key by its index in options and reads its
 * value with one of two string adapters obtained from Moshi at construction. toJson writes both
 * keys back in a fixed order.
 */
package net.valmeren.voipms_sms.sms.workers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * `JsonAdapter` for [RetrieveDidsWorker.DidResponse].
 */
class RetrieveDidsWorker_DidResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RetrieveDidsWorker.DidResponse>() {
    /**
     * selectName returns a key's position in this list, so the when in fromJson depends on this
     * order: 0 is sms_enabled and 1 is did.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("sms_enabled", "did")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "smsEnabled")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "did")

    override fun toString(): String =
        "GeneratedJsonAdapter(RetrieveDidsWorker.DidResponse)"

    override fun fromJson(reader: JsonReader): RetrieveDidsWorker.DidResponse {
        reader.beginObject()
        var smsEnabled: String? = null
        var did: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> smsEnabled = nullableStringAdapter.fromJson(reader)
                // A JSON null for did throws here, while an absent did throws only at construction
                // below. A repeated key keeps its last value.
                1 -> did =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("did", "did", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value leaves the reader on the next key, so
                    // {"did":"x","extra":[1]} yields did "x".
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RetrieveDidsWorker.DidResponse(
            smsEnabled = smsEnabled,
            did = did ?: throw Util.missingProperty("did", "did", reader)
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RetrieveDidsWorker.DidResponse?
    ) {
        // A null value is rejected rather than written as a JSON null.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("sms_enabled")
        nullableStringAdapter.toJson(writer, value_.smsEnabled)
        writer.name("did")
        stringAdapter.toJson(writer, value_.did)
        writer.endObject()
    }
}
