package util;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialog;
import errors.ErrorCatalog;
import net.payiq.kilpilahti.R;
import results.ApiResponse;

/**
 * Tells the user why a request failed: no connection, wrong credentials, or the backend's own
 * text (a generic text with the code when it sent none).
 */
public class ErrorDialogs {
    private ErrorDialogs() {
    }

    /**
     * Shows the failure of a response in a message dialog.
     *
     * @return true when a dialog was shown; false for a missing or accepted response
     */
    public static boolean showError(FragmentManager manager, Context context, ApiResponse response) {
        if (response == null || response.isSuccess() || context == null) {
            return false;
        }
        ConfirmDialog.showWithText(manager, context.getString(R.string.dlg_error_title),
                getErrorMessage(response.getError(), context));
        return true;
    }

    /** The text for the user for an error of a response. */
    public static String getErrorMessage(ErrorCatalog.ErrorDetails error, Context context) {
        int code = error != null ? error.getCode() : ErrorCatalog.CODE_NO_CONNECTION;
        if (code == ErrorCatalog.CODE_NO_CONNECTION) {
            return context.getString(R.string.dlg_bad_connection_message);
        }
        if (code == ErrorCatalog.CODE_LOGIN_FAILED) {
            return context.getString(R.string.wrong_credentials);
        }
        String message = error.getMessage();
        return message != null && !message.isEmpty() ? message : context.getString(R.string.dlg_error_general, code);
    }
}
