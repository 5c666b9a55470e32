package net.valdeza.turunjoukkoliikenne.activities.ui.processingpayment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import binding.FragmentPaymentPageBinding;

/**
 * Shows a waiting message with a cancel panel while the payment is handled elsewhere.
 */
public class PaymentPageFragment extends Fragment {
    /**
     * An empty string means the title text in the layout is left as it is.
     */
    private String title = "";
    private FragmentPaymentPageBinding binding;
    private Callback callback;

    /** 
     * Notifies the callback when the cancel panel is tapped.
     */
    private void onCallbackClicked(final View view ) {
        if (callback != null)
            callback.onAction();
    }
    
    /** 
     * Injects an optional callback invoked when the cancel panel is tapped.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    /** 
     * Callback executed when the cancel panel is tapped.
     */
    @FunctionalInterface
    public interface Callback {
        void onAction();
    }

    /** 
     * Reads the optional title argument from the fragment arguments bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The argument title is used only if the constructor left the title empty.
        if (this.getArguments() != null && this.title.isEmpty()) {
            this.title = getArguments().getString("title", "");
        }
    }

    /** 
     * Inflates the layout, shows the title and wires the cancel panel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPaymentPageBinding.inflate(inflater, container, false);

        RelativeLayout root = binding.getRoot();

        if (!this.title.isEmpty()) {
            this.binding.titleText.setText(this.title);
        }

        binding.cancelPanel.setOnClickListener(this::onCallbackClicked);

        return root;
    }

    /**
     * Used when the fragment is recreated. Only the "title" argument then remains, and the
     * callback must be set again.
     */
    public PaymentPageFragment() {
    }

    public PaymentPageFragment(String title) {
        this.title = title;
    }
}
