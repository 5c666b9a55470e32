/*
 * A full-screen wait spinner that is added through a fragment transaction and closed with
 * dismiss(), which tolerates a dialog that is already gone.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import net.payiq.kilpilahti.R;

/**
 * The "please wait" spinner shown over a screen while a request runs. show() adds it at once, so
 * the caller may dismiss the returned dialog as soon as the answer comes.
 */
public class LoadingDialogs extends DialogFragment {
    private static final String TAG = "LoadingDialogs";

    public static DialogFragment show(FragmentManager manager) {
        LoadingDialogs dialog = new LoadingDialogs();
        // Not cancelable, so back presses and outside taps leave it open until it is dismissed.
        dialog.setCancelable(false);
        try {
            // Commits at once, even after the state was saved; a failure is only logged, and the
            // unattached dialog returned then does nothing on dismiss().
            manager.beginTransaction().add(dialog, TAG).commitNowAllowingStateLoss();
        } catch (Exception e) {
            Log.e(TAG, "Exception", e);
        }
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A transparent window background, so only the loading layout shows.
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(R.layout.wait_for_loading);
        return dialog;
    }

    @Override
    public void dismiss() {
        // A loading dialog whose screen has gone, or was never added, has nothing left to close.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
