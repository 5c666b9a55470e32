/*
 * Wraps a Room builder and builds the database lazily, and only once, the first time storedEvents
 * is called.
 */
package database

import android.app.Application
import androidx.room.RoomDatabase
import de.solvaren.tracker.internal.persistence.database.Database
import secrets.SecretsManager
import storage.StoredEventDao

/**
 * The tracker's Room database, built on first use. With [fallbackToDestructiveMigration] a schema
 * change drops the stored events instead of failing.
 */
class TrackerDatabase(
    application: Application,
    private val builder: RoomDatabase.Builder<Database>,
    secretsManager: SecretsManager,
    private val fallbackToDestructiveMigration: Boolean,
) {
    private val database: Database by lazy {
        // Set on the builder before build, since the option only applies to databases built after
        // it.
        if (fallbackToDestructiveMigration) builder.fallbackToDestructiveMigration()
        builder.build()
    }

    fun storedEvents(): StoredEventDao = database.storedEvents()
}
