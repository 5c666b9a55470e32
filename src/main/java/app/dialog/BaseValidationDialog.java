/*
 * Builds the Dialog for each validation result screen. onCreateDialog uses the app dialog theme,
 * hides the title, makes the window transparent, sets the subclass's layout and wires its close
 * button, so a subclass supplies only the layout id and fills the views.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import net.payiq.kilpilahti.R;

/**
 * A validation result dialog: its subclass names the layout, which is shown untitled on a
 * transparent window; the subclass fills the layout's views from its arguments. Its close button
 * dismisses it.
 */
public abstract class BaseValidationDialog extends DialogFragment {

    protected abstract int getLayoutResId();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        // requestWindowFeature has to come before setContentView below; Android rejects it once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(getLayoutResId());
        // The layout must contain R.id.closeButton, or findViewById returns null and this line
        // throws.
        dialog.findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        return dialog;
    }
}
