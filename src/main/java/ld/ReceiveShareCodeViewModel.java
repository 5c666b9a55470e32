/*
 * Holds the redeem state as LiveData and keeps the last backend answer for the screen to read
 * after a failure. submitShareCode sets the state once when it sends and again in the answer
 * callback.
 */
package ld;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import api.AppSession;
import results.ApiResponse;

/**
 * Redeems a share code. The state is 3 while the code is sent, 4 when the ticket was received,
 * -2 when the backend refused the code and -1 when the request got no answer (the response then
 * tells why).
 */
public class ReceiveShareCodeViewModel extends ViewModel {
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    private ApiResponse response;

    public LiveData<Integer> getState() {
        return state;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public void submitShareCode(String shareCode) {
        state.setValue(3);
        // The code is trimmed, so spaces around it do not change what is sent.
        AppSession.getInstance().submitShareCode(shareCode.trim(), answer -> {
            response = answer;
            if (answer.isSuccess()) {
                state.setValue(4);
            } else {
                // Only STATUS_ERROR counts as a refusal (-2); every other failed status is
                // reported as -1.
                state.setValue(answer.getStatus() == ApiResponse.STATUS_ERROR ? -2 : -1);
            }
            return true;
        });
    }
}
