/*
 * Shows a validation-accepted notice with the ticket name, optional validity times and an optional
 * note chosen by a server error code. putValidationArgs stores these values in the fragment
 * arguments. onCreateDialog reads them back after the base class builds the dialog, and it widens
 * the window to full width. Times of zero or less hide their rows, and only error codes 5 and 1
 * change the note text.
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

public class ValidationAcceptedDialog  extends BaseValidationDialog
{

    @Override
    protected int getLayoutResId()
    {
        return R.layout.dialog_validation_status_accept;
    }

    public void putValidationArgs(String name, long validFrom, long validTo, int serverError) {
        // Merges into any existing arguments bundle. Times of zero or less are left out and later
        // read back as -1, while serverError is always stored.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("ticketName", name);
        if(validFrom > 0)
            bundle.putLong("validFrom", validFrom);
        if(validTo > 0)
            bundle.putLong("validTo", validTo);
        bundle.putInt("serverError", serverError);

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
        TextView txtName = dialog.findViewById(R.id.txtName);
        TextView txtValidFrom = dialog.findViewById(R.id.txtValidFrom);
        TextView txtValidTo = dialog.findViewById(R.id.txtValidTo);
        TextView lblValidFrom = dialog.findViewById(R.id.validFromLabel);
        TextView lblValidTo = dialog.findViewById(R.id.validToLabel);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            // Copies the current attributes so that only the width is changed to match the parent.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        Bundle bundle = getArguments();
        if(bundle != null) {
            String name = bundle.getString("ticketName");
            if(name != null)
                txtName.setText(name);
            // A missing key yields -1, which fails the greater-than-zero checks below, so the
            // label and value are hidden together.
            long validFrom = bundle.getLong("validFrom", -1);
            long validTo = bundle.getLong("validTo", -1);
            if(validFrom > 0) {
                txtValidFrom.setText(DrawableUtils.formatValidFrom(dialog.getContext(), validFrom));
            } else {
                lblValidFrom.setVisibility(View.GONE);
                txtValidFrom.setVisibility(View.GONE);
            }
            if(validTo > 0) {
                txtValidTo.setText(DrawableUtils.formatValidTo(dialog.getContext(), validTo));
            } else {
                lblValidTo.setVisibility(View.GONE);
                txtValidTo.setVisibility(View.GONE);
            }

            // 0, whether passed or absent, means no note. Example: 5 shows
            // dialog_validation_accepted_no_login_text and 1 shows
            // dialog_validation_accepted_no_connection_text, both in txtNoCredentials. Any other
            // nonzero code leaves that view as the layout defines it.
            int serverError = bundle.getInt("serverError", 0);
            if(serverError != 0) {
                if(serverError == 5) {
                    TextView txtErrorMessage = dialog.findViewById(R.id.txtNoCredentials);
                    txtErrorMessage.setText(R.string.dialog_validation_accepted_no_login_text);
                    txtErrorMessage.setVisibility(View.VISIBLE);
                }
                if(serverError == 1) {
                    TextView txtErrorMessage = dialog.findViewById(R.id.txtNoCredentials);
                    txtErrorMessage.setText(R.string.dialog_validation_accepted_no_connection_text);
                    txtErrorMessage.setVisibility(View.VISIBLE);
                }
            }
        }

        return dialog;
    }
}
