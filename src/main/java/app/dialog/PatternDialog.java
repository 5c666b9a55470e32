/*
 * Shows a pattern grid used to validate a ticket: once a pattern of three or more points is
 * detected, it is sent as "self_" plus the point sequence, with the ticket id and stamp type, to
 * the session. The callback answers with an accepted or invalid-ticket dialog, or an error dialog
 * for known codes, and then closes this dialog. The ticket and stamp type must be set through the
 * setters before showing, and they survive re-creation through the saved state.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import api.AppSession;
import callbacks.ResultCallback;
import app.binding.PatternDialogBinding;
import errors.ErrorCatalog;
import results.ApiResponse;
import results.Purchase;

import java.util.HashMap;
import java.util.Objects;

import net.payiq.kilpilahti.R;

public class PatternDialog extends DialogFragment {

    /**
     * Static map from a three-point sequence to a line direction, with points numbered 1 to 9 row
     * by row, as in "123" for the top row from the left. Each construction puts the same 16 keys
     * again, so the map stays at 16 entries.
     */
    public static final HashMap directions = new HashMap();

    private PatternDialogBinding binding;
    /**
     * Set as soon as a pattern is sent, so onPatternKey swallows keys, back included, while the
     * response is pending.
     */
    private boolean patternSubmitted = false;

    private Purchase ticket;
    /**
     * Stamp type sent with the validation; "stamp" unless setStampType changes it.
     */
    private String stampType = "stamp";

    public PatternDialog() {
        directions.put("123", "horizontal from left");
        directions.put("456", "horizontal from left");
        directions.put("789", "horizontal from left");
        directions.put("321", "horizontal from right");
        directions.put("654", "horizontal from right");
        directions.put("987", "horizontal from right");
        directions.put("147", "vertical downward");
        directions.put("258", "vertical downward");
        directions.put("369", "vertical downward");
        directions.put("741", "vertical upward");
        directions.put("852", "vertical upward");
        directions.put("963", "vertical upward");
        directions.put("159", "diagonal downward");
        directions.put("357", "diagonal downward");
        directions.put("753", "diagonal upward");
        directions.put("951", "diagonal upward");
    }

    private void onCancel(View view) {
        dismiss();
    }

    /**
     * Returning true consumes the key, so back closes the dialog only before a pattern has been
     * submitted.
     */
    private boolean onPatternKey(DialogInterface di, int keyCode, KeyEvent event) {
        return patternSubmitted;
    }

    /**
     * Handles the validation response; each branch returns true after handling it.
     */
    private final ResultCallback validationCallback = new ResultCallback() {
        @Override
        public boolean onSuccess(ApiResponse response) {
            // The response can arrive after the dialog has been removed, when requireActivity
            // would throw, so it is dropped.
            if (!PatternDialog.this.isAdded()) {
                return true;
            }
            if (response.isSuccess()) {
                // A successful validation shows the ticket code and validity period, along with
                // the code that ErrorCatalog takes from the response.
                ValidationAcceptedDialog validationAccepted = new ValidationAcceptedDialog();
                validationAccepted.putValidationArgs(
                        ticket.getTicketCode(),
                        ticket.getValidFrom(),
                        ticket.getValidTo(),
                        ErrorCatalog.fromResponse(response).getCode());
                validationAccepted.show(requireActivity().getSupportFragmentManager(), "validationComplete");
            } else {
                String message = ErrorCatalog.fromResponse(response).getMessage();
                // An empty or missing server message is replaced by the default invalid-ticket
                // text.
                if (message == null || message.isEmpty()) {
                    message = requireActivity().getString(R.string.dialog_validation_denied_invalid_ticket_message);
                }
                TicketInvalidDialog ticketInvalid = new TicketInvalidDialog();
                ticketInvalid.putTicketInvalidArgs(
                        ticket.getTicketCode(),
                        ticket.getValidFrom(),
                        ticket.getValidTo(),
                        message);
                ticketInvalid.show(requireActivity().getSupportFragmentManager(), "validationComplete");

            }
            // This dialog closes after either result dialog has been shown.
            dismiss();

            return true;
        }

        @Override
        public boolean onError(ApiResponse response) {
            if (!PatternDialog.this.isAdded()) {
                return true;
            }
            // Codes 1, 10, 18 and 27 each get their own dialog; any other code shows nothing, and
            // the dialog is dismissed in every case.
            switch (response.getCode()) {
                case 1:
                    // Network error
                    ConfirmDialog.showWithResIds(requireActivity().getSupportFragmentManager(), R.string.dlg_bad_connection_title,
                                    R.string.dlg_bad_connection_message)
                            .setOnDismissListener(this::dismissDialog);
                    break;
                case 10:
                    ConfirmDialog.showWithResIds(requireActivity().getSupportFragmentManager(), 0, R.string.dlg_pin_invalid_message)
                            .setOnDismissListener(this::onPinInvalidDismissed);
                    break;
                case 18:
                    ConfirmDialog.showWithResIds(requireActivity().getSupportFragmentManager(),
                            R.string.dlg_need_verify_email_title, R.string.dlg_need_verify_email_message)
                            .setOnDismissListener(this::onNeedVerifyDismissed);
                    break;
                case 27:
                    String message = response.getMessage();
                    // Code 27 shows the server's own message, and only when it is not empty.
                    if (!response.getMessage().isEmpty()) {
                        ConfirmDialog.showWithText(requireActivity().getSupportFragmentManager(), null, response.getMessage())
                                .setOnDismissListener(this::onMessageDismissed);
                    }
                    break;
            }
            dismiss();
            return true;
        }

        private void onPinInvalidDismissed(DialogInterface dialog) {
        }

        private void onMessageDismissed(DialogInterface dialog) {
        }

        private void onNeedVerifyDismissed(DialogInterface dialog) {
        }

        private void dismissDialog(DialogInterface dialog) {
            dismiss();
        }
    };

    public void showErrorBorder() {
        binding.patternBorder.setBackgroundResource(R.drawable.pattern_warn_border);
    }

    /**
     * Patterns of two points or fewer are ignored so the user can keep drawing; e.g. "12" does
     * nothing while "159" is sent as "self_159". The view is cleared and the border changed before
     * the request goes out.
     */
    private void submitPattern() {
        String pattern = binding.patternView.getPatternString();

        if(pattern.length()<=2) return;
        patternSubmitted = true;

        // The "self_" prefix is added to every code submitted from this dialog.
        String patternCode = "self_" + pattern;
        showErrorBorder();
        binding.patternView.clearPattern();

        AppSession.getInstance().submitPatternValidation(validationCallback,
                ticket.getTicketData().getId(), patternCode, stampType, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog rebuilt by the system gets back the ticket and stamp type it was shown for.
        if (savedInstanceState != null) {
            ticket = (Purchase) savedInstanceState.getSerializable("ticket");
            stampType = savedInstanceState.getString("stampType");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ticket", ticket);
        outState.putString("stampType", stampType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The no-title feature is requested before setContentView, as the window requires.
        binding = PatternDialogBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(requireActivity(), R.style.AppCompatDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A new dialog starts accepting keys again, even if an earlier one had submitted.
        patternSubmitted = false;

        dialog.setContentView(binding.getRoot());
        binding.cancelButton.setOnClickListener(this::onCancel);
        dialog.setOnKeyListener(this::onPatternKey);

        // Copies the window attributes and widens them to MATCH_PARENT so the grid fills the
        // screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(Objects.requireNonNull(dialog.getWindow()).getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        // Each detected pattern calls submitPattern, which itself ignores patterns that are too
        // short.
        binding.patternView.setOnPatternDetectedListener(this::submitPattern);

        return dialog;
    }

    /**
     * Stored for the next submission and saved with the instance state.
     */
    public void setStampType(String stampType) {
        this.stampType = stampType;
    }

    /**
     * Must be set before a pattern is submitted, since submitPattern and the callback read the
     * ticket without a null check.
     */
    public void setTicket(Purchase ticket) {
        this.ticket = ticket;
    }
}
