/*
 * Shows an image entry: bind keeps the item and the downloader, and display, called after it, has
 * the downloader load the item's "url" into this view.
 */
package net.valdeza.turunjoukkoliikenne.fragments.displayitems;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.json.JSONObject;

import display.DisplayItemLayout;
import util.LogoDownloader;

/**
 * An "image" entry of a product's payment display: the image at its "url".
 */
public class DisplayImageLayout extends AppCompatImageView implements DisplayItemLayout {
    private JSONObject item;
    private LogoDownloader downloader;

    public DisplayImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(JSONObject item, LogoDownloader downloader, Object listener) {
        this.item = item;
        this.downloader = downloader;
    }

    @Override
    public void display() {
        if (item != null && downloader != null) {
            // Nothing loads until bind has supplied both; a missing "url" is passed as an empty
            // string.
            downloader.loadImage(item.optString("url", ""), this, 0L, null);
        }
    }
}
