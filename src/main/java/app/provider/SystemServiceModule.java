/*
 * Looks up Android system services from the Application passed in and makes a Config, one method
 * per object. getSystemService returns Object, so each method casts to the matching manager class.
 * The methods keep no state and pass on whatever the platform returns, which can be null for a
 * service the device lacks. TrackerComponent hands this module, together with the application
 * provider, to a factory for each service.
 */
package app.provider;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import config.Config;

/**
 * The system services the tracker uses, and its settings.
 */
public final class SystemServiceModule {
    public final ActivityManager getActivityManager(Application application) {
        return (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public final ConnectivityManager getConnectivityManager(Application application) {
        return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public final LocationManager provideLocationManager(Application application) {
        return (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    public final NotificationManager provideNotificationManager(Application application) {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public final PackageManager getPackageManager(Application application) {
        // PackageManager comes from getPackageManager() rather than getSystemService, so no cast
        // is needed.
        return application.getPackageManager();
    }

    public final PowerManager getPowerManager(Application application) {
        return (PowerManager) application.getSystemService(Context.POWER_SERVICE);
    }

    public final SensorManager getSensorManager(Application application) {
        return (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
    }

    public final Config getConfig() {
        // Makes a new Config on every call, with no inputs. TrackerComponent reads one during
        // construction to give TransmissionModule its base address.
        return new Config();
    }
}
