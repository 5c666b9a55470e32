/*
 * Gives the front page and the ticket screens one shared state to observe. Fragments get it
 * through ViewModelProvider on their activity, so an activity's fragments and dialogs all see the
 * same LiveData. The setters use setValue, which has to be called on the main thread.
 * loadServiceInfo fills the badge count and the new-alerts flag for the front page tile.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.json.JSONArray;

import api.AppSession;
import results.ApiResponse;

/**
 * The ticket state a screen and its ticket dialogs share: the latest products (consumer)
 * response and whether a load is running.
 */
public class TicketViewModel extends ViewModel {
    private final MutableLiveData<ApiResponse> productsResponse = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    public LiveData<ApiResponse> getProductsResponse() {
        return productsResponse;
    }

    public void setProductsResponse(ApiResponse response) {
        productsResponse.setValue(response);
    }

    public void setLoading(boolean isLoading) {
        loading.setValue(isLoading);
    }

    // Front page: the service info tile's alert count and new-alerts mark

    private final MutableLiveData<Boolean> serviceInfoToggled = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> badgeCount = new MutableLiveData<>(0);

    /** Starts with no loaded products. */
    public void initialize() {
        // null stands for no products loaded yet, and observers receive that null.
        productsResponse.setValue(null);
        loading.setValue(false);
    }

    /** Fetches the traffic alerts; their count is the badge, and any alert marks the tile. */
    public void loadServiceInfo() {
        AppSession.getInstance().fetchAlerts(response -> {
            // A failed response, or one without an "alerts" array, counts as zero: the badge shows
            // 0 and the mark is off. Three alerts give a badge of 3 and the mark on.
            JSONArray alerts = response.isSuccess() ? response.getJson().optJSONArray("alerts") : null;
            int count = alerts != null ? alerts.length() : 0;
            badgeCount.setValue(count);
            serviceInfoToggled.setValue(count > 0);
            return true;
        }, "cache_rules");
    }

    public LiveData<Boolean> getServiceInfoToggled() {
        return serviceInfoToggled;
    }

    public LiveData<Integer> getBadgeCount() {
        return badgeCount;
    }
}
