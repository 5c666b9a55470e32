/*
 * Builds the Android hooks the tracker hands to the system: broadcast PendingIntents that route
 * activity-transition and geofence events to their receivers, and the filter for battery-status
 * broadcasts. Both PendingIntents take their flags from pendingIntentFlags, so the BuildManager's
 * answer decides whether they are mutable.
 */
package app.provider;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;

import build.BuildManager;
import de.solvaren.tracker.internal.tracking.activity.ActivityTransitionReceiver;
import de.solvaren.tracker.internal.tracking.geofence.GeofenceScannerReceiver;
import kotlin.jvm.internal.Intrinsics;

public final class TrackingIntents {
    // FLAG_MUTABLE | FLAG_UPDATE_CURRENT where the flag exists (Play services fills these intents
    // in), otherwise FLAG_UPDATE_CURRENT only.
    private final int pendingIntentFlags(BuildManager buildManager) {
        return buildManager.supportsImmutablePendingIntents() ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    
    public final PendingIntent createActivityTransitionIntent(Application application, BuildManager buildManager) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(buildManager, "buildManager");
        // The explicit receiver class plus the action identify this PendingIntent; intents that
        // differ only in extras would map to the same one.
        Intent intent = new Intent(application, ActivityTransitionReceiver.class);
        intent.setAction("de.solvaren.tracker.action.ACTIVITY_TRANSITION");
        // Request code 0 is shared with the geofence intent, which still yields a distinct
        // PendingIntent because the target class and action differ. With FLAG_UPDATE_CURRENT, a
        // later call for an equal intent returns the existing PendingIntent with its extras
        // replaced.
        PendingIntent broadcast = PendingIntent.getBroadcast(application, 0, intent, pendingIntentFlags(buildManager));
        Intrinsics.checkNotNullExpressionValue(broadcast, "PendingIntent.getBroadca…tent, pendingIntentFlags)");
        return broadcast;
    }

    
    public final IntentFilter createBatteryFilter() {
        // The filter matches the sticky battery-status broadcast, so registering with it returns
        // the latest battery state at once.
        return new IntentFilter("android.intent.action.BATTERY_CHANGED");
    }

    
    public final PendingIntent createGeofenceIntent(Application application, BuildManager buildManager) {
        Intrinsics.checkNotNullParameter(application, "application");
        Intrinsics.checkNotNullParameter(buildManager, "buildManager");
        Intent intent = new Intent(application, GeofenceScannerReceiver.class);
        intent.setAction("de.solvaren.tracker.action.GEOFENCE_TRIGGERED");
        // Uses the same request code 0 and flags as the activity-transition intent; the different
        // receiver and action keep the two PendingIntents apart.
        PendingIntent broadcast = PendingIntent.getBroadcast(application, 0, intent, pendingIntentFlags(buildManager));
        Intrinsics.checkNotNullExpressionValue(broadcast, "PendingIntent.getBroadca…tent, pendingIntentFlags)");
        return broadcast;
    }
}
