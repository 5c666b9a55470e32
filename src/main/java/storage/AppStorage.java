/*
 * Keeps one process-wide, in-memory map of keyed values, guarded by the instance lock so the
 * session and the screens can share it. It also offers helpers that read and write JSON files in
 * the app's files folder. The map's contents are lost with the process; only what writeJson stores
 * survives.
 */
package storage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.AppSession;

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

    // Service info

    /** A copy of a list kept here (such as "srvInfoSelections"). */
    public static ArrayList<Object> toList(Object value) {
        // The value must be a Collection: anything else makes the cast throw, and null makes the
        // copy throw. Changes to the copy do not reach the stored list.
        return new ArrayList<>((Collection<?>) value);
    }

    /** The app's file of this name (in its files folder). */
    public File fileFor(String name) {
        // Requires the session to hold a context already, since the files folder comes from it.
        return new File(AppSession.getInstance().getContext().getFilesDir(), name);
    }

    /** The JSON object the file holds, or null when it is missing or unreadable. */
    public JSONObject readJson(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Stores the JSON object in the file; false when it could not be written. */
    public boolean writeJson(File file, JSONObject json) {
        try {
            // Files.write with no options creates the file or truncates an existing one, so the
            // old contents are replaced entirely.
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
