package results;

import java.io.Serializable;

/**
 * A file the backend keeps for the consumer (e.g. a licence text to accept).
 */
public class ConsumerFile implements Serializable {
    private final String type;
    private final String mimeType;
    private final byte[] content;
    private final long timestamp;

    public ConsumerFile(String type, String mimeType, byte[] content, long timestamp) {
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
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
