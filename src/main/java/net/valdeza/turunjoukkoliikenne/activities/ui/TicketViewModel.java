package net.valdeza.turunjoukkoliikenne.activities.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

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
}
