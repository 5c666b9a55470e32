/*
 * Builds the sensing objects. Play services clients for activity recognition, fused location and
 * geofencing are created from the Application, along with the acceleration and location
 * processors, the sensor tracker and the sample filter. The processors and the tracker use the
 * Stopwatch passed in and read their rates and window sizes from the SensorSettings.INSTANCE
 * singleton at call time, so objects built later reflect any change to those settings.
 */
package app.provider;

import android.app.Application;
import android.hardware.SensorManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import downsampling.EventDownsampling;
import filter.SampleFilter;
import kotlin.jvm.internal.Intrinsics;
import processing.AccelerationProcessor;
import processing.LocationProcessor;
import processor.EventProcessor;
import sensor.SensorTracker;
import settings.SensorSettings;
import timing.Stopwatch;

public final class SensingModule {
    public final ActivityRecognitionClient provideActivityRecognitionClient(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        // The Kotlin check fails fast if Play services returns null, rather than passing null into
        // the tracking code.
        ActivityRecognitionClient client = ActivityRecognition.getClient(application);
        Intrinsics.checkNotNullExpressionValue(client, "ActivityRecognition.getClient(application)");
        return client;
    }

    public final AccelerationProcessor provideAccelerationProcessor(Stopwatch timeController) {
        Intrinsics.checkNotNullParameter(timeController, "timeController");
        SensorSettings settings;
        // The acceleration sampling rate and window size come from the same SensorSettings
        // instance and are passed in that order after the Stopwatch.
        return new AccelerationProcessor(timeController, (settings = SensorSettings.INSTANCE).getAccelerationSamplingRate(), settings.getAccelerationWindowSize());
    }

    public final SampleFilter provideSampleFilter() {
        return new SampleFilter();
    }

    public final SensorTracker provideSensorTracker(SensorManager sensorManager, EventDownsampling eventDownsampling, EventProcessor eventProcessor, Stopwatch timeController) {
        Intrinsics.checkNotNullParameter(sensorManager, "sensorManager");
        Intrinsics.checkNotNullParameter(eventDownsampling, "eventDownsampling");
        Intrinsics.checkNotNullParameter(eventProcessor, "eventProcessor");
        Intrinsics.checkNotNullParameter(timeController, "timeController");
        SensorSettings settings = SensorSettings.INSTANCE;
        // Dividing by 1/interval is the same as multiplying, so rate = sensorRate ×
        // sensorInterval. For example, rate 50 and interval 2 give 50 / 0.5 = 100.0. The (int)
        // cast drops any fraction, so 12.5 becomes 12. An interval of 0 makes the divisor infinite
        // and the result 0.
        double rate = (double) settings.getSensorRate() / ((double) 1.0f / (double) settings.getSensorInterval());
        return new SensorTracker(sensorManager, eventDownsampling, eventProcessor, timeController, (int) rate);
    }

    public final FusedLocationProviderClient provideFusedLocationClient(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(application);
        Intrinsics.checkNotNullExpressionValue(fusedLocationProviderClient, "LocationServices.getFuse…oviderClient(application)");
        return fusedLocationProviderClient;
    }

    public final LocationProcessor provideLocationProcessor(Stopwatch timeController) {
        Intrinsics.checkNotNullParameter(timeController, "timeController");
        SensorSettings settings;
        // Follows the same pattern as the acceleration processor, using the location sampling rate
        // and window size.
        return new LocationProcessor(timeController, (settings = SensorSettings.INSTANCE).getLocationSamplingRate(), settings.getLocationWindowSize());
    }

    public final GeofencingClient provideGeofencingClient(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(application);
        Intrinsics.checkNotNullExpressionValue(geofencingClient, "LocationServices.getGeofencingClient(application)");
        return geofencingClient;
    }
}
