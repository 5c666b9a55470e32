/*
 * Supplies both time bases through one interface, so callers take whichever they need.
 */
package timing;

/**
 * Wall-clock time and the monotonic elapsed-realtime clock, both in ms.
 */
public interface Clock {
    long wallTimeMillis();

    long elapsedRealtimeMillis();
}
