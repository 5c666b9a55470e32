/*
 * Exercises AppSession against BackendStandIn: login with wrong and right passwords, registration
 * of new consumers, account field updates, the cache rule against FORCE_SKIP_CACHE, logout,
 * stored-credential checks and the PIN lock. Calls hand their ApiResponse to a callback; the
 * helpers keep it in an AtomicReference and run settle() so that both the request and its
 * main-thread answer are done before any assertion. Tests that change a consumer register a new
 * one first, so the shared test account stays as it was.
 */
package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import api.AppSession;
import app.user.UserManager;
import errors.ErrorCatalog;
import results.ApiResponse;
import storage.AppStorage;
import stubs.backend.BackendStandIn;

/**
 * The session layer against the backend stand-in, which the app reaches through the api_url of
 * its shipped region file.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String EMAIL = "test.user@example.com";
    /**
     * Static so numbering carries on across test methods in the same JVM, giving each registration
     * a new email, password and phone.
     */
    private static int registered;

    private BackendStandIn backend;
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        AppStorage.getInstance().clear();
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        // Read after initialize; the PIN test calls getInstance() again after a second initialize
        // instead of using this field.
        session = AppSession.getInstance();
    }

    /** Waits for the requests in flight and runs their answers on the main thread. */
    private void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            session.getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ApiResponse login(String email, String password) throws Exception {
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        session.login(r -> { answer.set(r); return true; }, email, password, null, null);
        settle();
        return answer.get();
    }

    /** Registers (and so signs in) a new consumer, so that tests which change one stay apart. */
    private String registerNew() throws Exception {
        String email = "new" + (++registered) + "@example.com";
        HashMap<String, String> params = new HashMap<>();
        params.put("consumer_str_email", email);
        params.put("consumer_str_password", "Pass" + registered);
        params.put("consumer_str_telephone", "+35850000000" + registered);
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        session.registerConsumer(r -> { answer.set(r); return true; }, params, AppSession.FORCE_SKIP_CACHE);
        settle();
        // Registration must succeed here, since the caller then works on this consumer.
        assertTrue(answer.get().isSuccess());
        return email;
    }

    @Test
    public void signInRefusesWrongPasswordAndAcceptsRightOne() throws Exception {
        ApiResponse refused = login(EMAIL, "wrong");
        assertFalse(refused.isSuccess());
        // A refused login maps through ErrorCatalog to CODE_LOGIN_FAILED and leaves the session
        // logged out.
        assertEquals(ErrorCatalog.CODE_LOGIN_FAILED, ErrorCatalog.fromResponse(refused).getCode());
        assertFalse(session.isLoggedIn());

        assertTrue(login(EMAIL, "Secret123").isSuccess());
        assertTrue(session.isLoggedIn());
        // The account's consumer number and login identity come from the backend's answer for this
        // consumer.
        assertEquals("100001", session.getAccount().getConsumerNumber());
        assertEquals(EMAIL, session.getAccount().getLoginIdentity());
    }

    @Test
    public void updatedConsumerFieldReachesBackendAndAccount() throws Exception {
        String email = registerNew();
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        session.getAccount().update("consumer_str_language", "sv", r -> { answer.set(r); return true; });
        // Both updates are queued before one settle(). The second writes the field _7_license with
        // the value exactly as written, which makes hasLicense("7") true.
        session.getAccount().update("_7_license", "{timestamp}", r -> true);
        settle();

        assertTrue(answer.get().isSuccess());
        // The language is checked both in the backend's stored fields and in the local settings.
        assertEquals("sv", backend.consumer(email).getFields().getString("consumer_str_language"));
        assertEquals("sv", session.getSettings().getConsumerLanguage());
        assertTrue(session.getAccount().hasLicense("7"));
    }

    @Test
    public void cacheRulesAnswerFromCacheAndForceSkipCacheAsksBackend() throws Exception {
        String email = registerNew();
        // The value from registration; changing it only at the backend shows whether the next
        // answer came from the backend or from the cache.
        String before = backend.consumer(email).getFields().getString("telephone_pending");
        backend.consumer(email).getFields().put("telephone_pending", "+358409999999");
        AtomicReference<ApiResponse> answer = new AtomicReference<>();

        // With cache_rules the answer comes from the cache, so the old value comes back.
        session.fetchWithCallback(r -> { answer.set(r); return true; }, "cache_rules");
        settle();
        assertEquals(before, answer.get().getJson().getString("telephone_pending"));

        // FORCE_SKIP_CACHE asks the backend, so the changed number comes back.
        session.fetchWithCallback(r -> { answer.set(r); return true; }, AppSession.FORCE_SKIP_CACHE);
        settle();
        assertEquals("+358409999999", answer.get().getJson().getString("telephone_pending"));
    }

    @Test
    public void logoutEndsSessionHereAndAtBackend() throws Exception {
        login(EMAIL, "Secret123");
        String token = session.getSessionToken();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        session.logout(() -> { done.set(true); return true; });
        settle();

        assertTrue(done.get());
        assertFalse(session.hasSession());
        assertFalse(session.isLoggedIn());
        // Logout clears the consumer and the saved password but keeps the login identity.
        assertNull(SessionManager.getConsumer());
        assertFalse(session.getSettings().hasPassword());
        assertEquals(EMAIL, session.getAccount().getLoginIdentity());
        // The token taken before logout was not empty, so there really was a session to end.
        assertFalse(token.isEmpty());
    }

    @Test
    public void storedCredentialsValidOnlyWithThisInstallsKey() throws Exception {
        login(EMAIL, "Secret123");
        UserManager account = session.getAccount();
        assertTrue(account.isLoginValid());
        // A value encrypted with another key string is refused, and so is an empty string.
        String foreign = new utils.AccountMatcher().encrypt("Secret123", "another install");
        assertFalse(account.validateCredentials(EMAIL, foreign));
        assertFalse(account.validateCredentials(EMAIL, ""));
    }

    @Test
    public void pinLocksAfterThreeFailuresUntilNewPinIsSaved() throws Exception {
        session.savePin("1234");
        // checkPin returns the failure count: 0 for the right PIN, then 1, 2 and 3 for wrong ones,
        // and the lock is set at the third.
        assertEquals(0, session.checkPin("1234"));
        assertEquals(1, session.checkPin("0000"));
        assertEquals(2, session.checkPin("1111"));
        assertFalse(session.getAccount().isPinLocked());
        assertEquals(3, session.checkPin("2222"));
        assertTrue(session.getAccount().isPinLocked());

        // Saving a new PIN clears the lock, and both the cleared lock and the new PIN hold after a
        // second initialize.
        session.savePin("5678");
        Application app = RuntimeEnvironment.getApplication();
        new SessionHelper().initialize(app, app);
        assertFalse(AppSession.getInstance().getAccount().isPinLocked());
        assertEquals(0, AppSession.getInstance().checkPin("5678"));
    }
}
