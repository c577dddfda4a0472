/*
 * Checks that the shared Moshi adapter writes and reads Message unchanged, and that a missing
 * isDraft falls back to its default of false. It also checks that a missing did, which has no
 * default, is rejected with an error naming it.
 */
package net.valmeren.voipms_sms.sms

import com.squareup.moshi.JsonDataException
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageJsonTest {
    private val adapter = moshi.adapter(Message::class.java)

    @Test
    fun messagesGoToJsonAndBack() {
        // The date carries 123 ms, which must survive the RFC 3339 round trip for the data class
        // equality below to hold.
        val received = Message(
            1, null, Date(1700000000123), true, "5550001", "5559001", "Hi",
            "", "", "", isUnread = true, isDelivered = true, isDeliveryInProgress = false
        )
        val sent = Message(
            2, 42, Date(1700000001000), false, "5550001", "5559001", "Look",
            "https://example.com/a.jpg", "https://example.com/b.jpg", "", isUnread = false,
            isDelivered = false, isDeliveryInProgress = true, isDraft = true
        )
        for (message in listOf(received, sent)) {
            assertEquals(message, adapter.fromJson(adapter.toJson(message)))
        }
    }

    @Test
    fun absentIsDraftIsFalseAndAbsentDidFails() {
        val json = adapter.toJson(
            Message(
                1, 3, Date(0), true, "5550001", "5559001", "Hi", "", "", "",
                isUnread = true, isDelivered = true, isDeliveryInProgress = false, isDraft = true
            )
        )
        // isDraft is the last field written, so removing it along with its leading comma leaves
        // valid JSON without the key.
        assertFalse(adapter.fromJson(json.replace(",\"isDraft\":true", ""))!!.isDraft)
        val error = assertThrows(JsonDataException::class.java) {
            adapter.fromJson(json.replace("\"did\":\"5550001\",", ""))
        }
        assertTrue(error.message, error.message!!.contains("did"))
    }
}
