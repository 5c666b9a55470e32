/*
 * Builds image URLs from the backend base URL in AppSession's config and drives Picasso: init
 * fills the cache for every name in NAMES, and load puts one image into a view with an optional
 * network policy.
 */
package util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import api.AppSession;

/**
 * The region's background images ("background_login", "background_main"), served by the region's
 * backend under images/<name>.png. init() fetches them into Picasso's cache once the app starts,
 * so that screens can show them from the cache (NetworkPolicy.OFFLINE) without waiting; a screen
 * whose image is not cached keeps its own background.
 */
public class BackgroundImageLoader {
    private static final String[] NAMES = {"background_login", "background_main"};

    private BackgroundImageLoader() {
    }

    public static void init(Context context) {
        for (String name : NAMES) {
            String url = url(name);
            if (url != null) {
                // fetch() downloads into Picasso's cache without a target view.
                Picasso.get().load(url).fetch();
            }
        }
    }

    public static void load(Context context, ImageView view, String name, NetworkPolicy policy) {
        String url = url(name);
        if (url == null || view == null) {
            return;
        }
        // A null policy loads from cache or network; OFFLINE shows the image only if it is already
        // cached.
        if (policy != null) {
            Picasso.get().load(url).networkPolicy(policy).into(view);
        } else {
            Picasso.get().load(url).into(view);
        }
    }

    private static String url(String name) {
        String base = AppSession.getInstance().getConfig().getUrl();
        // An empty base gives null, and callers then skip the image; with base B/ and name
        // background_main the URL is B/images/background_main.png, so the base must end with a
        // slash.
        return base.isEmpty() ? null : base + "images/" + name + ".png";
    }
}
