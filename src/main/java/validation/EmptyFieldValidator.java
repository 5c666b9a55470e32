package validation;

/**
 * A field that must not be empty or blank.
 */
public class EmptyFieldValidator implements FormValidator.Rule {
    private final String message;

    public EmptyFieldValidator(String message) {
        this.message = message;
    }

    @Override
    public String check(String text) {
        return text == null || text.trim().isEmpty() ? message : null;
    }
}
