/*
 * Queries on the records of deleted provider messages. insert aborts on a repeated (VoipId, Did)
 * pair and otherwise returns the new row's id.
 */
package net.valmeren.voipms_sms.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import net.valmeren.voipms_sms.database.entities.Deleted

@Dao
interface DeletedDao {
    /**
     * Keeps the records of the DIDs in dids and removes other DIDs' records with the same voipId:
     * with dids {A} and voipId 7, (7, B) goes, but (7, A) and (8, C) stay.
     */
    @Query("DELETE FROM deleted WHERE Did NOT IN(:dids) AND VoipId = :voipId")
    suspend fun delete(dids: Set<String>, voipId: Long)

    @Query("DELETE FROM deleted")
    suspend fun deleteAll()

    @Query("DELETE FROM deleted WHERE Did NOT IN(:dids)")
    suspend fun deleteWithoutDids(dids: Set<String>)

    @Query("SELECT * FROM deleted WHERE Did = :did AND VoipId = :voipId LIMIT 1")
    suspend fun get(did: String, voipId: Long): Deleted?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(deleted: Deleted): Long
}
