package storage;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's store of data kept for the running session: the backend responses the session caches
 * (under their command name, e.g. "consumerget") and values the screens keep.
 */
public class AppStorage {
    private static final AppStorage instance = new AppStorage();

    private final Map<String, Object> values = new HashMap<>();

    public static AppStorage getInstance() {
        return instance;
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
