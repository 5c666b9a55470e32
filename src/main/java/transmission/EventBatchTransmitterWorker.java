/*
 * WorkManager worker that takes the tracker's component from its shared instance and hands it to
 * transmitStoredEvents. That call blocks this worker thread until the flush finishes.
 */
package transmission;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.provider.TrackerComponent;
import de.solvaren.tracker.SolvaRen;

/**
 * Sends the stored events of the current user (scheduled by SolvaRen.start).
 */
public final class EventBatchTransmitterWorker extends Worker {
    public static final String NAME = "solvaren_event_batch_transmitter";
    public static final int VERSION = 1;

    public EventBatchTransmitterWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        TrackerComponent component = SolvaRen.getInstance().getComponent();
        // With no component the tracker is not set up, and nothing is sent.
        if (component != null) {
            TransmissionKt.transmitStoredEvents(component);
        }
        // Success is reported whether or not anything was sent, so WorkManager does not retry this
        // run.
        return Result.success();
    }
}
