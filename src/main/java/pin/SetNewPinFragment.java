/*
 * Reads a new PIN from four entry fields and stores it through the shared AppSession. onCreateView
 * hides the remember switch and shows the submit button, whose click runs submit. submit joins the
 * trimmed text of the fields, and only when the result has exactly four characters does it save
 * and notify the listener.
 */
package pin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import api.AppSession;
import binding.FragmentEnterNewPinBinding;

/**
 * Choosing a new four-digit PIN: once all four digits are in, the submit button saves it and
 * tells the listener.
 */
public class SetNewPinFragment extends Fragment {

    public interface OnNewPinListener {
        void onNewPin(boolean saved);
    }

    private FragmentEnterNewPinBinding binding;
    /**
     * Set by the host. It may be null, in which case the PIN is still saved but nobody is told.
     */
    private OnNewPinListener listener;

    public static SetNewPinFragment newInstance() {
        return new SetNewPinFragment();
    }

    public void setOnNewPinListener(OnNewPinListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentEnterNewPinBinding.inflate(inflater, container, false);
        binding.rememberSwitch.setVisibility(View.GONE);
        binding.submitButton.setVisibility(View.VISIBLE);
        binding.submitButton.setOnClickListener(v -> submit());
        return binding.getRoot();
    }

    private void submit() {
        StringBuilder pin = new StringBuilder();
        // The fields are read in order 1 to 4, so the PIN's characters follow the field order.
        for (EditText field : new EditText[]{binding.pinField1, binding.pinField2, binding.pinField3, binding.pinField4}) {
            pin.append(field.getText().toString().trim());
        }
        // Only the joined length is checked. "1", "2", "", "4" gives "124", and the tap then does
        // nothing, with no message.
        if (pin.length() != 4) {
            return;
        }
        AppSession.getInstance().savePin(pin.toString());
        if (listener != null) {
            // Always reports true, because this path runs only after the save call.
            listener.onNewPin(true);
        }
    }
}
