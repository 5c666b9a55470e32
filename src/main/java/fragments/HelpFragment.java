package fragments;

import app.booking.WebFragment;

/**
 * The help page of a topic (WebFragment with command "help"). Standalone it is the whole window
 * of HelpActivity, which shows it on each start.
 */
public class HelpFragment extends WebFragment {
    private boolean standalone = false;
    private boolean active = false;

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public boolean isStandalone() {
        return standalone;
    }

    /** An active page is loaded (once) as soon as its view exists. */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            initWebView();
        }
    }

    public boolean isActive() {
        return active;
    }
}
