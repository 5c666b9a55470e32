package timing;

public final class Stopwatch {
    private final Clock clock;
    private long startTicks;
    private long startTime;

    public Stopwatch(Clock clock) {
        this.clock = clock;
        reset();
    }

    public final long readTicks() {
        return this.clock.elapsedRealtimeMillis();
    }

    // Maps a tick reading to a time, based on the readings taken at the last reset.
    public final synchronized long adjustedTime(long ticks) {
        // For example, with startTicks 100, startTime 5000 and ticks 250, the result is 5150.
        // Ticks and time must share a unit.
        return this.startTime + (ticks - this.startTicks);
    }

    public final long readTime() {
        return this.clock.wallTimeMillis();
    }

    public final synchronized void reset() {
        // Both readings are taken under the lock, so adjustedTime never sees one updated without
        // the other.
        this.startTicks = readTicks();
        this.startTime = readTime();
    }

    public final synchronized long elapsed() {
        return adjustedTime(readTicks());
    }
}
