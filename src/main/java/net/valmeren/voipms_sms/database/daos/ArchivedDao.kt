/*
 * Queries on the archive marks of conversations, each keyed by DID and contact. update inserts
 * with REPLACE, so marking a pair that is already present swaps its row through the unique (Did,
 * Contact) index. deleteWithoutDids drops the marks of DIDs outside the given set.
 */
package net.valmeren.voipms_sms.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import net.valmeren.voipms_sms.database.entities.Archived

@Dao
interface ArchivedDao {
    @Query("DELETE FROM archived")
    suspend fun deleteAll()

    @Query("DELETE FROM archived WHERE Did = :did AND Contact = :contact")
    suspend fun deleteConversation(did: String, contact: String)

    @Query("DELETE FROM archived WHERE Did NOT IN(:dids)")
    suspend fun deleteWithoutDids(dids: Set<String>)

    @Query("SELECT * FROM archived WHERE Did = :did AND Contact = :contact LIMIT 1")
    suspend fun getConversation(did: String, contact: String): Archived?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(archived: Archived)
}
