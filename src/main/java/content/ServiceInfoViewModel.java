/*
 * Keeps the last alerts answer in memory and on disk and publishes it as JSON text through
 * LiveData. Init loads the stored copy first, so a failed first fetch can still show it.
 */
package content;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONObject;

import api.AppSession;
import storage.AppStorage;

/**
 * The service-info data: the backend's alerts answer ({"alerts": [...], "tag_groups": {...}}),
 * stored as alerts.json so that the next visit shows it at once and the subject screens read
 * its tag groups. Each fetched answer reaches getResults() as its JSON text; when a fetch fails,
 * the stored data is handed on again, or nothing when there is none (the screen's timeout then
 * offers a retry).
 */
public class ServiceInfoViewModel extends ViewModel {
    static final String FILE_NAME = "alerts.json";

    private final MutableLiveData<String> results = new MutableLiveData<>();
    /**
     * Stays null until init reads a stored file or a fetch succeeds; a failed fetch leaves it as
     * it was.
     */
    private JSONObject cachedData;

    /** Reads the stored data and asks the backend for fresh data. */
    public void init(Context context) {
        // Init must run before fetch for failures to fall back on the stored data.
        cachedData = AppStorage.getInstance().readJson(AppStorage.getInstance().fileFor(FILE_NAME));
        fetch(false);
    }

    /** @param force true to ask the backend even where the cache rules would answer */
    public void fetch(boolean force) {
        AppSession.getInstance().fetchAlerts(response -> {
            if (response.isSuccess()) {
                cachedData = response.getJson();
                // Stored before it is published, so the next init starts from the newest
                // successful answer.
                AppStorage.getInstance().writeJson(AppStorage.getInstance().fileFor(FILE_NAME), cachedData);
                results.setValue(cachedData.toString());
            } else if (cachedData != null) {
                results.setValue(cachedData.toString());
            }
            return true;
        }, force ? AppSession.FORCE_SKIP_CACHE : null);
    }

    public LiveData<String> getResults() {
        return results;
    }

    /** The last data stored, or null before any fetch has succeeded. */
    public JSONObject getCachedData() {
        return cachedData;
    }
}
