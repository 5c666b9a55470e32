/*
 * Builds a framework Dialog without a title bar that shows the given message under an empty title
 * text, with an OK button that dismisses it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import app.binding.OkDialogBinding;

/**
 * A plain message with an OK button; the action set with setOnDismissAction runs once the dialog
 * has closed, however it was closed.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        OkDialogBinding binding = OkDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.textTitle.setText("");
        binding.textMessage.setText(message);
        binding.buttonOk.setOnClickListener(v -> dismiss());
    }

    public void setOnDismissAction(Runnable action) {
        // Each call replaces the earlier listener, so only the latest action runs. A null action
        // fails only when the dialog is dismissed.
        setOnDismissListener(dialog -> action.run());
    }
}
