/*
 * Shows a text entry: bind keeps only the item, and display renders its "text" through
 * TextHelper.setHtmlText.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import org.json.JSONObject;

import display.DisplayItemLayout;
import util.LogoDownloader;
import util.TextHelper;

/**
 * A "text" entry of a product's payment display: its "text", which may hold HTML.
 */
public class DisplayTextLayout extends AppCompatTextView implements DisplayItemLayout {
    private JSONObject item;

    public DisplayTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(JSONObject item, Object product, LogoDownloader downloader, Object listener, int position, Object extra) {
        this.item = item;
    }

    @Override
    public void display() {
        // Before bind, or when the item has no "text", an empty string is set, which clears any
        // earlier text.
        TextHelper.setHtmlText(item != null ? item.optString("text", "") : "", this);
    }
}
