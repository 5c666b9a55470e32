/*
 * Shows a non-cancelable two-button dialog that reports OK or cancel to a listener supplied
 * through the static showTimeSyncDialog. The listener, fragment manager, transaction and back
 * handler are static, so every instance shares them, and the listener is cleared after one click.
 * dismiss defers itself while the fragment is not resumed, and onResume completes the pending
 * dismissal. Back-key releases go through onDialogKey.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import app.binding.TimeSyncDialogBinding;
import net.payiq.kilpilahti.R;

public class TimeSyncDialog extends DialogFragment {

    private TimeSyncDialogBinding binding;
    /**
     * Static, so a second showTimeSyncDialog call replaces the listener for every instance.
     */
    private static DialogInterface.OnClickListener clickListener;
    /**
     * Set when dismiss is called while not resumed; onResume checks it and dismisses then.
     */
    private boolean dismissPending = false;
    private static FragmentManager fragmentManager;

    private static FragmentTransaction transaction;
    private static BackPressHandler backHandler;

    /**
     * Only the release of the back key is considered, so the press passes through. The release is
     * consumed whenever fragmentManager and transaction are both set. In that case, if backHandler
     * is also set, the back stack is popped through the TimeSyncDialog entry, a removal of the
     * tagged fragment is queued on the stored transaction, and backHandler runs. Otherwise the
     * method returns false, so default handling applies.
     */
    private static boolean onDialogKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        Log.e("TimeSyncDialog","onKey");
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_UP) {
                if(fragmentManager != null && transaction != null) {
                    if(backHandler != null) {
                        Log.e("TimeSyncDialog", "back");
                        Fragment frag = fragmentManager.findFragmentByTag("TimeSyncDialog");
                        fragmentManager.popBackStack("TimeSyncDialog",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        if (frag != null) {
                            transaction.remove(frag);
                        }
                        backHandler.handle();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static void showTimeSyncDialog(FragmentManager fm, DialogInterface.OnClickListener listener) {
        TimeSyncDialog modalDlg = new TimeSyncDialog();
        fm.beginTransaction().add(modalDlg, "TimeSyncDialog")
                .commitAllowingStateLoss();
        clickListener = listener;
    }

    @Override
    public void dismiss() {
        // Dismissing while not resumed is deferred through dismissPending instead of being done
        // immediately.
        if(isResumed()) {
            super.dismiss();
        } else {
            dismissPending = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Makes back presses and outside touches unable to cancel the dialog; closing happens
        // through the buttons.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = TimeSyncDialogBinding.inflate(getLayoutInflater());

        Activity activity = requireActivity();
        Dialog dialog = new Dialog(activity, R.style.AppCompatDialogStyle);
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // requestFeature must run before setContentView, which is why it comes before that
            // call; any exception from these window calls is ignored.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Make sure this is called BEFORE setContentView()
        } catch (Exception ignored) {}

        dialog.setOnKeyListener((dlg, keyCode, event) -> onDialogKey(dlg, keyCode, event));

        dialog.setContentView(binding.getRoot());
        binding.okButton.setOnClickListener(v -> onOkClick(dialog, v));
        binding.cancelButton.setOnClickListener(v -> onNegativeClick(dialog, v));

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(dismissPending) {
            dismiss();
        }
    }

    private void onOkClick(Dialog dialog, View v) {
        if (clickListener != null) {
            clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        // Clearing the listener after it runs means each listener fires at most once, even if both
        // buttons are tapped.
        clickListener = null;
        dismiss();
    }

    private void onNegativeClick(Dialog dialog, View v) {
        if (clickListener != null) {
            clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
        clickListener = null;
        dismiss();
    }

}
