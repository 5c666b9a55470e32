/*
 * Tests the retry on the product loading screen. The first retry runs with an address and
 * credentials that give no access, and it must show the no-access message and keep the retry
 * button. The second retry comes after the session is set up again, and it must hide the button
 * and store the products under productlist. settle() is the same four-round wait used in
 * AddMethodTest.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.activities.LoadProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AppSession;
import session.SessionHelper;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/**
 * Loading the products: with the backend down the screen offers a retry, which loads them once
 * the backend answers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadProductTest {
    private void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            AppSession.getInstance().getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void retryLoadsTheProductsOnceTheBackendAnswers() throws Exception {
        BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        // Overrides the address and credentials that initialize set, so that the first load fails.
        AppSession.getInstance().setApiCredentials("http://127.0.0.1:9/", "kilpilahti", "wrong");
        LoadProductActivity activity = Robolectric.setupActivity(LoadProductActivity.class);
        View retry = activity.findViewById(R.id.noNetworkRetryButton);
        TextView message = activity.findViewById(R.id.messageText);

        retry.performClick();
        // Settling lets the failed request and the screen's reaction finish before the message is
        // read.
        settle();
        assertEquals(activity.getString(R.string.no_access_to_the_service), message.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // commit() writes synchronously, so the default preferences are empty before initialize
        // runs again. The test relies on this to drop the credentials set above.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().clear().commit();
        new SessionHelper().initialize(app, app);
        retry.performClick();
        settle();
        assertEquals(activity.getString(R.string.loading_products), message.getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
        // A successful load leaves the product list in AppStorage.
        assertNotNull(AppStorage.getInstance().get("productlist"));
    }
}
