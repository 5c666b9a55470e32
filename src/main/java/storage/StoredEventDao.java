/*
 * Room data access for the stored_events table: events are inserted one at a time, read per user
 * in limited batches, and deleted as a list once handled.
 */
package storage;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StoredEventDao {
    @Insert
    void insert(StoredEvent event);

    /**
     * Oldest first, and rows with equal timestamps fall back to insertion order, so repeated reads
     * with the same limit return the same batch.
     */
    @Query("SELECT * FROM stored_events WHERE user_id = :userId ORDER BY timestamp, id LIMIT :limit")
    List<StoredEvent> read(long userId, int limit);

    @Delete
    void delete(List<StoredEvent> events);

    @Query("DELETE FROM stored_events")
    void clear();
}
