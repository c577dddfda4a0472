/*
 * Room entity for one deleted-message record, mapped onto the deleted table by the ColumnInfo
 * names. The unique index allows one record per provider id and DID, and a databaseId of 0 gets an
 * assigned id on insert.
 */
package net.valmeren.voipms_sms.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Records that the message with this provider id on this DID was deleted, so that sync skips it.
 */
@Entity(
    tableName = "deleted",
    indices = [Index(value = ["VoipId", "Did"], unique = true)]
)
data class Deleted(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "DatabaseId") val databaseId: Long,
    @ColumnInfo(name = "VoipId") val voipId: Long,
    @ColumnInfo(name = "Did") val did: String
)
