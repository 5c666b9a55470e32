/*
 * Keeps the signed-in consumer's state in two layers: fields held in memory, and a UserData store
 * built over SharedPreferences. Most getters and setters pass through to that store and return a
 * fixed fallback when it could not be built. applyConsumer is the central step: it takes a
 * consumer JSON, from fetchConsumerJson's cache-or-file lookup or from the answers to update and
 * request, and spreads it into login, language, registration, keystore map, pending registrations,
 * external ids, accounts and consumer number. validateCredentials, the product lookups and the
 * clear and reset methods then read that state. Static lock objects, shared by every instance,
 * guard the keystore, the pending list, the external id list and the consumer JSON and model,
 * while the instance monitor guards login, password, registration, consumer number and accounts.
 */
package app.user;

import api.AppSession;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import parsers.ConsumerParser;

import utils.AccountMatcher;
import dates.DateFormatting;
import feedback.FeedbackConfig;

import storage.AppStorage;
import session.SessionManager;

import results.ApiResponse;
import results.ConsumerDetails;
import results.PaymentMethod;
import results.ProductCollection;
import results.ProductRules;
import results.Purchase;
import results.RulesSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {
    /** The consumer answer kept in the files folder, so that it outlives a restart. */
    public static final String CONSUMER_FILE = "consumerget.json";
    /**
     * Stays null when the constructor's UserData creation throws; the delegating accessors then
     * return their fallbacks, such as "", false, 0, -1 for the settings version and 3 for the
     * product limit.
     */
    private UserData store = null;
    /**
     * The last consumer JSON given to applyConsumer, guarded by dataLock; null until a non-null
     * object has been applied.
     */
    private JSONObject consumerData = null;
    /**
     * Memory copies of login and password; while null or empty, the getters fall back to the store
     * and cache what it returns.
     */
    private String loginIdentity = null;
    private String password = null;
    private String language = null;
    private String registration = null;
    /**
     * Text values from "consumer_dict_keystore", read here under keys such as "_<id>_license",
     * "_<id>_account", "virtual_email" and "_TERMS".
     */
    private final HashMap keystore = new HashMap();
    /**
     * This list and the next two are replaced by new lists on each applyConsumer, never changed in
     * place, so a list already handed out keeps its old contents.
     */
    private ArrayList pendingRegistrations = new ArrayList();
    private ArrayList accounts = new ArrayList();
    private ArrayList externalIds = new ArrayList();
    private String consumerNumber = null;
    private ConsumerDetails consumerModel = null;

    /**
     * Static, so these locks are shared by all UserManager instances, not just this one.
     */
    private static final Object keystoreLock = new Object();
    private static final Object pendingLock = new Object();
    private static final Object externalIdLock = new Object();
    private static final Object dataLock = new Object();

    /**
     * Any exception while building UserData is swallowed, leaving store null rather than failing
     * construction.
     */
    public UserManager(SharedPreferences sharedPreferences) {
        try {
            this.store = new UserData(sharedPreferences);
            new StringBuilder().append("User data login ").append(getUserLogin());
        } catch (Exception unused) {
        }
    }

    public boolean isLoginValid() {
        this.store.logState();
        new StringBuilder().append("Login exists: ").append(isLoggedIn());
        // Checks the current login together with the password held in the store, not the in-memory
        // password field.
        return validateCredentials(getLoginIdentity(), this.store.getPassword());
    }

    public boolean storeLoginAsVirtual() {
        // Copies the current login into the store's virtual-login slot; an empty login is refused
        // with a log line and false.
        String loginIdentity2 = getLoginIdentity();
        if (!loginIdentity2.isEmpty()) {
            setVirtualLogin(loginIdentity2);
            return true;
        }
        Log.e("UserPreferences", "usr missing. Cannot store login into virtual usr.");
        return false;
    }

    public boolean storePasswordAsVirtual() {
        String password2 = getPassword();
        if (!password2.isEmpty()) {
            // Goes through setVirtualPasswordValue, which stores store.encrypt of the value;
            // restoreVirtualPassword reads it back through getVirtualPassword's match with the
            // session secret key.
            setVirtualPasswordValue(password2);
            return true;
        }
        Log.e("UserPreferences", "Password missing - cannot store login password into virtual user password");
        return false;
    }

    public boolean restoreVirtualLogin() {
        // Reverse of storeLoginAsVirtual: the virtual login becomes the current login in memory
        // and in the store, unless it is empty.
        String virtualLogin = getVirtualLogin();
        if (!virtualLogin.isEmpty()) {
            setLoginIdentity(virtualLogin);
            return true;
        }
        Log.e("UserPreferences", "virtual usr missing. Cannot re-store virtual into login usr.");
        return false;
    }

    public boolean restoreVirtualPassword() {
        String virtualPassword = getVirtualPassword();
        if (!virtualPassword.isEmpty()) {
            setPassword(virtualPassword);
            return true;
        }
        Log.e("UserPreferences", "virtual pw missing. Cannot re-store virtual pw into login usr pw.");
        return false;
    }

    // Without a known registration the match only counts when the session config allows it.
    public boolean validateCredentials(String login, String password) {
        // A null or empty password or login ends the check at false without touching the
        // registration.
        if (password != null && !password.isEmpty() && login != null && !login.isEmpty()) {
            AccountMatcher matcher = new AccountMatcher();
            String salt = AppSession.getInstance().getSecretKey();
            boolean enabled = AppSession.getInstance().getConfig().isEnabled();
            // The password counts as matched when AccountMatcher returns a non-empty string for it
            // and the session secret key.
            boolean isEmpty = matcher.match(password, salt).isEmpty();
            boolean matched = !isEmpty;
            String registration2 = getRegistration();
            // Only an empty registration, not a null one, triggers a refresh from the cached
            // consumer. Before any applyConsumer the field is null, so no refresh runs and the
            // config flag decides. With "" and a cached consumer holding "consumer_registration"
            // "R1", the refresh sets "R1" and the match alone decides.
            if (registration2 != null && registration2.isEmpty()) {
                refreshConsumer();
                registration2 = getRegistration();
            }
            // With a non-empty registration a salt match alone is enough; with a null or empty one
            // the session config must also be enabled. The login is only checked for being
            // non-empty and never takes part in the match.
            if (registration2 != null && !registration2.isEmpty() ? matched : enabled && matched) {
                return true;
            }
        }
        return false;
    }

    private void storeKeystoreValue(String key, String value) {
        // Same lock that loadKeystore holds while it refills the map; Java monitors are reentrant,
        // so the nested call here does not block.
        synchronized (keystoreLock) {
            keystore.put(key, value);
        }
    }

    public String getKeystoreValue(String key) {
        synchronized (keystoreLock) {
            return (String) keystore.get(key);
        }
    }

    public boolean hasLicense(String id) {
        // Only presence counts, even an empty value; for id "abc" the key looked up is
        // "_abc_license".
        return getKeystoreValue(String.format("_%s_license", id)) != null;
    }

    public boolean isVirtualEmailChanged() {
        // True when "virtual_email" is absent, empty, or differs from the virtual login held in
        // the store.
        return getKeystoreValue("virtual_email") == null || getKeystoreValue("virtual_email").isEmpty() || !getKeystoreValue("virtual_email").equals(getVirtualLogin());
    }

    public boolean hasNoTerms() {
        // True when the "_TERMS" keystore entry is absent or empty.
        return getKeystoreValue("_TERMS") == null || getKeystoreValue("_TERMS").isEmpty();
    }

    public void refreshConsumer() {
        // fetchConsumerJson never returns null, so an empty object is applied as well: login,
        // registration and consumer number become "", the three lists become empty, the changers
        // flag becomes null, and the keystore map keeps its old entries.
        applyConsumer(fetchConsumerJson());
    }

    /**
     * Holds the instance monitor for the whole apply and takes dataLock inside it for the consumer
     * model, so concurrent applies run one at a time.
     */
    public synchronized void applyConsumer(JSONObject consumerJson) {
        if (consumerJson != null) {
            setConsumerData(consumerJson);
            ConsumerDetails parsed = new ConsumerParser().parse(consumerJson);
            synchronized (dataLock) {
                consumerModel = parsed;
            }
            // Overwritten on every apply, in memory and in the store, even when the key is missing
            // and the value is "".
            setLoginIdentity(consumerJson.optString("login_identity", ""));
            String optString = consumerJson.optString("consumer_str_language", "");
            setLanguage(optString);
            // Written to the store only for two or more characters, and only when no language is
            // stored or the stored code does not contain it. With stored "en_US", consumer "en" is
            // a substring and skips the write, while "de" replaces it.
            if (optString != null && optString.length() >= 2) {
                if (isLanguageStored()) {
                    if (!getLanguageCode().contains(optString)) {
                        new StringBuilder().append("Write Consumer's language ( ").append(optString).append(" ) into preferences.");
                        setLanguageStore(optString);
                    }
                } else {
                    new StringBuilder().append("Write Consumer's language ( ").append(optString).append(" ) into preferences.");
                    setLanguageStore(optString);
                }
            }
            setRegistration(consumerJson.optString("consumer_registration", ""));
            // Only sets the flag; a false or missing value leaves an earlier true in the store.
            if (consumerJson.optBoolean("lostpassword_used", false)) {
                setLostPasswordUsed(true);
            }
            // The result is not kept; isReceiptEnabled reads this flag from consumerData each time
            // instead.
            consumerJson.optBoolean("consumer_bool_receipt", false);
            loadExternalIds(consumerJson.optJSONArray("consumer_list_externalid"));
            // A missing dictionary leaves the previous keystore entries untouched; a present one
            // replaces them all.
            loadKeystore(consumerJson.optJSONObject("consumer_dict_keystore"));
            loadRegistrationPending(consumerJson.optJSONArray("consumer_registration_pending"));
            loadAccounts(consumerJson.optJSONArray("consumer_account"));
            setConsumerNumber(consumerJson.optString("consumer_number", ""));
            // isNull is true for a missing key as well as a JSON null, both giving a null flag;
            // otherwise a non-boolean value reads as false.
            if (consumerJson.isNull("consumer_bool_changers")) {
                setDefaultFlag(null);
            } else {
                setDefaultFlag(consumerJson.optBoolean("consumer_bool_changers", false));
            }
        }
    }

    /**
     * Never returns null. Without a "consumerget" entry in the cache the copy in the files folder
     * is read; an empty JSONObject comes back when neither is there or the lookup throws, so
     * refreshConsumer still applies it.
     */
    public synchronized JSONObject fetchConsumerJson() {
        JSONObject json;
        json = new JSONObject();
        try {
            // The in-memory storage entry wins over the file; an entry of another type throws on
            // the cast and ends in the catch with the empty object.
            ApiResponse apiResponse = (ApiResponse) AppStorage.getInstance().get("consumerget");
            if (apiResponse != null) {
                json = apiResponse.getJson();
            } else {
                // The file copy is only read when there is no cache entry; a null read keeps the
                // empty object.
                JSONObject stored = AppStorage.getInstance().readJson(AppStorage.getInstance().fileFor(CONSUMER_FILE));
                if (stored != null) {
                    json = stored;
                }
            }
        } catch (Exception unused) {
            Log.e("UserPreferences", "No consumer in cache!");
        }

        return json;
    }

    public ArrayList getPendingRegistrations() {
        synchronized (pendingLock) {
            // Returns the live list rather than a copy; callers must not change it.
            return pendingRegistrations;
        }
    }

    private void setConsumerData(JSONObject consumerJson) {
        if (consumerJson != null) {
            synchronized (dataLock) {
                consumerData = consumerJson;
            }
        }
    }

    private void loadExternalIds(JSONArray array) {
        // Builds a new list from each array element's string form; a null array yields an empty
        // list.
        ArrayList list = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i);
                if (s != null) {
                    list.add(s);
                }
            }
        }
        synchronized (externalIdLock) {
            externalIds = list;
        }
    }

    private void loadKeystore(JSONObject source) {
        // The map is cleared and refilled under one hold of the lock, so getKeystoreValue never
        // sees it half filled. Each value is stored as text through optString.
        synchronized (keystoreLock) {
            if (source != null) {
                keystore.clear();
                Iterator keys = source.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    storeKeystoreValue(key, source.optString(key));
                }
            }
        }
    }

    private void loadRegistrationPending(JSONArray array) {
        ArrayList list = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i);
                if (s != null) {
                    list.add(s);
                }
            }
        }
        synchronized (pendingLock) {
            pendingRegistrations = list;
        }
    }

    private void loadAccounts(JSONArray array) {
        // Parsed outside the lock; only the swap of the reference is done under the monitor that
        // getAccountsCopy and getBonusProduct also hold.
        ArrayList parseAccounts = FeedbackConfig.parseAccounts(array);
        synchronized (this) {
            accounts = parseAccounts;
        }
    }

    public synchronized ArrayList getAccountsCopy() {
        // A fresh list, so callers can change or keep it without affecting the stored accounts.
        return new ArrayList(accounts);
    }

    public synchronized void setLoginIdentity(String login) {
        new StringBuilder().append("setUserLogin ").append(login);
        loginIdentity = login;
        // Keeps the store's copy in step with the memory field, so the value survives a restart.
        if (store != null) {
            store.setLogin(login);
        }
    }

    public synchronized String getLoginIdentity() {
        String stored;
        // The cached value is used when non-empty; otherwise the store's login is read and cached.
        // Without a store the field itself comes back, which may be null or "".
        if (loginIdentity != null && !loginIdentity.isEmpty()) {
            return loginIdentity;
        }
        if (store == null) {
            stored = loginIdentity;
        } else {
            stored = store.getLogin();
            loginIdentity = stored;
        }
        return stored;
    }

    public synchronized UserData getPreferenceStore() {
        return store;
    }

    public String getLoginType() {
        if (store == null) {
            return "";
        }
        return store.getLoginType();
    }

    public void setLoginType(String type) {
        if (store != null) {
            store.setLoginType(type);
        }
    }

    public int getLoginCount() {
        if (store == null) {
            return 0;
        }
        return store.getLoginCount();
    }

    public void setLoginCount(int count) {
        if (store != null) {
            store.setLoginCount(count);
        }
    }

    public int getIntValue() {
        if (store == null) {
            return 0;
        }
        return store.getIntValue();
    }

    public void setIntValue(int value) {
        if (store != null) {
            store.setIntValue(value);
        }
    }

    public boolean isFirstLogin() {
        if (store == null) {
            return false;
        }
        return store.isFirstLogin();
    }

    public void setFirstLogin(boolean isFirstLogin) {
        if (store != null) {
            store.setFirstLogin(isFirstLogin);
        }
    }

    public boolean isLoginLocked() {
        if (store == null) {
            return false;
        }
        return store.isLoginLocked();
    }

    public void setLoginLocked(boolean locked) {
        if (store != null) {
            store.setLoginLocked(locked);
        }
    }

    public String getDeviceReference() {
        if (store == null) {
            return "";
        }
        return store.getDeviceReference();
    }

    public void setDeviceReference(String reference) {
        if (store != null) {
            store.setDeviceReference(reference);
        }
    }

    public String getCountryCode() {
        if (store == null) {
            return "";
        }
        return store.getCountryCode();
    }

    public void setCountryCode(String code) {
        if (store != null) {
            store.setCountryCode(code);
        }
    }

    public void setRegion(String region) {
        if (store != null) {
            store.setRegion(region);
        }
    }

    public boolean isReverseDirection() {
        if (store == null) {
            return false;
        }
        return store.isReverseDirection();
    }

    public void setReverseDirection(boolean isReverseDirection) {
        if (store != null) {
            store.setReverseDirection(isReverseDirection);
        }
    }

    public boolean isRegistered() {
        if (store == null) {
            return false;
        }
        return store.isVirtualUserRegistered();
    }

    public void setRegistered(boolean isRegistered) {
        if (store != null) {
            store.setVirtualUserRegistered(isRegistered);
        }
    }

    public int getSettingsVersion() {
        if (store == null) {
            // -1 means no store, distinct from any version the store could hold.
            return -1;
        }
        return store.getSettingsVersion();
    }

    public void setSettingsVersion(int version) {
        if (store != null) {
            store.setSettingsVersion(version);
        }
    }

    public int getProductLimit(String str) {
        if (store == null) {
            // 3 is the fallback limit without a store; otherwise the key is passed through to the
            // store.
            return 3;
        }
        return store.getProductLimit(str);
    }

    public void setProductLimit(int value) {
        if (store != null) {
            store.setProductLimit(value);
        }
    }

    public boolean isReceiptEnabled() {
        synchronized (dataLock) {
            // Read from the last applied consumer JSON, not the store; false before any consumer
            // is applied.
            return consumerData != null && consumerData.optBoolean("consumer_bool_receipt", false);
        }
    }

    public boolean isTrialAvailable() {
        if (store == null) {
            return false;
        }
        return store.isTrialAvailable();
    }

    public void setTrialAvailable(boolean isTrialAvailable) {
        if (store != null) {
            store.setTrialAvailable(isTrialAvailable);
        }
    }

    public void setSettingsKey(String key) {
        if (store != null) {
            store.setSettingsKey(key);
        }
    }

    public void setSettingsValue(String value) {
        if (store != null) {
            store.setSettingsValue(value);
        }
    }

    private void setLanguage(String language2) {
        String language3 = getLanguage();
        // Replaces the memory value only when the new one is non-null and different; the store
        // write happens separately through setLanguageStore.
        if (language2 != null && !language2.equals(language3)) {
            this.language = language2;
        }
    }

    private String getLanguage() {
        return this.language;
    }

    private synchronized void setRegistration(String registration2) {
        String registration3 = getRegistration();
        // "" is a real value here, so an apply without "consumer_registration" turns "R1" into "",
        // which in turn makes validateCredentials refresh again.
        if (registration2 != null && !registration2.equals(registration3)) {
            this.registration = registration2;
        }
    }

    public synchronized String getRegistration() {
        return this.registration;
    }

    public ArrayList getExternalIds() {
        ArrayList arrayList;
        synchronized (externalIdLock) {
            // Returns the live list under the lock; the lock only covers reading the reference.
            arrayList = externalIds;
        }
        return arrayList;
    }

    public void clearSettings() {
        if (store != null) {
            store.clearSettings();
        }
    }

    public String getNickname() {
        if (store == null) {
            return "";
        }
        return store.getNickname();
    }

    public void setNickname(String nickname) {
        if (store != null) {
            store.setNickname(nickname);
        }
    }

    public boolean isVerified() {
        if (store == null) {
            return false;
        }
        return store.isVirtualEmailAdded();
    }

    public void setVerified(boolean isVerified) {
        if (store != null) {
            store.setVirtualEmailAdded(isVerified);
        }
    }

    public boolean isPending() {
        if (store == null) {
            return false;
        }
        return store.isPending();
    }

    public void setPending(boolean isPending) {
        if (store != null) {
            store.setPending(isPending);
        }
    }

    public boolean isSubscribed() {
        if (store == null) {
            return false;
        }
        return store.isSubscribed();
    }

    public boolean isPushEnabled() {
        if (store == null) {
            return false;
        }
        return store.isPushEnabled();
    }

    public boolean isPushServiceInfo() {
        // From the last applied consumer JSON; false when the key is absent.
        return consumerData.optBoolean("consumer_push_serviceinfo", false);
    }

    public boolean storePasswordAsRegistered() {
        // Copies the store's OTP slot, the one setPassword writes, into the registered-password
        // slot without passing it through encrypt; an empty value is refused.
        String otp = this.store.getOtp();
        if (!otp.isEmpty()) {
            this.store.setLoginRegisteredPassword(otp);
            return true;
        }
        Log.e("UserPreferences", "User password missing - cannot store login password into registered user password");
        return false;
    }

    public boolean storeLoginAsRegistered() {
        String loginIdentity2 = getLoginIdentity();
        if (!loginIdentity2.isEmpty()) {
            setRegisteredLogin(loginIdentity2);
            return true;
        }
        Log.e("UserPreferences", "User missing - cannot store login into registered user");
        return false;
    }

    public JSONObject getConsumerData() {
        synchronized (dataLock) {
            return consumerData;
        }
    }

    public ConsumerDetails getConsumerDetails() {
        synchronized (dataLock) {
            return consumerModel;
        }
    }

    public String getLanguageCode() {
        if (store == null) {
            return "";
        }
        return store.getConsumerLanguage();
    }

    public boolean isLanguageStored() {
        if (store == null) {
            return false;
        }
        return store.hasConsumerLanguage();
    }

    public void setLanguageStore(String language2) {
        if (store != null) {
            store.setConsumerLanguage(language2);
        }
    }

    public boolean isAllowed() {
        if (store == null) {
            return false;
        }
        return store.isAllowed();
    }

    public Boolean getRawFlag() {
        if (store == null) {
            return false;
        }
        // A Boolean that may be null after applyConsumer saw no "consumer_bool_changers"; false
        // only when there is no store.
        return store.getChangersEnabled();
    }

    public void setDefaultFlag(Boolean bool) {
        if (store != null) {
            store.setChangersEnabled(bool);
        }
    }

    public String getToken() {
        if (store == null) {
            return "";
        }
        return store.getFcmToken();
    }

    public synchronized void setToken(String token) {
        if (store != null) {
            store.setFcmToken(token);
        }
    }

    public boolean isTokenSent() {
        if (store == null) {
            return false;
        }
        return store.isTokenSent();
    }

    public void clearSecure() {
        // Clears settings and marks the login state false while keeping login and password.
        clearSettings();
        resetLoginState(false);
    }

    public synchronized void clearLogin() {
        // "" rather than null, so the next getLoginIdentity falls back to the store, which has
        // just been cleared too.
        loginIdentity = "";
        if (store != null) {
            store.clearLogin();
        }
    }

    private synchronized void clearVirtualPassword() {
        password = "";
        if (store != null) {
            store.clearPassword();
        }
    }

    public PaymentMethod findNonBonusProduct() {
        // Takes the first account in list order whose product id is not "IQ_BONUS" and, when
        // session rules exist, is allowed by them. For accounts IQ_BONUS, A (not allowed) and B,
        // the result is B; without rules it is A.
        ArrayList accounts = getAccountsCopy();
        RulesSource rules = SessionManager.getRules();
        ProductRules productRules = null;
        if (rules != null) {
            productRules = rules.getProductRules();
        }
        if (accounts != null) {
            for (PaymentMethod method : (ArrayList<PaymentMethod>) accounts) {
                if (productRules != null) {
                    if (!"IQ_BONUS".equals(method.getProductId()) && productRules.allowsProduct(method.getProductId())) {
                        return method;
                    }
                } else if (!"IQ_BONUS".equals(method.getProductId())) {
                    return method;
                }
            }
        }
        return null;
    }

    public void setSecret(String secret) {
        if (store != null) {
            store.setSecret(secret);
        }
    }

    public void setUserHash(String userHash) {
        if (store != null) {
            store.setUserHash(userHash);
        }
    }

    public void setAuthToken(String token) {
        if (store != null) {
            store.setAuthToken(token);
        }
    }

    public boolean isLoggedIn() {
        if (store == null) {
            return false;
        }
        return store.isLoggedIn();
    }

    public String getUserLogin() {
        if (store == null) {
            return "";
        }
        return store.getLogin();
    }

    public String getVirtualLogin() {
        if (store == null) {
            return "";
        }
        return store.getLoginVirtual();
    }

    public void setVirtualLogin(String virtualLogin) {
        if (store != null) {
            store.setLoginVirtual(virtualLogin);
        }
    }

    public void clearAccount() {
        if (store != null) {
            store.clearAccount();
        }
    }

    public void setRegisteredLogin(String registeredLogin) {
        if (store != null) {
            store.setLoginRegistered(registeredLogin);
        }
    }

    public String getVirtualPassword() {
        if (store == null) {
            return "";
        }
        // Reverses setVirtualPasswordValue with the session secret key; "" without a store.
        return new AccountMatcher().match(store.getLoginVirtualPassword(), AppSession.getInstance().getSecretKey());
    }

    public void setVirtualPasswordValue(String virtualPassword) {
        if (store != null) {
            store.setLoginVirtualPassword(store.encrypt(virtualPassword));
        }
    }

    public void clearKeys() {
        if (store != null) {
            store.clearKeys();
        }
    }

    public boolean isConsumerVerified() {
        synchronized (this) {
            if (store == null) {
                return false;
            }
            return store.isConsumerVerified();
        }
    }

    public synchronized void setLostPasswordUsed(boolean lostPasswordUsed) {
        if (store != null) {
            store.setLostPasswordUsed(lostPasswordUsed);
        }
    }

    public int getRetryCount() {
        if (store == null) {
            return 0;
        }
        return store.getRetryCount();
    }

    public void setRetryCount(int retryCount) {
        if (store != null) {
            store.setRetryCount(retryCount);
        }
    }

    public int getAttemptCount() {
        if (store == null) {
            return 0;
        }
        return store.getPinFails();
    }

    public boolean isLoginKeyword() {
        if (store == null) {
            return false;
        }
        return store.isLoginKeyword();
    }

    public String getKeyword() {
        if (store == null) {
            return "";
        }
        return store.getKeyword();
    }

    public boolean isLostPasswordSent() {
        if (store == null) {
            return false;
        }
        return store.isLostPasswordUsed();
    }

    public String getIdentifier() {
        if (store == null) {
            return "";
        }
        return store.getIdentifier();
    }

    public void setVirtualFlag(boolean z) {
        if (store != null) {
            store.setVirtualFlag(z);
        }
    }

    public String getPassword() {
        String otp;
        synchronized (this) {
            // Same caching as getLoginIdentity: a non-empty memory value wins, otherwise the
            // store's OTP slot is read and cached.
            if (password != null && !password.isEmpty()) {
                return password;
            }
            if (store == null) {
                otp = password;
            } else {
                otp = store.getOtp();
                password = otp;
            }
            return otp;
        }
    }

    public synchronized void setPassword(String password2) {
        password = password2;
        if (store != null) {
            store.setOtp(password2);
        }
    }

    private synchronized void setConsumerNumber(String consumerNumber2) {
        String consumerNumber3 = getConsumerNumber();
        // Only a non-null value that differs replaces the number; "" from an apply without
        // "consumer_number" does replace it.
        if (consumerNumber2 != null && !consumerNumber2.equals(consumerNumber3)) {
            this.consumerNumber = consumerNumber2;
        }
    }

    public synchronized String getConsumerNumber() {
        return consumerNumber;
    }

    public boolean hasActiveProducts() {
        // Only the emptiness of getActiveProducts decides the answer.
        ArrayList activeProducts = getActiveProducts();
        if (!activeProducts.isEmpty()) {
            new StringBuilder().append(getLoginIdentity()).append(" has ").append(activeProducts.size()).append(" active products(s)");
            return true;
        }
        new StringBuilder().append(getLoginIdentity()).append(" does not have any active products(s)");
        return false;
    }

    public ArrayList filterProducts(ArrayList list) {
        ArrayList arrayList = new ArrayList();
        ArrayList accounts = getAccountsCopy();
        RulesSource rules = SessionManager.getRules();
        ProductRules productRules = null;
        if (rules != null) {
            productRules = rules.getProductRules();
        }
        // The result follows account order, not the order of the given ids; the break adds each
        // account at most once, even when an id repeats. For accounts A, B, C, ids C and A, and
        // rules that refuse C, the result is A alone.
        for (PaymentMethod method : (ArrayList<PaymentMethod>) accounts) {
            for (String id : (ArrayList<String>) list) {
                if (id.equals(method.getProductId())) {
                    if (productRules == null || productRules.allowsProduct(id)) {
                        arrayList.add(method);
                    }
                    break;
                }
            }
        }
        return arrayList;
    }

    public ArrayList getActiveProducts() {
        ArrayList arrayList = new ArrayList();
        // Purchases come from the session's consumer response, not from the accounts list; without
        // that response or its product part the list is empty.
        ApiResponse consumer = SessionManager.getConsumer();
        if (consumer != null) {
            ProductCollection productCollection = (ProductCollection) consumer.getPart(ProductCollection.class);
            if (productCollection != null) {
                ArrayList purchases = productCollection.getPurchases();
                if (!purchases.isEmpty()) {
                    for (Purchase purchase : (ArrayList<Purchase>) purchases) {
                        // Only the region match decides inclusion; the validity end is read but
                        // does not filter.
                        if (purchase.matchesRegion(DateFormatting.getInstance().getRegion())) {
                            long endMillis = purchase.getValidity().getEndMillis();
                            new StringBuilder().append(DateFormatting.getInstance().formatTime(endMillis)).append(" ").append(purchase.getName());
                            arrayList.add(purchase);
                        }
                    }
                }
            }
        }
        new StringBuilder().append("Found ").append(arrayList.size()).append(" active product(s)");
        return arrayList;
    }

    public void resetLoginState(boolean z) {
        if (store != null) {
            // Stores the given state; every caller in this class passes false.
            store.setLoginState(z);
        }
    }

    public void clearUsername() {
        if (store != null) {
            store.clearUsername();
        }
    }

    public void clearAllSession() {
        // The fullest logout short of clearAllData: login, virtual password and settings are
        // cleared and the login state set false.
        clearLogin();
        clearVirtualPassword();
        clearSettings();
        resetLoginState(false);
    }

    public void clearSession() {
        // Same steps as resetSession: the login stays, password and settings go.
        clearVirtualPassword();
        clearSettings();
        resetLoginState(false);
    }

    public void resetSession() {
        clearVirtualPassword();
        clearSettings();
        resetLoginState(false);
    }

    public void clearAllData() {
        // Also clears the username and the store's keys, before the same steps as clearAllSession.
        clearUsername();
        clearKeys();
        clearLogin();
        clearVirtualPassword();
        clearSettings();
        resetLoginState(false);
    }

    public void resetStore() {
        if (store != null) {
            store.clearLoginRegisteredPassword();
        }
    }

    public String getConsumerString(String key, String fallback) {
        synchronized (dataLock) {
            // Before any consumer is applied this returns "" and not the fallback; the fallback
            // only covers a key missing from an applied consumer.
            if (consumerData == null) {
                return "";
            }
            return consumerData.optString(key, fallback);
        }
    }

    // Returns the bonus account, optionally restricted to the given category.
    public PaymentMethod getBonusProduct(String categoryName) {
        synchronized (this) {
            for (PaymentMethod method : (ArrayList<PaymentMethod>) accounts) {
                // The first "IQ_BONUS" account in list order; a null or empty category matches any
                // category.
                if (method.getProductId().equals("IQ_BONUS") && (categoryName == null || categoryName.isEmpty() || method.getCategory().equals(categoryName))) {
                    return method;
                }
            }
            return null;
        }
    }

    /** The PIN failures after which the PIN is locked and the user must sign in again. */
    public static final int MAX_PIN_FAILS = 3;

    public boolean isPinLocked() {
        // With 3 recorded failures the PIN counts as locked; without a store the count is 0, so
        // never locked.
        return getAttemptCount() >= MAX_PIN_FAILS;
    }

    /**
     * Records that the user has just unlocked the app (PIN or biometrics).
     */
    public void markUnlocked() {
        // Held only in memory, so a new instance starts at 0 again.
        unlockedAt = System.currentTimeMillis();
    }

    /** When the app was last unlocked, in epoch milliseconds; 0 before the first unlock. */
    public long getUnlockedAt() {
        return unlockedAt;
    }

    private long unlockedAt;

    public void resetPinAttempts() {
        if (store != null) {
            store.resetPinFails();
        }
    }

    /**
     * Sets one consumer field (consumer_str_*, consumer_bool_*, or a keystore key) at the backend
     * and applies the consumer it answers with.
     */
    public void update(String key, String value, LanguageCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        // Sends the single field through "consumerset", skipping the cache; a successful answer is
        // applied before the callback runs, and the callback is called whether or not the call
        // succeeded.
        AppSession.getInstance().send("consumerset", params, "force_skip_cache", response -> {
            if (response.isSuccess()) {
                applyConsumer(response.getJson());
            }
            return callback.onSuccess(response);
        });
    }

    // App start
    /** The consumer's phone number, "" when none. */
    public String getPhoneNumber() {
        return getConsumerString("consumer_str_telephone", "");
    }

    /** The ways this account signs in: its password, or Google. */
    public AuthOptions getAuthOptions() {
        // Only a login type of exactly "google" counts as Google; any other value, "" included,
        // means a password login.
        return new AuthOptions("google".equals(getLoginType()));
    }

    public static class AuthOptions {
        private final boolean google;

        AuthOptions(boolean google) {
            this.google = google;
        }

        public boolean hasPassword() {
            return !google;
        }

        public boolean hasGoogle() {
            return google;
        }
    }

    // Purchase and payment

    /**
     * The account the user pays the product with by choice: the consumer's keystore entry
     * "_<product id>_account" names its account id. Null when none is chosen.
     */
    public PaymentMethod getPreferredAccount(String productId) {
        // For product "P1" the entry "_P1_account" holds an account id that is compared with each
        // account's getId; a missing entry finds no account.
        String accountId = getKeystoreValue("_" + productId + "_account");
        for (Object account : getAccountsCopy()) {
            if (accountId != null && accountId.equals(((PaymentMethod) account).getId())) {
                return (PaymentMethod) account;
            }
        }
        return null;
    }

    // Settings and account

    /** The name the consumer is shown by: "consumer_str_name", else the email address. */
    public String getDisplayName() {
        String name = getConsumerString("consumer_str_name", "");
        // The email is used when the name is empty or missing; "" when neither is set or no
        // consumer has been applied.
        return !name.isEmpty() ? name : getConsumerString("consumer_str_email", "");
    }

    /** A consumer text field by its short name ("email" is "consumer_str_email"); "" when unset. */
    public String getValue(String key) {
        return getConsumerString("consumer_str_" + key, "");
    }

    /** Sends consumer fields (such as "email") to the backend and applies the consumer it answers. */
    public void request(LanguageCallback callback, HashMap<String, String> params, String cachePolicy) {
        // Always the "consumeremail" call with the caller's fields and cache policy; as in update,
        // a successful answer is applied before the callback runs.
        AppSession.getInstance().send("consumeremail", params, cachePolicy, response -> {
            if (response.isSuccess()) {
                applyConsumer(response.getJson());
            }
            return callback.onSuccess(response);
        });
    }

    /** Whether the app shows alert notifications; a setting of this device, on by default. */
    public boolean isNotificationEnabled() {
        // Read through the session's context on each call; true when nothing has been written yet.
        return notificationPrefs().getBoolean("notifications_enabled", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        // apply() writes in the background, so the new value is visible at once while the disk
        // write finishes later.
        notificationPrefs().edit().putBoolean("notifications_enabled", enabled).apply();
    }

    private static SharedPreferences notificationPrefs() {
        android.content.Context context = AppSession.getInstance().getContext();
        // The file named after the package with "_preferences", opened in private mode.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", android.content.Context.MODE_PRIVATE);
    }
}
