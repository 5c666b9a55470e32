package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.user.LanguageCallback;
import app.user.UserData;
import app.user.UserManager;
import callbacks.ConsumerListener;
import callbacks.ResultCallback;
import errors.ErrorCatalog;
import results.ApiResponse;
import storage.AppStorage;

/**
 * The app's session with the ticketing backend: the region's API settings, the login, and the
 * consumer. Every request goes as JSON over HTTP to the region's api_url (POST api_url + command,
 * body {"shop_id", "shop_password", "session", "params": {...}}) on a background thread, and its
 * answer comes back on the main thread through the caller's callback.
 *
 * Responses of the commands in CACHED are kept in AppStorage under the command name (see
 * storeResponse). A request
 * with the cache policy "force_skip_cache" always asks the backend; any other policy
 * ("cache_rules", null) answers from a cached response younger than CACHE_TTL_MS.
 *
 * The persisted state lives in the app's SharedPreferences: getSettings() is the UserData over
 * them, getAccount() the UserManager (consumer and login) over that.
 */
public class AppSession {
    public static final String FORCE_SKIP_CACHE = "force_skip_cache";
    public static final long CACHE_TTL_MS = 5 * 60 * 1000L;
    private static final List<String> CACHED = Arrays.asList("consumerget", "productrules");
    private static final String DEFAULT_REGION_FILE = "region.properties";
    /** Error codes of a refused request, as opposed to a refused ticket (see submitPatternValidation). */
    private static final List<Integer> REQUEST_ERRORS = Arrays.asList(ErrorCatalog.CODE_NO_CONNECTION,
            ErrorCatalog.CODE_LOGIN_FAILED, ErrorCatalog.CODE_WRONG_PIN,
            ErrorCatalog.CODE_EMAIL_NOT_VERIFIED, ErrorCatalog.CODE_INVALID_FIELDS);

    private static AppSession instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler mainHandler;
    private Context context;
    private SharedPreferences prefs;
    private UserManager account;
    private final ApiConfig config = new ApiConfig();
    private String sessionToken = "";
    /** Whether the backend accepted the session since the app started (a login or a session check). */
    private boolean signedInOnline;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /**
     * Binds the session to the app: its preferences, stored session and API settings. Without
     * stored API settings those of the default region file in the assets are used.
     */
    public synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        mainHandler = new Handler(Looper.getMainLooper());
        account = null;
        sessionToken = prefs.getString("session_token", "");
        signedInOnline = false;
        config.url = prefs.getString("api_url", "");
        config.shopId = prefs.getString("shop_id", "");
        config.shopPassword = prefs.getString("shop_password", "");
        if (!config.isEnabled()) {
            Properties region = new Properties();
            try (InputStream in = context.getAssets().open(DEFAULT_REGION_FILE)) {
                region.load(in);
                config.url = region.getProperty("api_url", "");
                config.shopId = region.getProperty("shop_id", "");
                config.shopPassword = region.getProperty("shop_password", "");
            } catch (IOException e) {
                // no default region: the API stays unconfigured until a region is picked
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * The consumer and login state.
     */
    public synchronized UserManager getAccount() {
        if (account == null) {
            account = new UserManager(prefs);
        }
        return account;
    }

    /**
     * The persisted user preferences.
     */
    public UserData getSettings() {
        return getAccount().getPreferenceStore();
    }

    public ApiConfig getConfig() {
        return config;
    }

    /**
     * Points the session at a region's backend.
     */
    public void setApiCredentials(String apiUrl, String shopId, String shopPassword) {
        config.url = apiUrl != null ? apiUrl : "";
        config.shopId = shopId != null ? shopId : "";
        config.shopPassword = shopPassword != null ? shopPassword : "";
        prefs.edit().putString("api_url", config.url).putString("shop_id", config.shopId)
                .putString("shop_password", config.shopPassword).apply();
    }

    public String getRegion() {
        return getSettings().getRegion();
    }

    public void setRegion(String region) {
        getSettings().setRegion(region);
    }

    public void setFileName(String fileName) {
        getSettings().setRegionFilename(fileName);
    }

    /**
     * The key this installation encrypts its stored credentials with, made on first use.
     */
    public synchronized String getSecretKey() {
        String key = prefs.getString("secret_key", "");
        if (key.isEmpty()) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            key = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
            prefs.edit().putString("secret_key", key).apply();
        }
        return key;
    }

    /**
     * The login name of the account.
     */
    public String getUsername() {
        return getAccount().getLoginIdentity();
    }

    /**
     * The consumer's language, or the device's before the consumer has one.
     */
    public String getLanguage() {
        String language = getSettings().getConsumerLanguage();
        return language != null && !language.isEmpty() ? language : java.util.Locale.getDefault().getLanguage();
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean hasSession() {
        return !sessionToken.isEmpty();
    }

    public boolean isLoggedIn() {
        return hasSession() && getAccount().isLoggedIn();
    }

    /** Logged in, with the session accepted by the backend since the app started. */
    public boolean isSignedInOnline() {
        return signedInOnline && isLoggedIn();
    }

    public void setSignedInOnline(boolean online) {
        signedInOnline = online;
    }

    // ---- login and session ----

    /**
     * Signs in with an email and a password (method "password", or null) or a Google id token
     * (method "google"). On success the session, the login and the consumer are stored before
     * the callback runs.
     */
    public void login(LanguageCallback callback, String username, String secret, String method, HashMap<String, String> extra) {
        String type = method != null ? method : "password";
        HashMap<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("login", username);
        params.put("password", secret);
        params.put("method", type);
        send("consumerlogin", params, FORCE_SKIP_CACHE, response -> {
            if (!response.isSuccess()) {
                return callback.onSuccess(response);
            }
            startSession(response, username, "password".equals(type) ? secret : null);
            requestConsumer(null, FORCE_SKIP_CACHE, true, consumer -> callback.onSuccess(consumer.isSuccess() ? response : consumer));
            return true;
        });
    }

    /**
     * Checks the password of the user with the backend before a new PIN is set; a match clears
     * the PIN failures.
     */
    public void changePin(LanguageCallback callback, String username, String password, HashMap<String, String> extra) {
        login(response -> {
            if (response.isSuccess()) {
                getAccount().resetPinAttempts();
            }
            return callback.onSuccess(response);
        }, username, password, "password", extra);
    }

    /**
     * Registers a consumer (consumer_str_email, consumer_str_password, ...) and signs it in.
     */
    public void registerConsumer(LanguageCallback callback, HashMap<String, String> params, String cachePolicy) {
        send("consumerregister", params, cachePolicy, response -> {
            if (!response.isSuccess()) {
                return callback.onSuccess(response);
            }
            startSession(response, params.get("consumer_str_email"), params.get("consumer_str_password"));
            requestConsumer(null, FORCE_SKIP_CACHE, true, consumer -> callback.onSuccess(consumer.isSuccess() ? response : consumer));
            return true;
        });
    }

    /**
     * Asks the backend whether the stored session is still valid; a refused one is dropped.
     */
    public void checkSession(LanguageCallback callback) {
        send("sessioncheck", null, FORCE_SKIP_CACHE, response -> {
            signedInOnline = response.isSuccess();
            if (response.getStatus() == ApiResponse.STATUS_ERROR) {
                setSessionToken("");
            }
            return callback.onSuccess(response);
        });
    }

    /**
     * Ends the session at the backend and here: the session, the cached responses and the
     * stored password go; the login name stays for the next sign-in.
     */
    public void logout(BooleanSupplier done) {
        send("consumerlogout", null, FORCE_SKIP_CACHE, response -> {
            setSessionToken("");
            for (String command : CACHED) {
                AppStorage.getInstance().remove(command);
            }
            AppStorage.getInstance().fileFor(UserManager.CONSUMER_FILE).delete();
            getAccount().clearSession();
            return done == null || done.getAsBoolean();
        });
    }

    public void requestLostPassword(ResultCallback callback, String email, HashMap<String, String> extra) {
        HashMap<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("email", email);
        send("lostpassword", params, FORCE_SKIP_CACHE, response -> dispatch(callback, response));
    }

    /**
     * Stamps a ticket with the pattern drawn at a validator ("self_" and the points). The
     * backend's verdict on the ticket, accepted or refused, goes to onSuccess; a request that got
     * no answer, or that the backend refused for the session, the PIN, an unverified email or its
     * fields, goes to onError.
     */
    public void submitPatternValidation(ResultCallback callback, String ticketId, String pattern, String stampType,
                                        HashMap<String, String> extra, String cachePolicy) {
        HashMap<String, String> params = new HashMap<>();
        if (extra != null) {
            params.putAll(extra);
        }
        params.put("ticket_id", ticketId);
        params.put("pattern", pattern);
        params.put("stamp_type", stampType);
        send("ticketstamp", params, FORCE_SKIP_CACHE, response -> {
            int code = response.getCode();
            boolean requestError = response.getStatus() == ApiResponse.STATUS_FAILED
                    || (!response.isSuccess() && REQUEST_ERRORS.contains(code));
            return requestError ? callback.onError(response) : callback.onSuccess(response);
        });
    }

    /**
     * Deletes the consumer's account at the backend. An accepted deletion also ends the session
     * here: the session, the cached responses and the stored login go.
     */
    public void setDeleteCallback(ResultCallback callback) {
        send("consumerdelete", null, FORCE_SKIP_CACHE, response -> {
            if (response.isSuccess()) {
                setSessionToken("");
                for (String command : CACHED) {
                    AppStorage.getInstance().remove(command);
                }
                AppStorage.getInstance().fileFor(UserManager.CONSUMER_FILE).delete();
                getAccount().clearAllSession();
            }
            return dispatch(callback, response);
        });
    }

    /**
     * Reads the app settings (the app-lock timeout) from the preferences.
     */
    public void loadSettings() {
        util.AppSettings.getInstance().load(context);
    }

    // ---- consumer ----

    /**
     * Fetches the consumer (cache rules apply), applies it to the account and answers the
     * listener.
     */
    public void addListener(ConsumerListener listener) {
        requestConsumer(null, null, true, response -> {
            if (!response.isSuccess()) {
                return listener.onError(response);
            }
            boolean handled = listener.onResponse(response);
            listener.onComplete();
            return handled;
        });
    }

    /**
     * Fetches the consumer with the given policy and applies it to the account.
     */
    public void fetchWithCallback(LanguageCallback callback, String cachePolicy) {
        requestConsumer(null, cachePolicy, true, callback);
    }

    /**
     * Fetches the consumer with extra parameters; applyToAccount false leaves applying the
     * answer to the caller.
     */
    public void refreshConsumer(ResultCallback callback, HashMap<String, String> params, String cachePolicy, boolean applyToAccount) {
        requestConsumer(params, cachePolicy, applyToAccount, response -> dispatch(callback, response));
    }

    private void requestConsumer(HashMap<String, String> params, String cachePolicy, boolean apply, LanguageCallback callback) {
        send("consumerget", params, cachePolicy, response -> {
            if (apply && response.isSuccess()) {
                getAccount().applyConsumer(response.getJson());
            }
            if (response.isSuccess() && AppStorage.getInstance().get("productrules") == null) {
                // The shop's rules (account and payment types) are read from the cache.
                send("productrules", null, null, rules -> true);
            }
            return callback.onSuccess(response);
        });
    }

    // ---- PIN ----

    /**
     * @return 0 when the PIN opens the stored key, else the number of failed tries
     */
    public int checkPin(String pin) {
        return getSettings().checkPin(pin);
    }

    public void savePin(String pin) {
        getSettings().setPinAndDeviceId(pin);
    }

    public void setPinEnabled(boolean enabled) {
        getSettings().setPinCreated(enabled);
    }

    /**
     * True once the user has chosen whether to unlock with biometrics.
     */
    public boolean isRememberEnabled() {
        return getSettings().hasFingerprintSetting();
    }

    /**
     * @return 1 when the user unlocks with biometrics, 0 when not
     */
    public int getRememberState() {
        return getSettings().getFingerprintSensor();
    }

    public void setRememberState(int state) {
        getSettings().setFingerprintSensor(state);
    }

    // ---- plumbing ----

    public void runInBackground(BooleanSupplier task) {
        executor.execute(task::getAsBoolean);
    }

    /**
     * The executor the requests run on (one thread, in order).
     */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Sends a command to the backend (or answers it from the cache, see the class comment) and
     * hands the response to the callback on the main thread. Accepted responses of cached
     * commands are stored.
     */
    public void send(String command, Map<String, ?> params, String cachePolicy, LanguageCallback callback) {
        if (!FORCE_SKIP_CACHE.equals(cachePolicy) && CACHED.contains(command)) {
            ApiResponse cached = (ApiResponse) AppStorage.getInstance().get(command);
            if (cached != null && System.currentTimeMillis() - cached.getTimestamp() < CACHE_TTL_MS) {
                mainHandler.post(() -> callback.onSuccess(cached));
                return;
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("shop_id", config.shopId);
            body.put("shop_password", config.shopPassword);
            body.put("session", sessionToken);
            body.put("params", new JSONObject(params != null ? params : new HashMap<>()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String url = config.url;
        executor.execute(() -> {
            ApiResponse response = post(url, command, body.toString());
            if (response.isSuccess()) {
                storeResponse(response);
            }
            mainHandler.post(() -> callback.onSuccess(response));
        });
    }

    private static ApiResponse post(String baseUrl, String command, String body) {
        if (baseUrl.isEmpty()) {
            return ApiResponse.failed(command, ErrorCatalog.CODE_NO_CONNECTION, "No backend configured");
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + command).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        reply.write(buffer, 0, n);
                    }
                }
            }
            return ApiResponse.parse(command, reply.toString("UTF-8"));
        } catch (IOException e) {
            return ApiResponse.failed(command, ErrorCatalog.CODE_NO_CONNECTION, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Keeps an accepted response of a cached command; a consumer update answers with the whole
     * consumer, so it replaces the cached consumer. The consumer is also kept in the files
     * folder, where an offline start after a restart reads it (UserManager.fetchConsumerJson).
     */
    private static void storeResponse(ApiResponse response) {
        String key = "consumerset".equals(response.getCommand()) ? "consumerget" : response.getCommand();
        if (CACHED.contains(key)) {
            AppStorage.getInstance().put(key, response);
        }
        if ("consumerget".equals(key)) {
            AppStorage.getInstance().writeJson(AppStorage.getInstance().fileFor(UserManager.CONSUMER_FILE), response.getJson());
        }
    }

    private static boolean dispatch(ResultCallback callback, ApiResponse response) {
        return response.isSuccess() ? callback.onSuccess(response) : callback.onError(response);
    }

    private void startSession(ApiResponse response, String username, String password) {
        setSessionToken(response.getJson().optString("session", ""));
        signedInOnline = true;
        UserManager user = getAccount();
        user.setLoginIdentity(username);
        getSettings().setPreviousLogin(username);
        if (password != null) {
            user.setPassword(password);
        }
        user.resetLoginState(true);
    }

    private synchronized void setSessionToken(String token) {
        sessionToken = token;
        prefs.edit().putString("session_token", token).apply();
    }

    // App start
    private ResultCallback securityWarningCallback;

    /** The login name last signed in with. */
    public String getSavedEmail() {
        return getUsername();
    }

    /** The login name of the previous sign-in, kept after a logout. */
    public String getLastUsername() {
        return getSettings().getPreviousLogin();
    }

    /** The configuration file of the region or partner in use, or "". */
    public String getSavedLoginHint() {
        String file = getSettings().getRegionFilename();
        return file != null ? file : "";
    }

    /** Receives the backend's security warnings. */
    public void setSecurityWarningCallback(ResultCallback callback) {
        securityWarningCallback = callback;
    }

    /** After a region change the old region's session is closed, then the callback runs. */
    public void setRegionSwitchCallback(BooleanSupplier callback) {
        logout(callback);
    }

    /** The region of the default region file in the assets. */
    public String getDefaultRegion() {
        Properties region = new Properties();
        try (InputStream in = context.getAssets().open(DEFAULT_REGION_FILE)) {
            region.load(in);
        } catch (IOException e) {
            return "";
        }
        return region.getProperty("region", "");
    }

    /** Terms are to be accepted before a new account, or by a consumer who has not accepted them. */
    public boolean isRegistrationRequired() {
        return !isLoggedIn() || getAccount().hasNoTerms();
    }

    private boolean registering = false;

    /** Marks a registration in progress, until its activation step opens. */
    public void setRegistering(boolean registering) {
        this.registering = registering;
    }

    /** Runs the task on the main thread when the network is there; offline it is dropped. */
    public void runIfOnline(BooleanSupplier task) {
        if (app.user.NetworkStatus.getInstance().isConnected()) {
            mainHandler.post(task::getAsBoolean);
        }
    }

    /**
     * The backend settings of the current region.
     */
    public static class ApiConfig {
        private String url = "";
        private String shopId = "";
        private String shopPassword = "";

        /**
         * True when a backend is configured.
         */
        public boolean isEnabled() {
            return !url.isEmpty();
        }

        /**
         * The backend's base address (api_url), ending in "/"; "" when none is configured.
         */
        public String getUrl() {
            return url;
        }
    }

    // Web pages, terms, about, files and messages

    /**
     * Fetches a file the backend keeps for the consumer ("receipt:<id>", ...): the answer holds
     * {"files": [...]}, a file without content when the backend has none under that id.
     */
    public void requestFile(ResultCallback callback, String fileId, String cachePolicy) {
        HashMap<String, String> params = new HashMap<>();
        params.put("file_id", fileId);
        send("consumergetfile", params, cachePolicy, response -> dispatch(callback, response));
    }

    /**
     * Lets a screen ask the user for a runtime permission: the callback gets the permission's name
     * ({"permission": name}) to request with its code in AppConstants, or an error for a
     * permission that has no code there.
     */
    public void requestPermission(android.app.Activity activity, ResultCallback callback, String permission) {
        if (!AppConstants.REQUEST_CODES_BY_PERMISSION.containsKey(permission)) {
            callback.onError(ApiResponse.failed("permission", ErrorCatalog.CODE_INVALID_FIELDS, "No request code for " + permission));
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", ApiResponse.STATUS_OK).put("data", new JSONObject().put("permission", permission));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onSuccess(ApiResponse.parse("permission", answer.toString()));
    }

    /**
     * The backend the files come from (its api_url); files cached for another one are stale.
     */
    public String getBaseDomain() {
        return config.getUrl();
    }

    // Maps and ride orders

    /** The nearby map page of the region (its file's "nearby_map_url"), "" when it has none. */
    public String getNearbyMapUrl() {
        return regionProperty("nearby_map_url");
    }

    /** The route guide page of the region (its file's "route_guide_url", with "{language}"). */
    public String getRouteGuideUrl() {
        return regionProperty("route_guide_url");
    }

    private String regionProperty(String key) {
        String file = getSettings().getRegionFilename();
        Properties region = new Properties();
        try (InputStream in = context.getAssets().open(file != null && !file.isEmpty() ? file : DEFAULT_REGION_FILE)) {
            region.load(in);
        } catch (IOException e) {
            // no region file: no page
        }
        return region.getProperty(key, "");
    }

    /**
     * Asks the backend for the pickup times of a ride product ("productsearch"): the product's
     * "location" entries (trip_from with the wished time, trip_to) go with its id. The answer
     * lists the product with "available_times" or an "available_times_reason".
     */
    public void search(Map<String, Object> product, String productId, String logCategory, LanguageCallback callback) {
        android.util.Log.i("AppSession", logCategory);
        HashMap<String, Object> params = new HashMap<>(product);
        params.put("product_id", productId);
        send("productsearch", params, FORCE_SKIP_CACHE, callback);
    }

    /** Loads a product by its id ("productget"); the answer holds it under "product". */
    public void loadTickets(String productId, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product_id", productId);
        send("productget", params, FORCE_SKIP_CACHE, callback);
    }

    // Service info

    /**
     * Fetches the traffic alerts and their tag groups ({"alerts": [...], "tag_groups": {...}}),
     * with texts in the app's language.
     */
    public void fetchAlerts(LanguageCallback callback, String cachePolicy) {
        HashMap<String, String> params = new HashMap<>();
        params.put("language", getLanguage());
        send("alerts", params, cachePolicy, callback);
    }

    // Front page, shop and purchases

    private boolean emailChecked = false;

    /** The session's link with the Changers SDK: the consumer's Changers uuid and switch. */
    public ChangersApi getChangersApi() {
        return new ChangersApi();
    }

    public class ChangersApi {
        /** The Changers uuid the consumer is linked with, "" when none. */
        public String getStoredUuid() {
            return getAccount().getConsumerString("consumer_str_changers_uuid", "");
        }

        /** Takes the consumer the backend answered a consumerset with (it holds the uuid). */
        public void setStoredUuid(JSONObject consumer) {
            getAccount().applyConsumer(consumer);
        }

        /** The consumer's Changers switch, null when never set. */
        public Boolean isChangersEnabled() {
            return getAccount().getRawFlag();
        }

        public void setChangersEnabled(boolean enabled) {
            getAccount().setDefaultFlag(enabled);
        }

        /** Saves consumer fields (consumer_str_*, consumer_bool_*) at the backend ("consumerset"). */
        public void sendRequest(LanguageCallback callback, HashMap<String, Object> fields, String cachePolicy) {
            send("consumerset", fields, FORCE_SKIP_CACHE, callback);
        }
    }

    public UserApi getUserApi() {
        return new UserApi();
    }

    public class UserApi {
        /** Asks the backend whether the address ("email") can take mail ("emailcheck"). */
        public void checkEmail(LanguageCallback callback, HashMap<String, String> params, String cachePolicy) {
            disputeEmail = params.get("email");
            send("emailcheck", params, FORCE_SKIP_CACHE, callback);
        }
    }

    /** Whether the email a logged-out user gave for a dispute has been checked. */
    public void setEmailChecked(boolean checked) {
        emailChecked = checked;
    }

    public boolean isEmailChecked() {
        return emailChecked;
    }

    /**
     * Sends a dispute about a purchase ("disputesend"): the purchase id, the user's text and the
     * category; the email last handed to checkEmail (a logged-out user's) goes with it.
     */
    public void sendDispute(LanguageCallback callback, String purchaseId, String text, String category, String cachePolicy) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", purchaseId);
        params.put("text", text);
        params.put("category", category);
        params.put("email", disputeEmail != null ? disputeEmail : "");
        send("disputesend", params, FORCE_SKIP_CACHE, callback);
    }

    private String disputeEmail = "";

    // Purchase and payment

    /**
     * Binds the session again when it has a context but lost its preferences; MainApp binds it
     * before any screen starts.
     */
    public synchronized void ensureInitialized() {
        if (context != null && prefs == null) {
            initialize(context);
        }
    }

    public boolean isConnected() {
        return app.user.NetworkStatus.getInstance().isConnected();
    }

    public util.AnalyticsTracker getAnalytics() {
        return util.AnalyticsTracker.getInstance();
    }

    /**
     * Loads the shop's products ("productlist") and keeps them in AppStorage. The listener's
     * onResponse gets a response that brought no products (refused or unanswered); onComplete runs
     * once they are kept.
     */
    public void loadProducts(ConsumerListener listener) {
        send("productlist", null, FORCE_SKIP_CACHE, response -> {
            if (!response.isSuccess()) {
                return listener.onResponse(response);
            }
            AppStorage.getInstance().put("productlist", response);
            listener.onComplete();
            return true;
        });
    }

    /**
     * Drops the cached responses; with a callback the consumer is fetched again with the policy.
     */
    public void invalidateCache(LanguageCallback callback, String cachePolicy) {
        for (String command : CACHED) {
            AppStorage.getInstance().remove(command);
        }
        AppStorage.getInstance().remove("productlist");
        if (callback != null) {
            fetchWithCallback(callback, cachePolicy);
        }
    }

    /**
     * Starts paying for a product with an account ("paymentstart"). The answer carries the
     * payment's "queryCode" and the "url" of its payment page; returnUrl is where that page
     * returns to. What the product's request body holds (a ride's "location") goes along. A partial transaction id and its pending amount continue a partial payment.
     */
    public void startPayment(results.PaymentMethod account, results.TicketProduct product, String returnUrl,
                             String identificationId, String partialTransactionId, String amountPending,
                             LanguageCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        JSONObject requestBody = product.getRequestBody();
        for (java.util.Iterator<String> keys = requestBody.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, requestBody.opt(key));
        }
        params.put("account_type", account.getType());
        params.put("account_id", account.getId());
        params.put("product_id", product.getProductId());
        params.put("session_id", product.getSessionId());
        params.put("return_url", returnUrl != null ? returnUrl : "");
        if (identificationId != null) {
            params.put("identification_id", identificationId);
        }
        if (partialTransactionId != null) {
            params.put("partial_id", partialTransactionId);
            params.put("amount_pending", amountPending != null ? amountPending : "");
        }
        send("paymentstart", params, FORCE_SKIP_CACHE, callback);
    }

    /**
     * The state of a started payment ("paymentstatus"): "pending", "paid", or "partial" with the
     * partial transaction's data; a failed payment is refused with its error.
     */
    public void checkPayment(String queryCode, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("queryCode", queryCode);
        send("paymentstatus", params, FORCE_SKIP_CACHE, callback);
    }

    /** Cancels a started payment that is not settled yet ("paymentcancel"). */
    public void cancelPayment(String queryCode, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("queryCode", queryCode);
        send("paymentcancel", params, FORCE_SKIP_CACHE, callback);
    }

    /** Cancels a partly paid purchase, refunding what was paid ("partialcancel"). */
    public void cancelPartialPayment(LanguageCallback callback, String transactionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", transactionId);
        send("partialcancel", params, FORCE_SKIP_CACHE, callback);
    }

    public purchase.PurchaseService getPurchaseService() {
        return new purchase.PurchaseService();
    }

    /** The payment settings of the shop's rules (empty rules before they are fetched). */
    public results.ProductRules getPaymentSettings() {
        results.RulesSource rules = session.SessionManager.getRules();
        results.ProductRules productRules = rules != null ? rules.getProductRules() : null;
        return productRules != null ? productRules : new results.ProductRules(new JSONObject());
    }

    /** The consumer's id for outside services ("consumer_uuid"), "" when the backend sent none. */
    public String getUserUuid() {
        return getAccount().getConsumerString("consumer_uuid", "");
    }

    // Travel cards, gift card, ticket and share codes
    private TravelCards travelCards;

    public synchronized TravelCards getTravelCards() {
        if (travelCards == null) {
            travelCards = new TravelCards(this, prefs);
        }
        return travelCards;
    }

    /** True once the user has opened the travel cards. */
    public boolean isTravelcardEnabled() {
        return prefs.getBoolean("travelcard_enabled", false);
    }

    public void setTravelcardEnabled(boolean enabled) {
        prefs.edit().putBoolean("travelcard_enabled", enabled).apply();
    }

    /** Redeems a ticket share code ("sharecodereceive"); the answer holds the ticket received. */
    public void submitShareCode(String shareCode, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sharecode", shareCode);
        send("sharecodereceive", params, FORCE_SKIP_CACHE, callback);
    }

    /** Redeems a coupon code ("couponredeem"); the answer holds the account it credited. */
    public void redeemCoupon(String code, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        send("couponredeem", params, FORCE_SKIP_CACHE, callback);
    }

    /**
     * Fetches the shop's products and their categories ("productlist") and keeps them in
     * AppStorage; onWarning gets the accepted response, onError a refused one.
     */
    public void fetchProducts(callbacks.DefaultResultCallback callback, String cachePolicy) {
        send("productlist", null, cachePolicy, response -> {
            if (!response.isSuccess()) {
                return callback.onError(response);
            }
            AppStorage.getInstance().put("productlist", response);
            return callback.onWarning(response);
        });
    }

    // Payment methods

    /**
     * Asks for the licence the user must accept before adding an account of the type
     * ("accountlicense"): {"files": [licence]} while it is not accepted, {"files": []} otherwise.
     */
    public void getAccountLicense(ResultCallback callback, String accountType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account_type", accountType);
        send("accountlicense", params, FORCE_SKIP_CACHE, response -> dispatch(callback, response));
    }

    /** Adds an account of the type to the consumer ("accountadd") and applies the consumer it answers with. */
    public void addAccount(String accountType, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account_type", accountType);
        send("accountadd", params, FORCE_SKIP_CACHE, response -> {
            if (response.isSuccess()) {
                getAccount().applyConsumer(response.getJson());
            }
            return callback.onSuccess(response);
        });
    }

    public DataApi getDataApi() {
        return new DataApi();
    }

    /**
     * Starts an identification (null id) or asks the state of one ("identification"): the answer
     * holds its "status" ("pending", "accept", ...), "identificationId" and the "url" of its page.
     */
    public void getIdentificationStatus(String identificationId, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        if (identificationId != null) {
            params.put("identification_id", identificationId);
        }
        send("identification", params, FORCE_SKIP_CACHE, callback);
    }

    // Settings and account

    /** The languages of the region (its file's "languages", comma-separated), the app's own first. */
    public java.util.ArrayList<String> getLanguages() {
        java.util.ArrayList<String> languages = new java.util.ArrayList<>();
        for (String language : regionProperty("languages").split(",")) {
            if (!language.trim().isEmpty()) {
                languages.add(language.trim());
            }
        }
        return languages;
    }

    /** Marks the virtual user's email address as added (kept with the login settings). */
    public void setAddressVerified(boolean verified) {
        getSettings().setVirtualEmailAdded(verified);
    }

    public String getConsumerNumber() {
        return getAccount().getConsumerNumber();
    }

    /** Runs the task now when signed in, else once the consumer has been fetched. */
    public void runWhenReady(Runnable task) {
        if (isLoggedIn()) {
            task.run();
            return;
        }
        addListener(new ConsumerListener() {
            @Override
            public void onComplete() {
                task.run();
            }
        });
    }

    /** The account the consumer pays with: the first non-bonus account the rules allow; null when none. */
    public results.PaymentMethod getSelectedPayment() {
        return getAccount().findNonBonusProduct();
    }

    public PaymentSource getPaymentSource() {
        return new PaymentSource();
    }

    /** The payment methods open to the consumer. */
    public class PaymentSource {
        /** The product ids ("CARD", "IQ_BONUS", ...) of the consumer's accounts, in their order. */
        public java.util.List<String> getAvailableMethods() {
            java.util.ArrayList<String> methods = new java.util.ArrayList<>();
            for (Object account : getAccount().getAccountsCopy()) {
                String id = ((results.PaymentMethod) account).getProductId();
                if (!methods.contains(id)) {
                    methods.add(id);
                }
            }
            return methods;
        }
    }

    /** Adds a gift card as a payment account ("giftcardadd") and applies the consumer it answers with. */
    public void addGiftcard(String cardNumber, String pin, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("account_type", "GIFTCARD_FOLI");
        params.put("card_number", cardNumber);
        params.put("pin", pin);
        send("giftcardadd", params, FORCE_SKIP_CACHE, response -> {
            if (response.isSuccess()) {
                getAccount().applyConsumer(response.getJson());
            }
            return callback.onSuccess(response);
        });
    }

    // Settings and account: the registered user's settings

    /** The consumer's travel cards as the settings' ticket list ({"items": [card, ...]}). */
    public tickets.TicketInfo getTicketInfo() {
        try {
            return new tickets.TicketInfo(new JSONObject().put("items", getTravelCards().getCachedCards()));
        } catch (JSONException e) {
            return null;
        }

    }
}
