package util;

import api.AppSession;
import app.user.UserData;
import settings.FeatureFlags;

/**
 * Brings the app's SDK switches in line with the settings on each start of the start screen:
 * the Changers tracking stays on only where the app shows Changers.
 */
public class SdkInitializer {

    public static void init() {
        if (AppSession.getInstance().getContext() == null) {
            return;
        }
        UserData settings = AppSession.getInstance().getSettings();
        if (!FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS") && Boolean.TRUE.equals(settings.getChangersEnabled())) {
            settings.setChangersEnabled(false);
        }
    }
}
