/*
 * Room entity for one archive mark, mapped onto the archived table's columns by the ColumnInfo
 * names. Inserting it with databaseId 0 lets SQLite assign the id, and the unique index allows one
 * mark per DID and contact.
 */
package net.valmeren.voipms_sms.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Marks a conversation, the pair of a DID and a contact, as archived.
 */
@Entity(
    tableName = "archived",
    indices = [Index(value = ["Did", "Contact"], unique = true)]
)
data class Archived(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "DatabaseId") val databaseId: Long,
    @ColumnInfo(name = "Did") val did: String,
    @ColumnInfo(name = "Contact") val contact: String,
    @ColumnInfo(name = "Archived") val archived: Int
)
