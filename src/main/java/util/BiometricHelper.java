/*
 * Wraps androidx BiometricPrompt. The constructor or init() binds a FragmentActivity, the
 * availability checks ask BiometricManager about weak biometrics, and authenticate() builds a new
 * prompt on each call. That prompt's callback maps the outcomes onto the listener codes. Callbacks
 * run on the activity's main executor, so the listener runs on the main thread.
 */
package util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Unlocking with the device's biometrics. The listener gets a code and a message: 1 and
 * "biometric_check_success" on success, -1 for a try that was not recognised (the prompt says
 * so itself), -2 with the system's text for an error, -3 when the user chose the PIN instead, and
 * 7 or 9 (the prompt's lockout codes) when biometrics are locked out.
 */
public class BiometricHelper {
    /** Receives the outcome of one prompt. */
    public interface BiometricListener {
        /**
         * Called once for the final outcome of a prompt; code -1 may come several times during one
         * prompt before success or an error.
         */
        void onResult(int code, String message);
    }

    public static final String SUCCESS = "biometric_check_success";

    private final Context context;
    /**
     * Not final because init() replaces it when the screen is recreated.
     */
    private FragmentActivity activity;

    public BiometricHelper(Context context, FragmentActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** Binds the prompt to the screen it shows over (again after the screen was recreated). */
    public void init(FragmentActivity activity) {
        // A null argument keeps the activity already bound.
        if (activity != null) {
            this.activity = activity;
        }
    }

    /** True when the device can check a biometric now (hardware present and one enrolled). */
    public boolean isAvailable(Context context) {
        // Falls back to the context given at construction; with neither, the device counts as
        // unavailable.
        Context ctx = context != null ? context : this.context;
        // BIOMETRIC_WEAK accepts weak and strong sensors; any other result, such as no hardware or
        // nothing enrolled, gives false.
        return ctx != null && BiometricManager.from(ctx).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    /** True when the device has biometric hardware with a biometric enrolled. */
    public boolean isEnrolled(Context context) {
        Context ctx = context != null ? context : this.context;
        return ctx != null && BiometricManager.from(ctx).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                != BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED && isAvailable(ctx);
    }

    /** Shows the system's biometric prompt; its outcome goes to the listener. */
    public void authenticate(BiometricListener listener) {
        // With no bound activity nothing is shown, and the listener is never called.
        if (activity == null) {
            return;
        }
        // A new prompt on each call ties it to the current activity; the main executor delivers
        // the callbacks on the UI thread.
        BiometricPrompt prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        listener.onResult(1, SUCCESS);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        listener.onResult(-1, "");
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        // Lockouts keep the prompt's own error code instead of a negative one, so
                        // the caller can tell a temporary lockout from a permanent one.
                        if (errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) {
                            listener.onResult(errorCode, errString.toString());
                        } else if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON || errorCode == BiometricPrompt.ERROR_USER_CANCELED
                                || errorCode == BiometricPrompt.ERROR_CANCELED) {
                            // The cancel button, a dismissal by the user and a cancellation by the
                            // system all count as choosing the PIN.
                            listener.onResult(-3, errString.toString());
                        } else {
                            // Any other error, such as missing hardware or a timeout, becomes -2
                            // with the system's message.
                            listener.onResult(-2, errString.toString());
                        }
                    }
                });
        // A press on the negative button comes back as ERROR_NEGATIVE_BUTTON, so it reaches the
        // listener as -3.
        prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(net.payiq.kilpilahti.R.string.app_pin_fingerprint))
                .setNegativeButtonText(activity.getString(net.payiq.kilpilahti.R.string.dlg_common_button_cancel))
                .build());
    }
}
