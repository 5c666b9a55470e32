/*
 * Hands out one shared Platform instance, whose only job here is building a certificate chain
 * cleaner from a trust manager's accepted issuers.
 */
package platform;

import javax.net.ssl.X509TrustManager;

import tls.BasicTrustRootIndex;
import tls.CertificateChainCleaner;
import tls.TrustRootChainCleaner;

/** Access to platform-specific TLS features. */
public class Platform {
  private static final Platform PLATFORM = new Platform();

  public static Platform get() {
    return PLATFORM;
  }

  /** Cleans chains against the CA certificates that {@code trustManager} accepts as issuers. */
  public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
    // getAcceptedIssuers is called once for each cleaner built.
    return new TrustRootChainCleaner(new BasicTrustRootIndex(trustManager.getAcceptedIssuers()));
  }
}
