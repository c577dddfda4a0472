/*
 * Converts a JSON object with keys status and dids to and from a RetrieveDidsWorker.DidsResponse.
 * status must be a non-null string, while dids is an optional list whose elements go through the
 * list adapter Moshi builds for DidResponse. fromJson dispatches each key by its index in options,
 * and toJson writes the two keys in a fixed order.
 */
package net.valmeren.voipms_sms.sms.workers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * `JsonAdapter` for [RetrieveDidsWorker.DidsResponse].
 */
class RetrieveDidsWorker_DidsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RetrieveDidsWorker.DidsResponse>() {
    /**
     * Index 0 is status and index 1 is dids, and the when in fromJson relies on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("status", "dids")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * Types.newParameterizedType supplies the List<DidResponse> type needed to ask Moshi for a
     * list adapter, since List::class.java alone carries no element type.
     */
    private val nullableListOfDidResponseAdapter:
            JsonAdapter<List<RetrieveDidsWorker.DidResponse>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                RetrieveDidsWorker.DidResponse::class.java
            ),
            emptySet(), "dids"
        )

    override fun toString(): String =
        "GeneratedJsonAdapter(RetrieveDidsWorker.DidsResponse)"

    override fun fromJson(reader: JsonReader): RetrieveDidsWorker.DidsResponse {
        reader.beginObject()
        var status: String? = null
        var dids: List<RetrieveDidsWorker.DidResponse>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> status =
                    stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "status", "status", reader
                        )
                // A JSON null and a missing dids key both leave dids null.
                1 -> dids = nullableListOfDidResponseAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // status throws here only if its key never appeared, because a JSON null for it already
        // threw inside the loop.
        return RetrieveDidsWorker.DidsResponse(
            status = status ?: throw Util.missingProperty(
                "status", "status", reader
            ),
            dids = dids
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: RetrieveDidsWorker.DidsResponse?
    ) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("dids")
        nullableListOfDidResponseAdapter.toJson(writer, value_.dids)
        writer.endObject()
    }
}
