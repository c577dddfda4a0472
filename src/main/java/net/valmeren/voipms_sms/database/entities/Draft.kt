/*
 * Room entity for one draft, mapped onto the draft table by the ColumnInfo names. The unique index
 * keeps one draft per DID and contact, and a databaseId of 0 gets an assigned id on insert.
 */
package net.valmeren.voipms_sms.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unsent text of a conversation, the pair of a DID and a contact.
 */
@Entity(
    tableName = "draft",
    indices = [Index(value = ["Did", "Contact"], unique = true)]
)
data class Draft(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "DatabaseId") val databaseId: Long,
    @ColumnInfo(name = "Did") val did: String,
    @ColumnInfo(name = "Contact") val contact: String,
    @ColumnInfo(name = "Text") val text: String
)
