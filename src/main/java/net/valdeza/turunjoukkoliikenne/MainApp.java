/*
 * Application class that applies the locale wrapper to the base context, each created activity and
 * configuration changes. onCreate does its work in this order: if the SHOW_CHANGERS flag is on it
 * starts the Changers SDK, then it initializes and starts a SessionHelper, and last it registers
 * itself for activity lifecycle callbacks. Starting Changers first creates the notification
 * channel, then builds the tracking notification, then passes both into Changers.with.
 * startedActivityCount and changingConfigurations are shared by onActivityStarted and
 * onActivityStopped to tell when MainActivity becomes the first visible activity.
 */
package net.valdeza.turunjoukkoliikenne;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;

import com.zenrania.sdk.activity.WebActivity;
import com.zenrania.sdk.app.Changers;


import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.payiq.kilpilahti.R;

import settings.FeatureFlags;

import util.LocaleWrapper;

import session.SessionHelper;

public class MainApp extends Application implements Application.ActivityLifecycleCallbacks {
    private boolean changingConfigurations;
    private Changers changers;
    /**
     * Goes up in onActivityStarted and down in onActivityStopped. A value of 1 right after the
     * increment means no other activity was started.
     */
    private int startedActivityCount;

    public MainApp() {
        this.startedActivityCount = 0;
        this.changingConfigurations = false;
        this.changers = null;
    }

    private Notification createTrackingNotification() {
        // Tapping the notification opens WebActivity. Android 12 and later require a mutability
        // flag, and FLAG_UPDATE_CURRENT makes a repeated call with request code 0 update the
        // existing PendingIntent instead of adding a new one.
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, WebActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String string = getString(R.string.changers_tracking_notification);
        // This channel id must match the one registered in createNotificationChannel. On API 26
        // and later a notification posted to a channel that was never created is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "net.payiq.kilpilahti.notification_channel_persistent");
        // Priority -1 is PRIORITY_LOW. It applies below API 26, where channels do not exist.
        return builder.setContentIntent(activity).setContentText(string).setSmallIcon(R.drawable.logo_notification).setGroup("net.payiq.kilpilahti.TRACKING").setPriority(-1).setCategory("service").build();
    }

    private void createNotificationChannel() {
        // NotificationChannel exists only from API 26, so older devices skip channel creation.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        // Importance 1 is IMPORTANCE_MIN, the least intrusive level, which suits a persistent
        // tracking notice.
        NotificationChannel notificationChannel = new NotificationChannel("net.payiq.kilpilahti.notification_channel_persistent", getString(R.string.navigation_changers), 1);
        notificationChannel.setDescription(getString(R.string.navigation_changers));
        ((NotificationManager) getSystemService("notification")).createNotificationChannel(notificationChannel);
    }

    @Override // android.app.Application, android.content.ContextWrapper
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before it is attached, so the app's resources resolve with
        // the wrapped locale. MultiDex.install runs after super because it needs the attached
        // context.
        super.attachBaseContext(LocaleWrapper.wrap(base));
        MultiDex.install(this);
    }

    public Changers getChangers() {
        return this.changers;
    }

    public void startChangers() {
        createNotificationChannel();
        Notification notificationCreateTrackingNotification = createTrackingNotification();
        // The notification built above and the app name are passed along with literal strings.
        // Because the channel was created first, the notification has a valid channel.
        Changers.Settings settings = new Changers.Settings("", "", "", notificationCreateTrackingNotification, getString(R.string.app_name), "3.4.7", "");
        setChangers(Changers.with(this, settings, true));
    }

    public void setChangers(Changers changers) {
        this.changers = changers;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Applied to every activity at creation, so each screen uses the wrapped locale.
        LocaleWrapper.wrap(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    // Notifies the main screen when the app comes to the foreground, but not after a configuration change.
    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        Class<?> cls;
        int i = this.startedActivityCount + 1;
        this.startedActivityCount = i;
        // Trace: with the app in the background the count is 0. Starting MainActivity makes it 1,
        // and if changingConfigurations is false, onAppForegrounded is called. On rotation, the
        // stopped instance sets changingConfigurations to true and the count falls to 0. The
        // recreated start then reaches 1 but returns early. The return also happens for a second
        // activity (count 2) or for any class other than MainActivity.
        if (i != 1 || this.changingConfigurations || (cls = activity.getClass()) == null || !cls.equals(MainActivity.class)) {
            return;
        }
        ((MainActivity) activity).onAppForegrounded();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        // Only the most recently stopped activity's flag is kept, and the next onActivityStarted
        // reads it.
        this.changingConfigurations = activity.isChangingConfigurations();
        this.startedActivityCount--;
    }

    @Override // android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale wrapper is applied again because a configuration change can bring back the
        // system locale.
        LocaleWrapper.wrap(this);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        // When the flag is off, changers stays null and getChangers returns null.
        if (FeatureFlags.getInstance().isEnabled("SHOW_CHANGERS")) {
            startChangers();
        }
        SessionHelper sessionHelper = new SessionHelper();
        sessionHelper.initialize(this, getBaseContext());
        sessionHelper.start(getBaseContext());
        // Registered at the end of onCreate, so the counter starts at 0 before any activity
        // callback arrives.
        registerActivityLifecycleCallbacks(this);
    }
}
