package util;

import com.google.android.material.textfield.TextInputLayout;

import api.AppSession;
import net.payiq.kilpilahti.R;

/**
 * Phone numbers in the international form the backend keeps: "+" and the country code, digits
 * only. A national number starting with 0 gets the Finnish code +358.
 */
public class PhoneNumberFormatter {
    private static final String COUNTRY_CODE = "+358";

    /** Checks the field and shows the error on it. */
    public boolean isValid(TextInputLayout field) {
        String text = field.getEditText() != null ? field.getEditText().getText().toString() : "";
        String digits = format(text).substring(1);
        boolean valid = digits.matches("[0-9]{7,15}");
        field.setError(valid ? null : field.getContext().getString(R.string.start_invalid_phone));
        return valid;
    }

    public String format(String number) {
        String plain = number == null ? "" : number.replaceAll("[\\s()-]", "");
        if (plain.startsWith("00")) {
            return "+" + plain.substring(2);
        }
        if (plain.startsWith("0")) {
            return COUNTRY_CODE + plain.substring(1);
        }
        return plain.startsWith("+") ? plain : "+" + plain;
    }

    /** The consumer's number, for the field's first content. */
    public String getInitialPhone() {
        String phone = AppSession.getInstance().getAccount().getPhoneNumber();
        return phone != null ? phone : "";
    }
}
