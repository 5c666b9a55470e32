/*
 * A WebFragment for help pages that adds a standalone flag and an activation hook, which triggers
 * the web view setup.
 */
package fragments;

import app.booking.WebFragment;

/**
 * The help page of a topic (WebFragment with command "help"). Standalone it is the whole window
 * of HelpActivity, which activates it on each start.
 */
public class HelpFragment extends WebFragment {
    private boolean standalone = false;

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    /** An active page is loaded (once) as soon as its view exists. */
    public void setActive(boolean active) {
        // Deactivating does nothing here; only true reaches initWebView.
        if (active) {
            initWebView();
        }
    }
}
