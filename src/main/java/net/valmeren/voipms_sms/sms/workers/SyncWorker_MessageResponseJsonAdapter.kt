/*
 * Converts one JSON message object with nine keys to and from a SyncWorker.MessageResponse. Five
 * keys (date, id, type, did and contact) must be present as non-null strings, while message and
 * the three col_media keys are optional strings. fromJson stores each value in a local nullable
 * variable as its key appears, in any order, and checks the required ones when it builds the
 * result. toJson writes all nine keys in the order of options.
 */
package net.valmeren.voipms_sms.sms.workers

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * `JsonAdapter` for [SyncWorker.MessageResponse].
 */
class SyncWorker_MessageResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SyncWorker.MessageResponse>() {
    /**
     * selectName returns the position in this list, so branches 0 through 8 in fromJson must stay
     * aligned with it. For example, col_media2 maps to 7.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "date", "id", "type", "did", "contact", "message", "col_media1",
            "col_media2", "col_media3"
        )

    /**
     * This single adapter reads and writes all five required fields, not only date, and
     * nullableStringAdapter serves all four optional ones.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "date")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String =
        "GeneratedJsonAdapter(SyncWorker.MessageResponse)"

    override fun fromJson(reader: JsonReader): SyncWorker.MessageResponse {
        reader.beginObject()
        var date: String? = null
        var id: String? = null
        var type: String? = null
        var did: String? = null
        var contact: String? = null
        var message: String? = null
        var colMedia1: String? = null
        var colMedia2: String? = null
        var colMedia3: String? = null
        // Keys may arrive in any order. Each branch only stores a value, and checks for absence
        // wait until the object ends.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> date = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("date", "date", reader)
                1 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                2 -> type = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("type", "type", reader)
                3 -> did = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("did", "did", reader)
                4 -> contact = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("contact", "contact", reader)
                // A missing message and a JSON null message both become null.
                5 -> message = nullableStringAdapter.fromJson(reader)
                6 -> colMedia1 = nullableStringAdapter.fromJson(reader)
                7 -> colMedia2 = nullableStringAdapter.fromJson(reader)
                8 -> colMedia3 = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the unknown name and its whole value, nested or not, keeps the
                    // reader on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required fields are checked in parameter order, so an object that lacks both id and
        // contact reports id.
        return SyncWorker.MessageResponse(
            date = date ?: throw Util.missingProperty("date", "date", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            did = did ?: throw Util.missingProperty("did", "did", reader),
            contact = contact ?: throw Util.missingProperty(
                "contact",
                "contact", reader
            ),
            message = message,
            col_media1 = colMedia1,
            col_media2 = colMedia2,
            col_media3 = colMedia3
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: SyncWorker.MessageResponse?
    ) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("date")
        stringAdapter.toJson(writer, value_.date)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("did")
        stringAdapter.toJson(writer, value_.did)
        writer.name("contact")
        stringAdapter.toJson(writer, value_.contact)
        // For null optional fields, the writer's serializeNulls setting decides whether the name
        // and a null appear in the output.
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("col_media1")
        nullableStringAdapter.toJson(writer, value_.col_media1)
        writer.name("col_media2")
        nullableStringAdapter.toJson(writer, value_.col_media2)
        writer.name("col_media3")
        nullableStringAdapter.toJson(writer, value_.col_media3)
        writer.endObject()
    }
}
