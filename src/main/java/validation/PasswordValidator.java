/*
 * Form rule for a password. Null or empty text gets the field-empty message. Text shorter than
 * MIN_LENGTH gets the too-short message with the minimum filled in. Anything else passes with
 * null.
 */
package validation;

import android.content.res.Resources;

import net.payiq.kilpilahti.R;

/**
 * A password field: not empty, and at least MIN_LENGTH characters.
 */
public class PasswordValidator implements FormValidator.Rule {
    public static final int MIN_LENGTH = 6;
    private final Resources resources;

    public PasswordValidator(Resources resources) {
        this.resources = resources;
    }

    @Override
    public String check(String text) {
        // The text is not trimmed, so six spaces pass both checks.
        if (text == null || text.isEmpty()) {
            return resources.getString(R.string.text_validator_field_empty);
        }
        return text.length() < MIN_LENGTH ? resources.getString(R.string.text_validator_password_short, MIN_LENGTH) : null;
    }
}
