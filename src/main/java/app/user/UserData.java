/*
 * Holds one user's account state and app settings as cached fields backed by Android
 * SharedPreferences. The constructor loads every field once, and most setters then compare against
 * the cached copy and write only when the value changes. Each write uses apply, so the in-memory
 * map updates at once and the disk write happens in the background. The one-time password is
 * stored encrypted under the session secret key from AppSession. The PIN is never stored: deviceId
 * holds that same secret key encrypted with the PIN, and checkPin decrypts it to test an entered
 * PIN. A second group of accessors near the end reads and writes preferences directly, with no
 * cached field, so each call sees the current stored value.
 */
package app.user;

import api.AppSession;
import utils.AccountMatcher;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * This class is loaded, decrypted and persisted user data
 */
public class UserData {
    /**
     * Decrypted one-time password. It stays null when the constructor finds no stored login, and
     * clearPassword sets it to the empty string, not null.
     */
    private String otp = null;
    private String shareCode = "";

    /**
     * A single cipher helper serves every encrypt and decrypt call. The key is passed on each
     * call, so the same instance works with both the session secret key and the user's PIN.
     */
    private final AccountMatcher crypter = new AccountMatcher();

    /**
     * Backing store for every value in this class. It must be assigned before the first read in
     * the constructor, since every helper goes through it.
     */
    private SharedPreferences prefs = null;
    /**
     * Written only by storePin and read only by logState, so the PIN lives in memory and is never
     * saved to preferences by this class.
     */
    private String pin = null;
    private String previousLogin;
    /**
     * savePassword puts the encrypted OTP into loginVirtualPassword or loginRegisteredPassword.
     * loginVirtualRealPassword is written only through its own setter.
     */
    private String loginVirtual;
    private String loginVirtualPassword;
    private String loginVirtualRealPassword;
    private String loginRegistered;
    private String loginRegisteredPassword;
    private boolean virtualUserRegistered;
    private boolean virtualEmailAdded;
    private boolean pinCreated;
    /**
     * Count of wrong PIN attempts. A correct PIN in checkPin, setOtp and setPinAndDeviceId all
     * bring it back to 0.
     */
    private int pinFails;
    private String notifyUser;
    /**
     * Holds the session secret key encrypted with the user's PIN, not a plain identifier. hasPin
     * treats any non-empty value as a saved PIN, and checkPin decrypts it to test a PIN.
     */
    private String deviceId;
    private boolean hideVirtual;
    private boolean appUpgradeSession;
    private String consumerLanguage;
    private String region;
    private String regionFilename;
    /**
     * Defaults to 0 when absent. hasFingerprintSetting tells an explicit stored 0 apart from no
     * setting at all.
     */
    private int useFingerprintSensor;
    private int consumerDarkMode;
    private boolean frontpageListReverseDirection;
    private int frontpageGridDisplayType;
    private boolean frontpageListFavoriteToggle;
    private int travelcardExpiredCount;
    private boolean travelcardAlertSeen;
    private boolean showDataSavingAlert;
    private String login;
    private boolean appLoggerEnabled;
    private String fcmToken;
    /**
     * Boxed so it can hold three states. null means the key is absent, which keeps "never set"
     * distinct from false.
     */
    private Boolean changersEnabled;

    /**
     * Constructor to create a populated user
     *
     * @param prefs The preferences to be used (can't be null)
     */
    public UserData(SharedPreferences prefs) {
        // prefs is assigned first because every getString, getBoolean and getInt call below reads
        // through it.
        if (this.prefs == null) {
            this.prefs = prefs;
        }
        // Each value falls back to a default ("", false or 0) when its key is absent. A fresh
        // install therefore yields empty strings rather than nulls, and the setters' equals checks
        // depend on that.
        previousLogin = getString("previousLogin", "");
        loginVirtual = getString("loginVirtual", "");
        loginVirtualPassword = getString("loginVirtualPassword", "");
        loginVirtualRealPassword = getString("loginVirtualRealPassword", "");
        loginRegistered = getString("loginRegistered", "");
        loginRegisteredPassword = getString("loginRegisteredPassword", "");
        virtualUserRegistered = getBoolean("virtualUserReg", false);
        virtualEmailAdded = getBoolean("virtualEmailAdded", false);
        pinCreated = getBoolean("pinCreated", false);
        pinFails = getInt("pinFails", 0);
        notifyUser = getString("notifyUser", "");
        deviceId = getString("deviceId", "");
        hideVirtual = getBoolean("hideVirtual", false);
        appUpgradeSession = getBoolean("appUpgradeSession", false);
        consumerLanguage = getString("consumer_language", "");
        region = getString("region", "");
        regionFilename = getString("region_filename", "");
        useFingerprintSensor = getInt("use_fingerprint_sensor", 0);
        consumerDarkMode = getInt("consumer_dark_mode", 0);
        frontpageListReverseDirection = getBoolean("frontpage_list_reverse_direction", false);
        frontpageGridDisplayType = getInt("frontpage_grid_display_type", 0);
        frontpageListFavoriteToggle = getBoolean("frontpage_list_favorite_toggle", false);
        travelcardExpiredCount = getInt("travelcard_expired_count", 0);
        travelcardAlertSeen = getBoolean("travelcard_alert_seen", false);
        showDataSavingAlert = getBoolean("show_data_saving_alert", false);
        shareCode = getString("SHARECODE", "");
        login = getString("login", "");
        appLoggerEnabled = getBoolean("APP_LOGGER_ENABLED", false);
        appLoggerEnabled = getBoolean("APP_LOGGER_ENABLED", false);
        fcmToken = getString("fcmToken", "");

        // Key presence, not the stored value, chooses between null and a Boolean.
        // setChangersEnabled(null) removes the key to return to the null state on the next load.
        if(hasKey("changersEnabled")) {
            changersEnabled = getBoolean("changersEnabled", false);
        }
        else{
            changersEnabled = null;
        }

        // The stored ciphertext is decrypted with the session secret key only when a login exists.
        // With no login, otp stays null, and getOtp returns null until setOtp runs.
        if (!login.isEmpty()) {
            otp = crypter.decrypt(getString("password", ""), AppSession.getInstance().getSecretKey());
        } else {
            Log.e("UserData", "LOGIN empty. Cannot recover otp/password!");
        }
        logState();
    }

    /**
     * Stores the pin.
     *
     * @param pin Pin code as a {@link String}
     */
    private synchronized void storePin(final String pin) {
        this.pin = pin;
    }

    private boolean hasKey(final String key) {
        // Reports presence regardless of the stored value, so a key saved as false, 0 or "" still
        // counts as present.
        return prefs.contains(key);
    }

    /**
     * apply updates the in-memory map immediately and writes to disk asynchronously. A getter
     * called right after a save sees the new value.
     */
    private void saveBoolean(final String key, final boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void savePassword(final String password) {
        // Sends the encrypted password to the virtual or the registered slot, depending on
        // NetworkStatus's verdict for the current login. Each target setter skips the write when
        // its value is unchanged.
        if (NetworkStatus.getInstance().isVirtualLogin(login)) {
            setLoginVirtualPassword(password);
        } else {
            setLoginRegisteredPassword(password);
        }
    }

    /**
     * Encrypts the current otp and saves it to SharedPreferences
     */
    private synchronized void persistPassword() {
        // A null or empty otp is skipped, so the empty value left by clearPassword never
        // overwrites stored ciphertext. The same ciphertext goes both to the account slot and to
        // the "password" key that the constructor decrypts.
        final String currentPassword = getOtp();
        if (currentPassword != null && !currentPassword.isEmpty()) {
            final String encryptedOtp = this.encrypt(currentPassword);
            savePassword(encryptedOtp);
            saveString("password", encryptedOtp);
        }
    }

    /**
     * Saves the device id to SharedPreferences
     */
    private synchronized void persistDeviceId() {
        // Only a non-empty deviceId is saved. An empty result leaves the previous stored value in
        // place.
        if (deviceId != null && !deviceId.isEmpty()) {
            saveString("deviceId", deviceId);
        }
    }

    private void saveInt(final String key, final int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void saveString(final String key, final String value) {
        prefs.edit().putString(key, value).apply();
    }

    private boolean getBoolean(final String key, final boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private int getInt(final String key, final int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    private String getString(final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * After removal, the getters fall back to their defaults and hasKey returns false. This is how
     * the clear methods differ from saving an empty value.
     */
    private void removeKey(final String key) {
        prefs.edit().remove(key).apply();
    }

    private String decrypt(final String encrypted, final String pin) {
        // Returns null for a null pin without calling the crypter. checkPin only calls this after
        // its own null check.
        return pin != null ? crypter.decrypt(encrypted, pin) : null;
    }

    private synchronized void storeOtp(final String otp) {
        this.otp = otp;
    }

    public synchronized String getOtp() {return otp;}

    public boolean isOtpError() {
        // Read from preferences on every call, with no cached field, so it always reflects the
        // last setOtpErrorState.
        return getBoolean("OTP_ERROR_STATE", false);
    }

    public synchronized void setPinCreated(final boolean pinCreated) {
        // Writes only on a change. On a fresh install the field is already false, so
        // setPinCreated(false) saves nothing and hasPinCreated stays false.
        if (this.isPinCreated() != pinCreated) {
            this.pinCreated = pinCreated;
            saveBoolean("pinCreated", pinCreated);
        }
    }

    public synchronized boolean isPinCreated() {return pinCreated;}

    public synchronized void setPinFails(final int pinFails) {
        // Change-only write: setting 0 when the count is already 0 leaves the key as it was,
        // present or absent.
        if (this.getPinFails() != pinFails) {
            this.pinFails = pinFails;
            saveInt("pinFails", pinFails);
        }
    }

    public synchronized int getPinFails() {return pinFails;}

    public synchronized void setPreviousLogin(final String previousLogin) {
        final String currentValue = this.getPreviousLogin();
        // A null value is ignored, and so is a value equal to the cached one, so only a real
        // change reaches preferences.
        if (previousLogin != null && !previousLogin.equals(currentValue)) {
            new StringBuilder().append("setPreviousLogin: ").append(previousLogin);
            this.previousLogin = previousLogin;
            saveString("previousLogin", previousLogin);
        }
    }

    public synchronized String getPreviousLogin() {return previousLogin;}

    /**
     * Set the region.
     */
    public synchronized void setRegion(final String region) {
        final String currentValue = this.getRegion();
        // Same pattern: null or an unchanged region leaves both the field and the store untouched.
        if (region != null && !region.equals(currentValue)) {
            this.region = region;
            saveString("region", region);
        }
    }

    public synchronized String getRegion() {return region;}

    public synchronized void setRegionFilename(final String regionFilename) {
        final String currentValue = this.getRegionFilename();
        if (regionFilename != null && !regionFilename.equals(currentValue)) {
            this.regionFilename = regionFilename;
            saveString("region_filename", regionFilename);
        }
    }

    public synchronized String getRegionFilename() {return regionFilename;}

    public synchronized void setReverseDirection(final boolean reverseDirection) {
        // Writes only when the flag flips, so repeated calls with the same value cost no
        // preference edit.
        if (this.isReverseDirection() != reverseDirection) {
            frontpageListReverseDirection = reverseDirection;
            saveBoolean("frontpage_list_reverse_direction", reverseDirection);
        }
    }

    public synchronized boolean isReverseDirection() {
        return frontpageListReverseDirection;
    }

    public synchronized void setShareCode(final String shareCode) {
        // Unlike most setters, this one always writes, even when the code is unchanged.
        this.shareCode = shareCode;
        saveString("SHARECODE", shareCode);
    }

    public String getShareCode() {
        return shareCode;
    }

    public synchronized void setFingerprintSensor(final int useFingerprintSensor) {
        // Once the value is written, hasFingerprintSetting returns true. Because the write is
        // skipped when the value equals the loaded 0, calling this with 0 on a fresh install
        // leaves the key absent.
        if (this.getFingerprintSensor() != useFingerprintSensor) {
            this.useFingerprintSensor = useFingerprintSensor;
            saveInt("use_fingerprint_sensor", useFingerprintSensor);
        }
    }

    public synchronized int getFingerprintSensor() {
        return useFingerprintSensor;
    }

    public synchronized void setVirtualUserRegistered(final boolean virtualUserRegistered) {
        if (this.isVirtualUserRegistered() != virtualUserRegistered) {
            this.virtualUserRegistered = virtualUserRegistered;
            saveBoolean("virtualUserReg", virtualUserRegistered);
        }
    }

    public synchronized boolean isVirtualUserRegistered() {
        return virtualUserRegistered;
    }

    public synchronized void setVirtualEmailAdded(final boolean virtualEmailAdded) {
        if (this.isVirtualEmailAdded() != virtualEmailAdded) {
            this.virtualEmailAdded = virtualEmailAdded;
            saveBoolean("virtualEmailAdded", virtualEmailAdded);
        }
    }

    public synchronized boolean isVirtualEmailAdded() {
        return virtualEmailAdded;
    }

    /**
     * Persists the users otp/password and resets the pinfails
     */
    public void setOtp(String password) {
        // A null or empty password is ignored entirely. Otherwise the plain value is cached, the
        // fail count is reset, and the encrypted copy is saved to both password keys. That order
        // lets persistPassword read the new otp through getOtp.
        if (password != null && !password.isEmpty()) {
            storeOtp(password);
            setPinFails(0);
            persistPassword();
        }
    }

    /**
     * Increments and persists the pinfails counter
     *
     * @return pinFails the pinfails
     */
    public synchronized int incrementPinFails() {
        // Reading, adding one and saving all happen under one lock. setPinFails re-enters the same
        // monitor, so two failures cannot read the same count. Example: with 2 stored fails, this
        // saves and returns 3.
        int pinFails = this.getPinFails() + 1;
        setPinFails(pinFails);
        return pinFails;
    }

    /**
     * @return true if the key "use_fingerprint_sensor" is stored
     * false otherwise
     */
    public synchronized boolean hasFingerprintSetting() {
        return hasKey("use_fingerprint_sensor");
    }

    public void logPreferences() {
        // Each key name is right-aligned to 26 characters, so "login" gets 21 leading spaces.
        // Longer names such as frontpage_list_reverse_direction are not cut. Every value here is
        // read straight from preferences, not from the cached fields.
        new StringBuilder().append(String.format("%26s", "login")).append(" ").append(getString("login", ""));
        new StringBuilder().append(String.format("%26s", "previousLogin")).append(" ").append(getString("previousLogin", ""));
        new StringBuilder().append(String.format("%26s", "password")).append(" ").append(getString("password", ""));
        new StringBuilder().append(String.format("%26s", "loginVirtual")).append(" ").append(getString("loginVirtual", ""));
        new StringBuilder().append(String.format("%26s", "loginVirtualPassword")).append(" ").append(getString("loginVirtualPassword", ""));
        new StringBuilder().append(String.format("%26s", "loginRegistered")).append(" ").append(getString("loginRegistered", ""));
        new StringBuilder().append(String.format("%26s", "loginRegisteredPassword")).append(" ").append(getString("loginRegisteredPassword", ""));
        new StringBuilder().append(String.format("%26s", "virtualUserReg")).append(" ").append(getBoolean("virtualUserReg", false));
        new StringBuilder().append(String.format("%26s", "virtualEmailAdded")).append(" ").append(getBoolean("virtualEmailAdded", false));
        new StringBuilder().append(String.format("%26s", "hideVirtual")).append(" ").append(getBoolean("hideVirtual", false));
        new StringBuilder().append(String.format("%26s", "pinCreated")).append(" ").append(getBoolean("pinCreated", false));
        new StringBuilder().append(String.format("%26s", "pinFails")).append(" ").append(getInt("pinFails", 0));
        new StringBuilder().append(String.format("%26s", "notifyUser")).append(" ").append(getString("notifyUser", ""));
        new StringBuilder().append(String.format("%26s", "deviceId")).append(" ").append(getString("deviceId", ""));
        new StringBuilder().append(String.format("%26s", "consumer_language")).append(" ").append(getString("consumer_language", ""));
        new StringBuilder().append(String.format("%26s", "region")).append(" ").append(getString("region", ""));
        new StringBuilder().append(String.format("%26s", "region_filename")).append(" ").append(getString("region_filename", ""));
        new StringBuilder().append(String.format("%26s", "use_fingerprint_sensor")).append(" ").append(getInt("use_fingerprint_sensor", 0));
        new StringBuilder().append(String.format("%26s", "consumer_dark_mode")).append(" ").append(getInt("consumer_dark_mode", 0));
        new StringBuilder().append(String.format("%26s", "appUpgradeSession")).append(" ").append(getBoolean("appUpgradeSession", false));
        new StringBuilder().append(String.format("%26s", "SHARECODE")).append(" ").append(getString("SHARECODE", ""));
        new StringBuilder().append(String.format("%26s", "fcmToken")).append(" ").append(getString("fcmToken", ""));
        new StringBuilder().append(String.format("%26s", "frontpage_list_reverse_direction")).append(" ").append(getBoolean("frontpage_list_reverse_direction", false));
        new StringBuilder().append(String.format("%26s", "frontpage_grid_display_type")).append(" ").append(getInt("frontpage_grid_display_type", 0));
        new StringBuilder().append(String.format("%26s", "travelcard_expired_count")).append(" ").append(getInt("travelcard_expired_count", 0));
        new StringBuilder().append(String.format("%26s", "travelcard_alert_seen")).append(" ").append(getBoolean("travelcard_alert_seen", false));
        new StringBuilder().append(String.format("%26s", "frontpage_list_favorite_toggle")).append(" ").append(getBoolean("frontpage_list_favorite_toggle", false));
        // Mirrors the constructor's three-state rule: an absent key is shown as "(null)" rather
        // than false.
        if(hasKey("changersEnabled")) {
            new StringBuilder().append(String.format("%26s", "changersEnabled")).append(" ").append(getBoolean("changersEnabled", false));
        }
        else{
            new StringBuilder().append(String.format("%26s", "changersEnabled")).append(" ").append("(null)");
        }
    }

    public void logState() {
        // The stored-preference lines come first, then the same format over the cached fields. A
        // value on disk and its in-memory copy can then be compared; mEncryptedPin is the deviceId
        // field.
        logPreferences();
        new StringBuilder().append(String.format("%26s", "mLogin")).append(" ").append(login);
        new StringBuilder().append(String.format("%26s", "mPreviousLogin")).append(" ").append(previousLogin);
        new StringBuilder().append(String.format("%26s", "mOtp")).append(" ").append(otp);
        new StringBuilder().append(String.format("%26s", "mLoginVirtual")).append(" ").append(loginVirtual);
        new StringBuilder().append(String.format("%26s", "mLoginVirtualPassword")).append(" ").append(loginVirtualPassword);
        new StringBuilder().append(String.format("%26s", "mLoginVirtualRealPassword")).append(" ").append(loginVirtualRealPassword);
        new StringBuilder().append(String.format("%26s", "mLoginRegistered")).append(" ").append(loginRegistered);
        new StringBuilder().append(String.format("%26s", "mLoginRegisteredPassword")).append(" ").append(loginRegisteredPassword);
        new StringBuilder().append(String.format("%26s", "mVirtualConsumerRegistered")).append(" ").append(virtualUserRegistered);
        new StringBuilder().append(String.format("%26s", "mPin")).append(" ").append(pin);
        new StringBuilder().append(String.format("%26s", "mEncryptedPin")).append(" ").append(deviceId);
        new StringBuilder().append(String.format("%26s", "mPinCreated exists")).append(" ").append(hasKey("pinCreated"));
        new StringBuilder().append(String.format("%26s", "mPinCreated")).append(" ").append(pinCreated);
        new StringBuilder().append(String.format("%26s", "mPinFailsCount")).append(" ").append(pinFails);
        new StringBuilder().append(String.format("%26s", "mVirtualUserEmailAdded")).append(" ").append(virtualEmailAdded);
        new StringBuilder().append(String.format("%26s", "mConsumerLanguage")).append(" ").append(consumerLanguage);
        new StringBuilder().append(String.format("%26s", "mRegion")).append(" ").append(region);
        new StringBuilder().append(String.format("%26s", "mRegionFilename")).append(" ").append(regionFilename);
        new StringBuilder().append(String.format("%26s", "mUseFingerprintSensor")).append(" ").append(useFingerprintSensor);
        new StringBuilder().append(String.format("%26s", "mConsumerDarkMode")).append(" ").append(consumerDarkMode);
        new StringBuilder().append(String.format("%26s", "mDisableDataSavingAlert")).append(" ").append(showDataSavingAlert);
        new StringBuilder().append(String.format("%26s", "mAppUpgradedSession")).append(" ").append(appUpgradeSession);
        new StringBuilder().append(String.format("%26s", "mShareCode")).append(" ").append(shareCode);
        new StringBuilder().append(String.format("%26s", "mFcmToken")).append(" ").append(fcmToken);
        new StringBuilder().append(String.format("%26s", "mReverseDirection")).append(" ").append(frontpageListReverseDirection);
        new StringBuilder().append(String.format("%26s", "mGridDisplayType")).append(" ").append(frontpageGridDisplayType);
        new StringBuilder().append(String.format("%26s", "mIsFavoriteToggle")).append(" ").append(frontpageListFavoriteToggle);
    }

    public synchronized boolean hasLogin() {
        // Tests key presence, unlike getLogin, which returns "" both for an absent key and for an
        // empty stored value.
        return hasKey("login");
    }

    public synchronized boolean hasPassword() {
        return hasKey("password");
    }

    public synchronized boolean hasPinCreated() {
        return hasKey("pinCreated");
    }

    public synchronized void clearLogin() {
        // The field is set to "" rather than null, so the equals call in setLogin and the fallback
        // in getLogin keep working. Removing the key makes hasLogin false.
        this.login = "";
        removeKey("login");
    }

    public synchronized void clearLoginRegisteredPassword() {
        this.loginRegisteredPassword = "";
        removeKey("loginRegisteredPassword");
    }

    public synchronized void clearLoginVirtual() {
        this.loginVirtual = "";
        removeKey("loginVirtual");
    }

    /**
     * Checks the pin and updates the pinfails
     *
     * @param pin the pin used to decrypt the stored device id
     * @return pinfails an int 0 for success,
     * positive for fails, 3 if no pin is given
     */
    public synchronized int checkPin(String pin) {
        int pinFails = 3;   // returned when no pin is given
        // deviceId holds the session secret key encrypted under the PIN given to
        // setPinAndDeviceId, so decrypting it with that PIN yields the key again.
        if (pin != null) {
            final String encryptedSecretKey = this.deviceId;
            pin = decrypt(encryptedSecretKey, pin);
            // Any result other than the session key counts as one more failure. A null result also
            // fails, because equals returns false for null. Example: with 1 stored failure, a
            // wrong PIN returns 2.
            if (AppSession.getInstance().getSecretKey().equals(pin)) {
                pinFails = 0;
                // Saves only when the count was nonzero, because setPinFails skips unchanged
                // values.
                setPinFails(pinFails);
            } else {
                pinFails = incrementPinFails();
                Log.e("UserData", "pin fails: " + pinFails);
            }
        } else {
            // A null PIN leaves the stored count untouched, and the method returns the fixed value
            // set above.
            Log.e("UserData", "pin is null");
        }
        return pinFails;
    }

    public synchronized void clearLoginVirtualPassword() {
        this.loginVirtualPassword = "";
        removeKey("loginVirtualPassword");
    }

    public synchronized boolean hasConsumerDarkMode() {
        return hasKey("consumer_dark_mode");
    }

    public synchronized void clearNotifyUser() {
        this.notifyUser = "";
        removeKey("notifyUser");
    }

    public synchronized boolean hasConsumerLanguage() {
        return hasKey("consumer_language");
    }

    public synchronized void clearPassword() {
        // otp becomes "" rather than null, so getOtp returns "" and persistPassword will skip it
        // until setOtp supplies a new value.
        this.otp = "";
        removeKey("password");
    }

    public synchronized void resetPinFails() {
        // Removes the key instead of saving 0. The count still reads back as 0, but the stored-key
        // check now differs from a setPinFails(0) result.
        this.pinFails = 0;
        removeKey("pinFails");
    }

    public String encrypt(final String value) {
        // The session key is read at call time, so the ciphertext only decrypts under the key that
        // was current when this ran.
        final String key = AppSession.getInstance().getSecretKey();
        return crypter.encrypt(value, key);
    }

    public synchronized void setAppLoggerEnabled(boolean enabled) {
        this.appLoggerEnabled = enabled;
        saveBoolean("APP_LOGGER_ENABLED", enabled);
    }

    public String encryptWithKey(final String value, final String password) {
        // The caller supplies the key. setPinAndDeviceId passes the user's PIN here and the
        // session secret as the value.
        return crypter.encrypt(value, password);
    }

    public synchronized void setAppUpgradeSession(boolean isUpgradeSession) {
        // The first branch writes even when the value equals the cached default, so after the
        // first call the key always exists. Example: on a fresh install, passing false still
        // stores false.
        if (!hasKey("appUpgradeSession")) {
            appUpgradeSession = isUpgradeSession;
            saveBoolean("appUpgradeSession", isUpgradeSession);
        } else if (this.appUpgradeSession != isUpgradeSession) {
            appUpgradeSession = isUpgradeSession;
            saveBoolean("appUpgradeSession", isUpgradeSession);
        }
    }

    public boolean isAppLoggerEnabled() {
        return this.appLoggerEnabled;
    }

    public void setChangersEnabled(Boolean value) {
        this.changersEnabled = value;
        // null removes the key rather than storing false, so the constructor reads it back as
        // null.
        if(value != null) {
            saveBoolean("changersEnabled", value);
        }
        else {
            removeKey("changersEnabled");
        }
    }

    public synchronized boolean isAppUpgradeSession() {
        return appUpgradeSession;
    }

    public synchronized void setConsumerDarkMode(int consumerDarkMode) {
        // Change-only write, like the other int settings: passing the loaded value leaves
        // preferences as they are.
        if (this.getConsumerDarkMode() != consumerDarkMode) {
            this.consumerDarkMode = consumerDarkMode;
            saveInt("consumer_dark_mode", consumerDarkMode);
        }
    }

    public Boolean getChangersEnabled() {
        return this.changersEnabled;
    }

    public synchronized void setConsumerLanguage(final String language) {
        final String currentValue = this.getConsumerLanguage();
        // A null language is ignored, and so is one equal to the cached value.
        if (language != null && !language.equals(currentValue)) {
            this.consumerLanguage = language;
            saveString("consumer_language", language);
        }
    }

    public synchronized int getConsumerDarkMode() {
        return consumerDarkMode;
    }

    public synchronized void setShowDataSavingAlert(final boolean showDataSavingAlert) {
        // Writes only when the flag flips against the cached value.
        if (this.isShowDataSavingAlert() != showDataSavingAlert) {
            this.showDataSavingAlert = showDataSavingAlert;
            saveBoolean("show_data_saving_alert", showDataSavingAlert);
        }
    }

    public synchronized String getConsumerLanguage() {
        return consumerLanguage;
    }

    public synchronized void setTravelcardAlertSeen(boolean travelcardAlertSeen) {
        if (this.isTravelcardAlertSeen() != travelcardAlertSeen) {
            this.travelcardAlertSeen = travelcardAlertSeen;
            saveBoolean("travelcard_alert_seen", travelcardAlertSeen);
        }
    }

    public synchronized boolean isShowDataSavingAlert() {
        return showDataSavingAlert;
    }

    public void setTravelcardExpiredCount(int travelcardExpiredCount) {
        // Change-only write; the count is not range-checked here.
        if (this.getTravelcardExpiredCount() != travelcardExpiredCount) {
            this.travelcardExpiredCount = travelcardExpiredCount;
            saveInt("travelcard_expired_count", travelcardExpiredCount);
        }
    }

    public synchronized String getPassword() {
        // Returns the stored ciphertext, not the decrypted otp, and "" when no password key
        // exists.
        return getString("password", "");
    }

    public void setFcmToken(String token) {
        this.fcmToken = token;
        // The token must be non-null because isEmpty is called on it. An empty token removes the
        // key, so the next load yields "" again.
        if(token.isEmpty()) {
            removeKey("fcmToken");
        }
        else {
            saveString("fcmToken", token);
        }
    }

    public synchronized boolean isTravelcardAlertSeen() {
        return travelcardAlertSeen;
    }

    public void setFrontpageGridDisplayType(int frontpageGridDisplayType) {
        // Writes only when the display type differs from the cached one.
        if (this.getFrontpageGridDisplayType() != frontpageGridDisplayType) {
            this.frontpageGridDisplayType = frontpageGridDisplayType;
            saveInt("frontpage_grid_display_type", frontpageGridDisplayType);
        }
    }

    public synchronized int getTravelcardExpiredCount() {
        return travelcardExpiredCount;
    }

    public synchronized void setFrontpageListFavoriteToggle(boolean frontpageListFavoriteToggle) {
        // Writes only when the toggle flips.
        if (this.isFrontpageListFavoriteToggle() != frontpageListFavoriteToggle) {
            this.frontpageListFavoriteToggle = frontpageListFavoriteToggle;
            saveBoolean("frontpage_list_favorite_toggle", frontpageListFavoriteToggle);
        }
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public synchronized void setLogin(final String login) {
        // Null and empty logins are ignored, so clearLogin is the only way to empty it. This
        // relies on the field being non-null, which the constructor's "" default ensures.
        if (login != null && !login.isEmpty() && !this.login.equals(login)) {
            this.login = login;
            saveString("login", login);
        }
    }

    public synchronized int getFrontpageGridDisplayType() {
        return frontpageGridDisplayType;
    }

    public synchronized void setLoginRegistered(final String loginRegistered) {
        final String currentValue = this.getLoginRegistered();
        if (loginRegistered != null && !loginRegistered.equals(currentValue)) {
            this.loginRegistered = loginRegistered;
            saveString("loginRegistered", loginRegistered);
        }
    }

    public synchronized boolean isFrontpageListFavoriteToggle() {
        return frontpageListFavoriteToggle;
    }

    public synchronized void setLoginRegisteredPassword(final String loginRegisteredPassword) {
        final String currentValue = this.getLoginRegisteredPassword();
        if (loginRegisteredPassword != null && !loginRegisteredPassword.equals(currentValue)) {
            this.loginRegisteredPassword = loginRegisteredPassword;
            saveString("loginRegisteredPassword", loginRegisteredPassword);
        }
    }

    public synchronized String getLogin() {
        // When the cached login is empty, it falls back to whatever is stored now and keeps that
        // value for later calls.
        if (login == null || login.isEmpty()) {
            login = getString("login", "");
        }
        return login;
    }

    public synchronized void setLoginVirtual(final String loginVirtual) {
        final String currentValue = this.getLoginVirtual();
        // A null value is ignored, and so is one equal to the cached value.
        if (loginVirtual != null && !loginVirtual.equals(currentValue)) {
            this.loginVirtual = loginVirtual;
            saveString("loginVirtual", loginVirtual);
        }
    }

    public synchronized String getLoginRegistered() {return loginRegistered;}

    public synchronized void setLoginVirtualPassword(final String loginVirtualPassword) {
        final String currentValue = this.getLoginVirtualPassword();
        // Also reached from savePassword with the encrypted OTP when the current login is virtual.
        if (loginVirtualPassword != null && !loginVirtualPassword.equals(currentValue)) {
            this.loginVirtualPassword = loginVirtualPassword;
            saveString("loginVirtualPassword", loginVirtualPassword);
        }
    }

    public String getLoginRegisteredPassword() {
        return loginRegisteredPassword;
    }

    public synchronized void setLoginVirtualRealPassword(final String loginVirtualRealPassword) {
        final String currentValue = this.getLoginVirtualRealPassword();
        // Written only through this setter, never by setOtp.
        if (loginVirtualRealPassword != null && !loginVirtualRealPassword.equals(currentValue)) {
            this.loginVirtualRealPassword = loginVirtualRealPassword;
            saveString("loginVirtualRealPassword", loginVirtualRealPassword);
        }
    }

    public synchronized String getLoginVirtual() {return loginVirtual;}

    public synchronized void setLostPasswordUsed(boolean lostPasswordUsed) {
        // There is no cached field; isLostPasswordUsed reads the key back directly.
        saveBoolean("lostPasswordUsed", lostPasswordUsed);
    }

    public synchronized String getLoginVirtualPassword() {
        return loginVirtualPassword;
    }

    /**
     * This method will set the provided pin and also sets the pinFails to 0
     */
    public void setPinAndDeviceId(String userPin) {
        // Fails are reset first. Then the PIN is kept in memory, and the session secret key,
        // encrypted with the PIN as its key, becomes deviceId; checkPin reverses this. An empty
        // ciphertext changes the field but is not saved.
        setPinFails(0);
        storePin(userPin);
        deviceId = encryptWithKey(AppSession.getInstance().getSecretKey(), userPin);
        persistDeviceId();
    }

    public synchronized String getLoginVirtualRealPassword() {return loginVirtualRealPassword;}

    public synchronized void setNotifyUser(final String notifyUser) {
        final String currentValue = this.getNotifyUser();
        // A null value is ignored, and so is one equal to the cached value.
        if (notifyUser != null && !notifyUser.equals(currentValue)) {
            this.notifyUser = notifyUser;
            saveString("notifyUser", notifyUser);
        }
    }

    public synchronized boolean isLostPasswordUsed() {
        return getBoolean("lostPasswordUsed", false);
    }

    public synchronized String getNotifyUser() {
        return notifyUser;
    }

    public void setOtpErrorState(boolean otpErrorState) {
        // There is no cached copy; isOtpError reads the key from preferences on each call.
        saveBoolean("OTP_ERROR_STATE", otpErrorState);
    }

    // Stored values that UserManager reads and writes through this class.

    public synchronized boolean isLoggedIn() {
        // Read from preferences on every call, with false when the key is absent.
        return getBoolean("loginState", false);
    }

    public synchronized void setLoginState(boolean loggedIn) {
        saveBoolean("loginState", loggedIn);
    }

    public synchronized String getLoginType() {
        return getString("loginType", "");
    }

    public synchronized void setLoginType(String type) {
        saveString("loginType", type);
    }

    public synchronized int getLoginCount() {
        // Returns 0 when absent. setLoginCount and clearAccount are the only writers here.
        return getInt("loginCount", 0);
    }

    public synchronized void setLoginCount(int count) {
        saveInt("loginCount", count);
    }

    public synchronized int getIntValue() {
        return getInt("intValue", 0);
    }

    public synchronized void setIntValue(int value) {
        saveInt("intValue", value);
    }

    public synchronized boolean isFirstLogin() {
        return getBoolean("firstLogin", false);
    }

    public synchronized void setFirstLogin(boolean firstLogin) {
        saveBoolean("firstLogin", firstLogin);
    }

    public synchronized boolean isLoginLocked() {
        return getBoolean("loginLocked", false);
    }

    public synchronized void setLoginLocked(boolean locked) {
        saveBoolean("loginLocked", locked);
    }

    public synchronized String getDeviceReference() {
        return getString("deviceReference", "");
    }

    public synchronized void setDeviceReference(String reference) {
        saveString("deviceReference", reference);
    }

    public synchronized String getCountryCode() {
        return getString("countryCode", "");
    }

    public synchronized void setCountryCode(String code) {
        saveString("countryCode", code);
    }

    public synchronized int getSettingsVersion() {
        return getInt("settingsVersion", 0);
    }

    public synchronized void setSettingsVersion(int version) {
        saveInt("settingsVersion", version);
    }

    public synchronized void setSettingsKey(String key) {
        saveString("settingsKey", key);
    }

    public synchronized void setSettingsValue(String value) {
        saveString("settingsValue", value);
    }

    public synchronized void clearSettings() {
        // One editor and one apply, so all three settings keys are removed in a single commit.
        prefs.edit().remove("settingsKey").remove("settingsValue").remove("settingsVersion").apply();
    }

    public synchronized int getProductLimit(String productId) {
        // Returns the stored limit, or 3 when no limit has been saved.
        return getInt("productLimit", 3);
    }

    public synchronized void setProductLimit(int limit) {
        saveInt("productLimit", limit);
    }

    public synchronized boolean isTrialAvailable() {
        return getBoolean("trialAvailable", false);
    }

    public synchronized void setTrialAvailable(boolean available) {
        saveBoolean("trialAvailable", available);
    }

    public synchronized String getNickname() {
        return getString("nickname", "");
    }

    public synchronized void setNickname(String nickname) {
        saveString("nickname", nickname);
    }

    public synchronized boolean isPending() {
        return getBoolean("pending", false);
    }

    public synchronized void setPending(boolean pending) {
        saveBoolean("pending", pending);
    }

    public synchronized int getRetryCount() {
        return getInt("retryCount", 0);
    }

    public synchronized void setRetryCount(int count) {
        saveInt("retryCount", count);
    }

    public synchronized boolean isSubscribed() {
        return getBoolean("subscribed", false);
    }

    public synchronized boolean isPushEnabled() {
        return getBoolean("pushEnabled", false);
    }

    public synchronized boolean isAllowed() {
        return getBoolean("allowed", false);
    }

    public synchronized boolean isTokenSent() {
        return getBoolean("tokenSent", false);
    }

    public synchronized boolean isConsumerVerified() {
        return getBoolean("consumerVerified", false);
    }

    public synchronized boolean isLoginKeyword() {
        return getBoolean("loginKeyword", false);
    }

    public synchronized String getKeyword() {
        return getString("keyword", "");
    }

    public synchronized String getIdentifier() {
        return getString("identifier", "");
    }

    public synchronized void setVirtualFlag(boolean flag) {
        saveBoolean("virtualFlag", flag);
    }

    public synchronized void setSecret(String secret) {
        saveString("secret", secret);
    }

    public synchronized void setUserHash(String userHash) {
        saveString("userHash", userHash);
    }

    public synchronized void setAuthToken(String token) {
        saveString("authToken", token);
    }

    public synchronized void clearKeys() {
        // The three credential keys are removed in a single editor commit.
        prefs.edit().remove("secret").remove("userHash").remove("authToken").apply();
    }

    public synchronized void clearAccount() {
        // Removes the account keys together. Afterwards getLoginCount reads 0, and the string
        // getters read "".
        prefs.edit().remove("nickname").remove("countryCode").remove("deviceReference")
                .remove("loginType").remove("loginCount").apply();
    }

    public synchronized void clearUsername() {
        // The field is set to "" so that setPreviousLogin's equals check still works after
        // clearing.
        this.previousLogin = "";
        removeKey("previousLogin");
    }

    // App start
    /** Whether a PIN has been saved on this device. */
    public synchronized boolean hasPin() {
        // Derived from deviceId rather than from a stored flag, so it can differ from
        // isPinCreated.
        return deviceId != null && !deviceId.isEmpty();
    }

    /** Whether the settings offer changing the user; cleared while a change of user runs. */
    public synchronized void setChangeUserEnabled(boolean enabled) {
        // Write-only in this class: no method here reads changeUserEnabled back.
        saveBoolean("changeUserEnabled", enabled);
    }

    // Front page

    /** The progress value the front page showed last (0..100). */
    public synchronized int getProgress() {
        // Returns 0 when no progress has been saved. setProgress stores whatever it is given.
        return getInt("frontpage_progress", 0);
    }

    public synchronized void setProgress(int progress) {
        saveInt("frontpage_progress", progress);
    }

    /** Whether the user has seen the progress reach its stored value. */
    public synchronized void setProgressCompleted(boolean completed) {
        // Kept under its own key, separate from the progress value, and nothing in this class
        // reads it back.
        saveBoolean("frontpage_progress_completed", completed);
    }
}
