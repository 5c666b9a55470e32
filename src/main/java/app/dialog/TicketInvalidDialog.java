/*
 * Shows an invalid-ticket notice built by BaseValidationDialog from the layout given by
 * getLayoutResId. Callers store the name, message and optional validity times with
 * putTicketInvalidArgs before showing the dialog. onCreateDialog then widens the window to full
 * width and fills the text views, hiding validity rows whose times were not stored.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.kilpilahti.R;

import util.DrawableUtils;

public class TicketInvalidDialog extends BaseValidationDialog
{

    @Override
    protected int getLayoutResId()
    {
        return R.layout.dialog_validation_status_ticket_invalid;
    }

    public void putTicketInvalidArgs(String name, long validFrom, long validTo, String message) {
        // Reuses any existing arguments bundle, so other keys survive. Times of zero or less are
        // not stored, so they read back as the -1 default and their rows are hidden.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("ticketName", name);
        if(validFrom > 0)
            bundle.putLong("validFrom", validFrom);
        if(validTo > 0)
            bundle.putLong("validTo", validTo);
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
        // The base class supplies a dialog whose content is already set, so the findViewById calls
        // below can resolve.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        TextView txtName = dialog.findViewById(R.id.txtName);
        TextView txtValidFrom = dialog.findViewById(R.id.txtValidFrom);
        TextView txtValidTo = dialog.findViewById(R.id.txtValidTo);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        TextView lblValidFrom = dialog.findViewById(R.id.validFromLabel);
        TextView lblValidTo = dialog.findViewById(R.id.validToLabel);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            // The current attributes are copied first, so width is the only window attribute that
            // changes.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        Bundle bundle = getArguments();
        if(bundle != null) {
            String name = bundle.getString("ticketName");
            if(name != null)
                txtName.setText(name);
            String message = bundle.getString("message");
            if(message != null)
                txtMessage.setText(message);
            // Example: a validFrom of 0 passed to putTicketInvalidArgs is never stored, reads back
            // here as -1, and both the label and its value are hidden.
            long validFrom = bundle.getLong("validFrom", -1);
            long validTo = bundle.getLong("validTo", -1);
            if(validFrom > 0) {
                txtValidFrom.setText(DrawableUtils.formatValidFrom(dialog.getContext(), validFrom));
            } else {
                txtValidFrom.setVisibility(View.GONE);
                lblValidFrom.setVisibility(View.GONE);
            }
            if(validTo > 0) {
                txtValidTo.setText(DrawableUtils.formatValidTo(dialog.getContext(), validTo));
            } else {
                txtValidTo.setVisibility(View.GONE);
                lblValidTo.setVisibility(View.GONE);
            }

        }

        return dialog;
    }
}
