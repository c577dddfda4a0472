/*
 * Checks the three DAOs against the shared database under Robolectric. Drafts are replaced per
 * conversation and listed in order, and archive marks are read and cleared. Deleted records are
 * unique per provider id and DID. The deleteWithoutDids and deleteAll clean-ups keep or drop the
 * right rows.
 */
package net.valmeren.voipms_sms.database

import android.database.sqlite.SQLiteConstraintException
import kotlinx.coroutines.runBlocking
import net.valmeren.voipms_sms.database.entities.Archived
import net.valmeren.voipms_sms.database.entities.Deleted
import net.valmeren.voipms_sms.database.entities.Draft
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val database = Database.getInstance(RuntimeEnvironment.getApplication())
    private val drafts = database.draftDao()
    private val archived = database.archivedDao()
    private val deleted = database.deletedDao()

    /** The app's database is shared, so each test starts from empty tables. */
    @Before
    fun emptyTables() = runBlocking {
        drafts.deleteAll()
        archived.deleteAll()
        deleted.deleteAll()
    }

    @Test
    fun draftIsSavedReplacedListedAndDiscarded() = runBlocking {
        drafts.update(Draft(0, "5550001", "5559001", "Hello"))
        // This has the same DID and contact as the line above, so the REPLACE insert swaps that
        // row and only "Hello again" remains.
        drafts.update(Draft(0, "5550001", "5559001", "Hello again"))
        drafts.update(Draft(0, "5550001", "5559002", "Other"))
        drafts.update(Draft(0, "5550002", "5559001", "Second DID"))
        // A third DID, which getConversations is not asked for below.
        drafts.update(Draft(0, "5550003", "5559001", "Left out"))
        assertEquals("Hello again", drafts.getConversation("5550001", "5559001")!!.text)
        // Ordered by Did descending, then Contact descending: 5550002 comes first, then the two
        // 5550001 drafts with contact 5559002 ahead of 5559001, while 5550003 falls outside the IN
        // set.
        assertEquals(
            listOf("5550002/5559001", "5550001/5559002", "5550001/5559001"),
            drafts.getConversations(setOf("5550001", "5550002")).map { "${it.did}/${it.contact}" }
        )
        drafts.deleteConversation("5550001", "5559001")
        assertNull(drafts.getConversation("5550001", "5559001"))
        // Deleting one conversation leaves the other contact of the same DID.
        assertNotNull(drafts.getConversation("5550001", "5559002"))
    }

    @Test
    fun archiveMarkIsReadAndCleared() = runBlocking {
        archived.update(Archived(0, "5550001", "5559001", 1))
        assertEquals(1, archived.getConversation("5550001", "5559001")!!.archived)
        // A contact that was never marked gives null, not a row with 0.
        assertNull(archived.getConversation("5550001", "5559002"))
        archived.deleteConversation("5550001", "5559001")
        assertNull(archived.getConversation("5550001", "5559001"))
    }

    @Test
    fun deletedMessageIsRecordedOnceFoundAndForgotten() = runBlocking {
        // insert returns the new row id, which is the databaseId the stored record is read back
        // with.
        val id = deleted.insert(Deleted(0, 7, "5550001"))
        assertEquals(Deleted(id, 7, "5550001"), deleted.get("5550001", 7))
        assertNull(deleted.get("5550002", 7))
        assertNull(deleted.get("5550001", 8))
        // A second record for the same pair breaks the unique (VoipId, Did) index, and ABORT makes
        // the insert throw; the first row keeps its id.
        assertThrows(SQLiteConstraintException::class.java) {
            runBlocking { deleted.insert(Deleted(0, 7, "5550001")) }
        }
        assertEquals(id, deleted.get("5550001", 7)!!.databaseId)

        deleted.insert(Deleted(0, 7, "5550002"))
        deleted.insert(Deleted(0, 8, "5550003"))
        // Keeps 5550001's record for id 7 and removes 5550002's; 5550003's record stays because
        // its id is 8.
        deleted.delete(setOf("5550001"), 7)
        assertNotNull(deleted.get("5550001", 7))
        assertNull(deleted.get("5550002", 7))
        assertNotNull(deleted.get("5550003", 8))
    }

    @Test
    fun cleanUpKeepsOnlyTheGivenDidsThenEmptiesAll() = runBlocking {
        for (did in listOf("5550001", "5550002")) {
            drafts.update(Draft(0, did, "5559001", "Text"))
            archived.update(Archived(0, did, "5559001", 1))
            deleted.insert(Deleted(0, 7, did))
        }
        // Only DID 5550001 survives in each table, and the checks below confirm its rows remain
        // while 5550002's are gone.
        drafts.deleteWithoutDids(setOf("5550001"))
        archived.deleteWithoutDids(setOf("5550001"))
        deleted.deleteWithoutDids(setOf("5550001"))
        assertEquals(listOf("5550001"), drafts.getConversations(setOf("5550001", "5550002")).map { it.did })
        assertNull(archived.getConversation("5550002", "5559001"))
        assertNotNull(archived.getConversation("5550001", "5559001"))
        assertNull(deleted.get("5550002", 7))
        assertNotNull(deleted.get("5550001", 7))

        // deleteAll empties each table regardless of DID.
        drafts.deleteAll()
        archived.deleteAll()
        deleted.deleteAll()
        assertEquals(emptyList<Draft>(), drafts.getConversations(setOf("5550001")))
        assertNull(archived.getConversation("5550001", "5559001"))
        assertNull(deleted.get("5550001", 7))
    }
}
