package validation;

import java.util.regex.Pattern;

/**
 * A field that holds an email address (name@domain.tld), or nothing: an empty field is the
 * empty-field rule's to report.
 */
public class EmailValidator implements FormValidator.Rule {
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private final String message;

    public EmailValidator(String message) {
        this.message = message;
    }

    @Override
    public String check(String text) {
        String value = text != null ? text.trim() : "";
        return value.isEmpty() || EMAIL.matcher(value).matches() ? null : message;
    }
}
