package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import api.AppSession;

/**
 * Merchant logos, fetched from the region's backend (<api_url>logos/<merchant>/<logo>.png) into
 * an image view through Picasso, which also caches them.
 */
public class LogoDownloader {
    private static LogoDownloader instance;

    /** Told when a logo has been put into its view. */
    public interface Callback {
        void onLoaded();
    }

    public static synchronized LogoDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new LogoDownloader();
        }
        return instance;
    }

    /** The address of a merchant's logo; "" when the merchant or logo is unknown. */
    public static String buildLogoUrl(String merchantId, String logoId) {
        String base = AppSession.getInstance().getConfig().getUrl();
        if (base.isEmpty() || merchantId == null || merchantId.isEmpty() || logoId == null || logoId.isEmpty()) {
            return "";
        }
        return base + "logos/" + merchantId + "/" + logoId + ".png";
    }

    /**
     * Loads the logo into the view and tells the callback once it is there. Picasso hands out no
     * bitmap at once, so the result is always null (nothing to show yet).
     */
    public Bitmap loadImage(String url, ImageView view, long maxAgeMs, Callback callback) {
        if (url == null || url.isEmpty() || view == null) {
            return null;
        }
        Picasso.get().load(url).into(view, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onLoaded();
                }
            }

            @Override
            public void onError(Exception e) {
                // the view keeps what it shows
            }
        });
        return null;
    }
}
