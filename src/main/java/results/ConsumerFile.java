/*
 * An immutable, serializable holder of one backend file: its type, MIME type, raw bytes and
 * show-until timestamp, all set once by the constructor and handed out as stored.
 */
package results;

import java.io.Serializable;

/**
 * A file the backend keeps for the consumer (e.g. a licence text to accept).
 */
public class ConsumerFile implements Serializable {
    private final String type;
    private final String mimeType;
    private final byte[] content;
    private final String timestamp;

    public ConsumerFile(String type, String mimeType, byte[] content, String timestamp) {
        this.type = type;
        this.mimeType = mimeType;
        this.content = content;
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * The file's bytes; null when the backend sent none (e.g. an expired link).
     */
    public byte[] getContent() {
        // Returns the stored array itself, not a copy, so a caller that writes into it changes
        // this file's content too.
        return content;
    }

    /**
     * Until when the file may be shown from the cache, in the backend's time format; "" for no
     * limit.
     */
    public String getTimestamp() {
        return timestamp;
    }
}
