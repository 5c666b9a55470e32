/*
 * Exercises shared helpers under Robolectric: FormValidator over a TextInputLayout,
 * PasswordValidator's messages, DateFormatting's parsing and formatting of backend times, and the
 * message ErrorDialogs picks for an error code. Each test builds its object directly and compares
 * against the app's own string resources, so changing a text does not break a test but changing a
 * rule does.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dates.DateFormatting;
import errors.ErrorCatalog;
import net.payiq.kilpilahti.R;
import validation.EmailValidator;
import validation.EmptyFieldValidator;
import validation.FormValidator;
import validation.PasswordValidator;

/** The rules of the form validators, the backend's time format and the error texts. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formValidatorReportsTheFirstBrokenRuleOnTheField() {
        FormValidator form = new FormValidator();
        form.addValidator(new EmailValidator("email"));
        form.addValidator(new EmptyFieldValidator("empty"));
        // TextInputLayout needs a Material-compatible theme, so it is built on AppTheme. The
        // EditText is added as its child, so the validator reads the text through the layout and
        // sets the error on it.
        TextInputLayout field = new TextInputLayout(new ContextThemeWrapper(context, R.style.AppTheme));
        EditText edit = new EditText(field.getContext());
        field.addView(edit);

        // Two spaces count as empty and give the empty message, not the email one, even though the
        // email validator was added first. name@example fails the email rule. A valid address
        // clears the error to null.
        edit.setText("  ");
        assertFalse(form.validate(field));
        assertEquals("empty", field.getError().toString());
        edit.setText("name@example");
        assertFalse(form.validate(field));
        assertEquals("email", field.getError().toString());
        edit.setText("first.last+tag@example.co.uk");
        assertTrue(form.validate(field));
        assertNull(field.getError());
    }

    @Test
    public void passwordNeedsSixCharacters() {
        PasswordValidator password = new PasswordValidator(context.getResources());
        // Empty input gets the empty-field text, not the length text. Five characters get the
        // length text formatted with 6, and six characters pass with null.
        assertEquals(context.getString(R.string.text_validator_field_empty), password.check(""));
        assertEquals(context.getString(R.string.text_validator_password_short, 6), password.check("abc12"));
        assertNull(password.check("abc123"));
    }

    @Test
    public void backendTimesReadBackAndUnreadableOnesAreZero() {
        DateFormatting dates = DateFormatting.getInstance();
        // A full time survives a round trip through format unchanged, and a date alone parses as
        // that day's midnight. Unreadable text, including an empty string, gives 0 instead of
        // throwing.
        long time = dates.parseMillis("2026-03-01 08:30:15");
        assertEquals("2026-03-01 08:30:15", dates.format(time));
        assertEquals(dates.parseMillis("2026-03-01 00:00:00"), dates.parseMillis("2026-03-01"));
        assertEquals(0, dates.parseMillis("yesterday"));
        assertEquals(0, dates.parseMillis(""));
    }

    @Test
    public void errorTextFollowsTheCode() {
        // Codes 1 and 5 map to app texts instead of the messages they carry, and code 7 shows its
        // own message as given. Code 42 with no message falls back to the general error text with
        // 42 formatted in.
        assertEquals(context.getString(R.string.dlg_bad_connection_message),
                ErrorDialogs.getErrorMessage(new ErrorCatalog.ErrorDetails(1, "timeout", new String[0]), context));
        assertEquals(context.getString(R.string.wrong_credentials),
                ErrorDialogs.getErrorMessage(new ErrorCatalog.ErrorDetails(5, "Wrong email or password", new String[0]), context));
        assertEquals("Consumer exists",
                ErrorDialogs.getErrorMessage(new ErrorCatalog.ErrorDetails(7, "Consumer exists", new String[0]), context));
        assertEquals(context.getString(R.string.dlg_error_general, 42),
                ErrorDialogs.getErrorMessage(new ErrorCatalog.ErrorDetails(42, "", new String[0]), context));
    }
}
