package net.valmeren.voipms_sms.sms

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * An SMS or MMS message of a conversation between one of the account's DIDs and a contact.
 * voipId is the provider's id for it, null until the provider knows the message.
 */
@JsonClass(generateAdapter = true)
data class Message(
    val databaseId: Long,
    val voipId: Long?,
    val date: Date,
    val isIncoming: Boolean,
    val did: String,
    val contact: String,
    val text: String,
    val media1: String,
    val media2: String,
    val media3: String,
    val isUnread: Boolean,
    val isDelivered: Boolean,
    val isDeliveryInProgress: Boolean,
    val isDraft: Boolean = false
)
