package validation;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a form field against its rules in the order they were added; the first rule the text
 * breaks puts its message on the field, and a text that passes them all clears the message.
 */
public class FormValidator {
    /** One rule for a field's text: the message to show, or null when the text passes. */
    public interface Rule {
        String check(String text);

        /** Shows this rule's verdict on the field; true when the text passes. */
        default boolean validate(TextInputLayout field) {
            EditText edit = field.getEditText();
            String error = check(edit != null ? edit.getText().toString() : "");
            field.setError(error);
            return error == null;
        }

        /** The same for a plain text field (the dispute text). */
        default boolean validate(EditText field) {
            String error = check(field.getText().toString());
            field.setError(error);
            return error == null;
        }
    }

    private final List<Rule> rules = new ArrayList<>();

    public void addValidator(Rule rule) {
        rules.add(rule);
    }

    /** The message of the first rule the text breaks, or null. */
    public String check(String text) {
        for (Rule rule : rules) {
            String error = rule.check(text);
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    /** Shows the verdict of the rules on the field; true when its text passes them all. */
    public boolean validate(TextInputLayout field) {
        return new Rule() {
            @Override
            public String check(String text) {
                return FormValidator.this.check(text);
            }
        }.validate(field);
    }
}
