/*
 * The save button runs a two-step chain. changePin, called with the stored username and the typed
 * current password, acts as the check. Only if it succeeds is the new password written to the
 * account's "consumer_str_password". Each failure shows text in the message view and leaves the
 * screen open, and success finishes it.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.AppSession;
import net.payiq.kilpilahti.R;

/**
 * Changing the account's password: the current password is checked with the backend, then the
 * new one is stored on the consumer.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        EditText current = findViewById(R.id.currentPassword);
        EditText next = findViewById(R.id.newPassword);
        TextView message = findViewById(R.id.passwordMessage);
        Button save = findViewById(R.id.savePasswordButton);
        save.setOnClickListener(v -> {
            String newPassword = next.getText().toString();
            // Length is the only local check: a password under 8 characters never reaches the
            // backend.
            if (newPassword.length() < 8) {
                message.setText(R.string.start_password_too_short);
                return;
            }
            AppSession session = AppSession.getInstance();
            session.changePin(response -> {
                // Any failure of the check, not only a wrong password, shows the login-failed
                // text.
                if (!response.isSuccess()) {
                    message.setText(R.string.dlg_login_failed_message);
                    return true;
                }
                session.getAccount().update("consumer_str_password", newPassword, saved -> {
                    if (saved.isSuccess()) {
                        finish();
                    } else {
                        // The update's failure message from the backend is shown as it is.
                        message.setText(saved.getMessage());
                    }
                    return true;
                });
                return true;
            }, session.getUsername(), current.getText().toString(), null);
        });
    }
}
