/*
 * Decides whether a typed code is long enough, counting characters after trimming surrounding
 * whitespace, and sets or clears the error on the field it checked. The message and the minimum
 * length are fixed at construction, so one instance serves every field that needs the same rule.
 */
package validation;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Checks that a typed code (a share code, a gift card's number or PIN) has at least the given
 * number of characters, and shows the message on a field that holds a shorter one.
 */
public class ShareCodeValidator {
    private final String message;
    private final int length;

    public ShareCodeValidator(String message, int length) {
        this.message = message;
        this.length = length;
    }

    /**
     * Both ends are trimmed before counting, so with length 4 the text " 12 " counts as 2
     * characters and fails, and null always fails.
     */
    private boolean isValid(CharSequence text) {
        return text != null && text.toString().trim().length() >= length;
    }

    /** Checks the layout's field; an empty field is not valid but shows no message. */
    public boolean validate(TextInputLayout layout) {
        EditText edit = layout.getEditText();
        boolean valid = edit != null && isValid(edit.getText());
        // The emptiness test uses the untrimmed text, so a field holding only spaces fails
        // validation and still shows the message; a layout with no edit text returns false and
        // shows nothing.
        layout.setError(valid || edit == null || edit.getText().length() == 0 ? null : message);
        return valid;
    }

    public boolean validate(EditText edit) {
        boolean valid = isValid(edit.getText());
        // The edit text must not be null here; unlike the layout overload, this one dereferences
        // it directly.
        edit.setError(valid || edit.getText().length() == 0 ? null : message);
        return valid;
    }
}
