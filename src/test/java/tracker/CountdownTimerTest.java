/*
 * Checks CountdownTimer against real wall-clock time while the Robolectric main looper is pumped
 * by hand. runMain idles the looper every 5 ms until its counter becomes nonzero or its time
 * budget runs out, so a timer that posts to the main thread gets a chance to fire during the wait.
 */
package tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import context.ContextProvider;
import timer.CountdownTimer;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {
    /** Runs the main looper until done or ms have passed. */
    private static void runMain(long ms, AtomicInteger done) throws InterruptedException {
        // The deadline is computed once, when the loop starts.
        for (long end = System.currentTimeMillis() + ms; done.get() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void firesOnceAfterTheDelayAndNotAfterCancel() throws Exception {
        CountdownTimer timer = new CountdownTimer(new ContextProvider());
        AtomicInteger fired = new AtomicInteger();
        timer.start(30, fired::incrementAndGet);
        runMain(3_000, fired);
        // 100 ms more of pumping after the first fire, so a second fire would show up in the
        // count.
        runMain(100, new AtomicInteger());
        assertEquals(1, fired.get());
        assertFalse(timer.isRunning());

        AtomicInteger cancelled = new AtomicInteger();
        timer.start(30, cancelled::incrementAndGet);
        // Cancelled before any pumping, so the delayed work has had no chance to run.
        timer.cancel();
        // The counter stays zero, so this pumps for the full 200 ms.
        runMain(200, cancelled);
        assertEquals(0, cancelled.get());
    }
}
