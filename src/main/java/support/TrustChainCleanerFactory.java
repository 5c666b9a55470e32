package support;

/**
 * Provided by the tracker's graph; no caller uses a member of it (the upload client uses the
 * platform's certificate checks).
 */
public final class TrustChainCleanerFactory {
}
