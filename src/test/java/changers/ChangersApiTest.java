/*
 * Runs the Changers SDK's sign-up, login, referee and statistics calls against the ChangersServer
 * that SdkTestBase starts. Each test first makes a login with an unknown id, which authenticates
 * the client and then fails with an HttpException, so later sign-ups run as an authenticated
 * client. Assertions compare the SDK's stored uuid, token and referee id with the server's user
 * records, and the widget model built from a user's CO2 total.
 */
package changers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.github.kittinunf.fuel.core.HttpException;
import com.zenrania.sdk.app.Changers;
import com.zenrania.sdk.model.UserToken;
import com.zenrania.sdk.model.trees.EndioTreeConfig;

import org.junit.Test;
import stubs.changers.ChangersServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangersApiTest extends SdkTestBase {

    @Test
    public void clientAuthThenSignUpAndLogIn() throws Exception {
        // Logging in an unknown user first authenticates the client, then fails.
        assertThrows(HttpException.class, () -> Changers.logUserIn("no-such-uuid"));
        // The failed login still leaves the client authenticated and no user uuid stored.
        assertTrue(Changers.INSTANCE.isClientAuthenticated());
        assertEquals("", Changers.INSTANCE.getUuid());

        UserToken created = Changers.signup();
        // Sign-up stores the new user's uuid in the SDK, and its token is the one the server
        // holds.
        assertEquals(created.getUuid(), Changers.INSTANCE.getUuid());
        assertEquals(server.user(created.getUuid()).token, created.getToken());

        UserToken again = Changers.logUserIn(created.getUuid());
        // Each login gets a new token, and the server keeps the newest one.
        assertNotEquals(created.getToken(), again.getToken());
        assertEquals(server.user(created.getUuid()).token, again.getToken());
        assertTrue(Changers.INSTANCE.isUserAuthenticated());
    }

    @Test
    public void wrongClientSecretIsRejected() {
        // Re-initialising with a wrong secret makes client authentication fail, so the login
        // throws and the client stays unauthenticated.
        Changers.with(app, settings(CLIENT_ID, "wrong"), true);
        assertThrows(HttpException.class, () -> Changers.logUserIn("any"));
        assertTrue(!Changers.INSTANCE.isClientAuthenticated());
    }

    @Test
    public void refereeIsAddedAtSignUpAndKeptWhenRejected() throws Exception {
        // Authenticates the client before sign-up, as in the first test.
        assertThrows(HttpException.class, () -> Changers.logUserIn("none"));
        int referrerId = server.user(Changers.signup().getUuid()).id;

        Changers.INSTANCE.setRefereeId("99");
        UserToken stranger = Changers.signup();
        // An id that names no user is not attached to the new account, but the SDK keeps it.
        assertNull(server.user(stranger.getUuid()).refereeId);
        assertEquals("99", Changers.INSTANCE.getRefereeId());

        Changers.INSTANCE.setRefereeId(String.valueOf(referrerId));
        UserToken invited = Changers.signup();
        assertEquals(Integer.valueOf(referrerId), server.user(invited.getUuid()).refereeId);
        // A valid referrer id is attached at sign-up and then cleared from the SDK.
        assertEquals("", Changers.INSTANCE.getRefereeId());
    }

    @Test
    public void statisticsAndConfigMakeTheWidgetModel() throws Exception {
        assertThrows(HttpException.class, () -> Changers.logUserIn("none"));
        String uuid = Changers.signup().getUuid();
        // Two coins' worth of CO2 plus 4499.5 leaves the user with 500.5 g to go before the next
        // coin.
        server.addCo2(uuid, 2 * ChangersServer.CO2_PER_COIN + 4499.5);
        // The uuid is set first so that startWithStats fetches this user's statistics.
        Changers.setUuid(uuid);

        EndioTreeConfig config = Changers.startWithStats(app, settings(CLIENT_ID, CLIENT_SECRET));
        // 500.5 g are left to the next coin: the second of ten images.
        assertEquals(server.url() + "/coins/2.png", config.getLargeWidgetModel().getCoinImage());
        assertEquals("Coins: 2", config.getLargeWidgetModel().getCoinTitle());
        // 0.5005 is the 500.5 remainder divided by 1000; the description shows it as 0.5 km.
        assertEquals(0.5005, config.getWideDataModel().getMainData(), 1e-9);
        assertEquals("Distance to the next tree: 0.5 km", config.getWideDataModel().getDescriptionText());
    }
}
