/*
 * Accepts a three-axis sample only when no axis is NaN or infinite.
 */
package filter;

/**
 * Drops sensor samples that are not finite numbers.
 */
public final class SampleFilter {
    public boolean isValid(float x, float y, float z) {
        return Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z);
    }
}
