/*
 * Converts Message objects to and from JSON objects with fourteen named keys, using Moshi. Reading
 * matches each key against a fixed name table and hands its value to a per-type adapter. Results
 * sit in local nullable variables until the object closes. Then required keys are checked and the
 * Message is built either through the plain constructor or, when isDraft was absent, through a
 * reflectively found constructor that fills in defaults. Writing emits all fourteen keys in a
 * fixed order through the same adapters, and the only mutable state shared between calls is the
 * cached reflective constructor.
 */
package net.valmeren.voipms_sms.sms

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

public class MessageJsonAdapter(moshi: Moshi) : JsonAdapter<Message>() {
  /**
   * selectName returns an index into this table, so the numbered branches in fromJson depend on
   * this exact order. Reordering names here without renumbering those branches would route values
   * into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("databaseId", "voipId", "date",
      "isIncoming", "did", "contact", "text", "media1", "media2", "media3", "isUnread",
      "isDelivered", "isDeliveryInProgress", "isDraft")

  /**
   * Each adapter is fetched once at construction and shared by fromJson and toJson. stringAdapter
   * and booleanAdapter each serve several fields.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "databaseId")

  /**
   * A boxed type lets a JSON null reach voipId unchanged; it is the only field read without a null
   * check.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "voipId")

  private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(), "date")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isIncoming")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "did")

  @Volatile
  private var constructorRef: Constructor<Message>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Message").append(')') }

  override fun fromJson(reader: JsonReader): Message {
    var databaseId: Long? = null
    var voipId: Long? = null
    var date: Date? = null
    var isIncoming: Boolean? = null
    var did: String? = null
    var contact: String? = null
    var text: String? = null
    var media1: String? = null
    var media2: String? = null
    var media3: String? = null
    var isUnread: Boolean? = null
    var isDelivered: Boolean? = null
    var isDeliveryInProgress: Boolean? = null
    // False here is only a placeholder. When the key is absent, the mask tells the constructor to
    // use Message's own default instead.
    var isDraft: Boolean? = false
    // With all 32 bits set, every defaultable parameter still counts as missing. isDraft is
    // parameter index 13, so its bit is 0x2000.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, so the last occurrence wins.
      when (reader.selectName(options)) {
        // A JSON null for any non-nullable field throws unexpectedNull at once, before the rest of
        // the object is read.
        0 -> {
          // databaseId
          databaseId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("databaseId",
              "databaseId", reader)
        }
        1 -> {
          // voipId
          voipId = nullableLongAdapter.fromJson(reader)
        }
        2 -> {
          // date
          date = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date", reader)
        }
        3 -> {
          // isIncoming
          isIncoming = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isIncoming",
              "isIncoming", reader)
        }
        4 -> {
          // did
          did = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("did", "did", reader)
        }
        5 -> {
          // contact
          contact = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contact", "contact",
              reader)
        }
        6 -> {
          // text
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text", reader)
        }
        7 -> {
          // media1
          media1 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("media1", "media1",
              reader)
        }
        8 -> {
          // media2
          media2 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("media2", "media2",
              reader)
        }
        9 -> {
          // media3
          media3 = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("media3", "media3",
              reader)
        }
        10 -> {
          // isUnread
          isUnread = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isUnread",
              "isUnread", reader)
        }
        11 -> {
          // isDelivered
          isDelivered = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDelivered",
              "isDelivered", reader)
        }
        12 -> {
          // isDeliveryInProgress
          isDeliveryInProgress = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isDeliveryInProgress", "isDeliveryInProgress", reader)
        }
        13 -> {
          // isDraft
          isDraft = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDraft",
              "isDraft", reader)
          // Clearing bit 13 marks isDraft as supplied. For example, -1 becomes 0xffffdfff, which
          // is exactly the value the direct-constructor test below looks for.
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value must be consumed as well as the name, or the next selectName call would
          // start in the middle of it.
          reader.skipValue()
        }
      }
    }
    // Required-key checks run only after this point, so a missing key is reported only once the
    // whole object has been read.
    reader.endObject()
    // Worked case: with isDraft present, mask0 is 0xffffdfff and the plain constructor runs.
    // Without it, mask0 stays -1, and the else branch passes that mask so bit 13 selects the
    // default. In both branches a missing required key throws missingProperty.
    if (mask0 == 0xffffdfff.toInt()) {
      // All parameters with defaults were set, so the constructor is called directly.
      return Message(
          databaseId = databaseId ?: throw Util.missingProperty("databaseId", "databaseId", reader),
          voipId = voipId,
          date = date ?: throw Util.missingProperty("date", "date", reader),
          isIncoming = isIncoming ?: throw Util.missingProperty("isIncoming", "isIncoming", reader),
          did = did ?: throw Util.missingProperty("did", "did", reader),
          contact = contact ?: throw Util.missingProperty("contact", "contact", reader),
          text = text ?: throw Util.missingProperty("text", "text", reader),
          media1 = media1 ?: throw Util.missingProperty("media1", "media1", reader),
          media2 = media2 ?: throw Util.missingProperty("media2", "media2", reader),
          media3 = media3 ?: throw Util.missingProperty("media3", "media3", reader),
          isUnread = isUnread ?: throw Util.missingProperty("isUnread", "isUnread", reader),
          isDelivered = isDelivered ?: throw Util.missingProperty("isDelivered", "isDelivered",
              reader),
          isDeliveryInProgress = isDeliveryInProgress ?: throw
              Util.missingProperty("isDeliveryInProgress", "isDeliveryInProgress", reader),
          isDraft = isDraft as Boolean
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      val localConstructor: Constructor<Message> = this.constructorRef ?:
          Message::class.java.getDeclaredConstructor(Long::class.javaPrimitiveType,
          Long::class.javaObjectType, Date::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments must follow the parameter list given to getDeclaredConstructor: fourteen fields,
      // then the mask, then null for the marker parameter. isDraft here is the false placeholder,
      // which is ignored whenever its mask bit is set.
      return localConstructor.newInstance(
          databaseId ?: throw Util.missingProperty("databaseId", "databaseId", reader),
          voipId,
          date ?: throw Util.missingProperty("date", "date", reader),
          isIncoming ?: throw Util.missingProperty("isIncoming", "isIncoming", reader),
          did ?: throw Util.missingProperty("did", "did", reader),
          contact ?: throw Util.missingProperty("contact", "contact", reader),
          text ?: throw Util.missingProperty("text", "text", reader),
          media1 ?: throw Util.missingProperty("media1", "media1", reader),
          media2 ?: throw Util.missingProperty("media2", "media2", reader),
          media3 ?: throw Util.missingProperty("media3", "media3", reader),
          isUnread ?: throw Util.missingProperty("isUnread", "isUnread", reader),
          isDelivered ?: throw Util.missingProperty("isDelivered", "isDelivered", reader),
          isDeliveryInProgress ?: throw Util.missingProperty("isDeliveryInProgress",
              "isDeliveryInProgress", reader),
          isDraft,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Message?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, isDraft included, so JSON produced here and read back by fromJson
    // takes the direct-constructor path.
    writer.beginObject()
    writer.name("databaseId")
    longAdapter.toJson(writer, value_.databaseId)
    writer.name("voipId")
    // voipId may be null, so it goes through the nullable adapter.
    nullableLongAdapter.toJson(writer, value_.voipId)
    writer.name("date")
    dateAdapter.toJson(writer, value_.date)
    writer.name("isIncoming")
    booleanAdapter.toJson(writer, value_.isIncoming)
    writer.name("did")
    stringAdapter.toJson(writer, value_.did)
    writer.name("contact")
    stringAdapter.toJson(writer, value_.contact)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("media1")
    stringAdapter.toJson(writer, value_.media1)
    writer.name("media2")
    stringAdapter.toJson(writer, value_.media2)
    writer.name("media3")
    stringAdapter.toJson(writer, value_.media3)
    writer.name("isUnread")
    booleanAdapter.toJson(writer, value_.isUnread)
    writer.name("isDelivered")
    booleanAdapter.toJson(writer, value_.isDelivered)
    writer.name("isDeliveryInProgress")
    booleanAdapter.toJson(writer, value_.isDeliveryInProgress)
    writer.name("isDraft")
    booleanAdapter.toJson(writer, value_.isDraft)
    writer.endObject()
  }
}
