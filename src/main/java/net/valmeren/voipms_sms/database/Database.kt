/*
 * Declares the Room database over the archived, deleted and draft tables and hands out one shared
 * instance of it. Callers reach each table's queries through the three DAO accessors on that
 * instance.
 */
package net.valmeren.voipms_sms.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import net.valmeren.voipms_sms.database.daos.ArchivedDao
import net.valmeren.voipms_sms.database.daos.DeletedDao
import net.valmeren.voipms_sms.database.daos.DraftDao
import net.valmeren.voipms_sms.database.entities.Archived
import net.valmeren.voipms_sms.database.entities.Deleted
import net.valmeren.voipms_sms.database.entities.Draft

/**
 * The app's database of archive marks, deleted-message records and drafts. Its implementation is
 * Database_Impl, which Room.databaseBuilder finds by name.
 */
@androidx.room.Database(
    entities = [Archived::class, Deleted::class, Draft::class],
    version = 1,
    exportSchema = false
)
abstract class Database : RoomDatabase() {
    abstract fun archivedDao(): ArchivedDao
    abstract fun deletedDao(): DeletedDao
    abstract fun draftDao(): DraftDao

    companion object {
        private const val NAME = "sms.db"

        @Volatile
        private var instance: Database? = null

        /**
         * The app's one shared database.
         */
        fun getInstance(context: Context): Database =
            instance ?: synchronized(this) {
                // The second check inside the lock means a thread that waited here returns the
                // instance another thread built instead of opening a second one.
                // applicationContext keeps the database from holding on to an Activity.
                instance ?: Room.databaseBuilder(
                    context.applicationContext, Database::class.java, NAME
                ).build().also { instance = it }
            }
    }
}
