package support;

/**
 * Provided by the tracker's graph; no caller uses a member of it (events.EventConverter encodes
 * the tracker's JSON).
 */
public final class JsonFactory {
}
