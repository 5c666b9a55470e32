/*
 * Room builds the implementation; storedEvents() gives the DAO for the single StoredEvent table,
 * at schema version 1 with no exported schema.
 */
package de.solvaren.tracker.internal.persistence.database;

import androidx.room.RoomDatabase;

import storage.StoredEvent;
import storage.StoredEventDao;

/**
 * The tracker's Room database: the events waiting to be sent.
 */
@androidx.room.Database(entities = {StoredEvent.class}, version = 1, exportSchema = false)
public abstract class Database extends RoomDatabase {
    public abstract StoredEventDao storedEvents();
}
