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
    private static void runMainFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void firesOnceAfterTheDelayAndNotAfterCancel() throws Exception {
        CountdownTimer timer = new CountdownTimer(new ContextProvider());
        AtomicInteger fired = new AtomicInteger();
        timer.start(30, fired::incrementAndGet);
        runMainFor(300);
        assertEquals(1, fired.get());
        assertFalse(timer.isRunning());

        AtomicInteger cancelled = new AtomicInteger();
        timer.start(30, cancelled::incrementAndGet);
        timer.cancel();
        runMainFor(200);
        assertEquals(0, cancelled.get());
    }
}
