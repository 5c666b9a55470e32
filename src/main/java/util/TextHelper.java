package util;

import android.content.Context;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.Locale;

import net.payiq.kilpilahti.R;

/**
 * Texts and icons named by the backend's codes: a payment type's icon ("ic_payment_<type>"), title
 * ("payment_type_<type>") and description ("payment_type_<type>_description"), and the text of a
 * reason code (the string resource of that name). A code without a resource shows as itself, and
 * a type without an icon gets the default one.
 */
public class TextHelper {
    private static final TextHelper instance = new TextHelper();

    public static TextHelper getInstance() {
        return instance;
    }

    public int getIconResource(String type) {
        Context context = api.AppSession.getInstance().getContext();
        int id = context != null ? resource(context, "ic_payment_" + key(type), "drawable") : 0;
        return id != 0 ? id : R.drawable.ic_payment_default;
    }

    public String getTitle(String type, Context context) {
        return text(context, "payment_type_" + key(type), type);
    }

    public String getDescription(String type, Context context) {
        return text(context, "payment_type_" + key(type) + "_description", "");
    }

    public String localize(String code, Context context) {
        return text(context, key(code), code);
    }

    public static void setHtmlText(String html, TextView view) {
        view.setText(HtmlCompat.fromHtml(html != null ? html : "", HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    public static void setText(String text, TextView view) {
        view.setText(text != null ? text : "");
    }

    private static String text(Context context, String name, String fallback) {
        int id = resource(context, name, "string");
        return id != 0 ? context.getString(id) : (fallback != null ? fallback : "");
    }

    private static int resource(Context context, String name, String kind) {
        return context.getResources().getIdentifier(name, kind, context.getPackageName());
    }

    private static String key(String code) {
        return code == null ? "" : code.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
    }
}
