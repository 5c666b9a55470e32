/*
 * Shows a validation-failed notice whose single message comes from the fragment arguments, using
 * the base class's dialog built from getLayoutResId and a window widened to full width.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.kilpilahti.R;

public class ValidationInvalidDialog extends BaseValidationDialog
{
    @Override
    protected int getLayoutResId()
    {
        return R.layout.dialog_validation_status_invalid;
    }

    public void putMessageArgs(String message) {
        // Merges into any existing arguments bundle. A null message is stored as null and then
        // skipped at display, so the layout's own text remains.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("message", message);
        setArguments(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            // Copies the current attributes first, so the width is the only attribute replaced.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        Bundle bundle = getArguments();
        if(bundle != null) {
            String message = bundle.getString("message");
            if(message != null)
                txtMessage.setText(message);
        }

        return dialog;
    }
}
