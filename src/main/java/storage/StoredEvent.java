/*
 * Room entity for one event waiting to be uploaded; StoredEventDao inserts, reads and deletes its
 * rows, and the index on user_id serves the per-user read.
 */
package storage;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * An encoded batch event waiting to be sent for a user. timestamp is when it was tracked (ms).
 */
@Entity(tableName = "stored_events", indices = {@Index("user_id")})
public final class StoredEvent {
    // Room fills id on insert, so a newly built event holds 0 until then; the read query uses id
    // to order rows that share a timestamp.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "user_id")
    public final long userId;

    @ColumnInfo(name = "timestamp")
    public final long timestamp;

    @NonNull
    @ColumnInfo(name = "payload")
    public final String payload;

    public StoredEvent(long userId, long timestamp, @NonNull String payload) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.payload = payload;
    }
}
