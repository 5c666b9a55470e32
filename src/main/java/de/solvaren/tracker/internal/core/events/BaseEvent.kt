/*
 * Each batch event class returns one of these constants as its type; the names match their
 * @SerialName values, such as Waypoint.
 */
package de.solvaren.tracker.internal.core.events

/**
 * Holds the kinds of batch events.
 */
interface BaseEvent {
    enum class Type {
        Acceleration,
        AndroidActivityTransition,
        Battery,
        BatterySettings,
        Connectivity,
        Debug,
        GeofenceCreate,
        GeofenceTrigger,
        SDKSettings,
        ToggleStandby,
        ToggleTracking,
        Waypoint,
    }
}
