/*
 * Queries on conversation drafts, one row per (Did, Contact) pair through the unique index, so
 * update with REPLACE overwrites an earlier draft of the same pair. getConversations returns the
 * drafts of the given DIDs sorted by Did and then Contact, both descending as text.
 */
package net.valmeren.voipms_sms.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import net.valmeren.voipms_sms.database.entities.Draft

@Dao
interface DraftDao {
    @Query("DELETE FROM draft")
    suspend fun deleteAll()

    @Query("DELETE FROM draft WHERE Did = :did AND Contact = :contact")
    suspend fun deleteConversation(did: String, contact: String)

    @Query("DELETE FROM draft WHERE Did NOT IN(:dids)")
    suspend fun deleteWithoutDids(dids: Set<String>)

    @Query("SELECT * FROM draft WHERE Did = :did AND Contact = :contact")
    suspend fun getConversation(did: String, contact: String): Draft?

    @Query("SELECT * FROM draft WHERE Did IN(:dids) ORDER BY Did DESC, Contact DESC")
    suspend fun getConversations(dids: Set<String>): List<Draft>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(draft: Draft)
}
