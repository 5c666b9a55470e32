/*
 * Holds a front page tile's data, read once from a Bundle. Afterwards only the order and the
 * favourite mark can change, through the setters used when tiles are reordered or marked.
 */
package net.valdeza.turunjoukkoliikenne.activities.ui.FrontPage;

import android.os.Bundle;

/**
 * One tile of the front page, made from the bundle FrontPageActivity builds for its tag. Plain
 * fields, so that the list can be written out with Gson.
 */
public class LauncherItem {
    private final String tag;
    private int order;
    private boolean favorite;
    private final String name;
    private final String title;
    private final String header;
    private final String description;
    private final int icon;

    /**
     * A missing key falls back to a default: strings to "", order to 0, favourite to false and
     * icon to 0, which ServiceInfoAdapter treats as no image to set. A bundle without ATTR_TAG
     * therefore gives an empty tag, and two such items count as the same tile in the adapter's
     * diff.
     */
    public LauncherItem(Bundle bundle) {
        tag = bundle.getString("ATTR_TAG", "");
        order = bundle.getInt("ATTR_ORDER", 0);
        favorite = bundle.getBoolean("ATTR_FAVORITE", false);
        name = bundle.getString("ATTR_NAME", "");
        title = bundle.getString("ATTR_TITLE", "");
        header = bundle.getString("ATTR_HEADER", "");
        description = bundle.getString("ATTR_DESCRIPTION", "");
        icon = bundle.getInt("ATTR_ICON", 0);
    }

    public String getTag() {
        return tag;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    boolean isFavorite() {
        return favorite;
    }

    void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    String getName() {
        return name;
    }

    String getTitle() {
        return title;
    }

    String getHeader() {
        return header;
    }

    String getDescription() {
        return description;
    }

    int getIcon() {
        return icon;
    }
}
