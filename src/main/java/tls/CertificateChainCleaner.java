package tls;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import platform.Platform;

/**
 * A certificate chain cleaner knows how to order certificates from leaf to root, and how to
 * remove unwanted certificates from the chain.
 */
public abstract class CertificateChainCleaner {
  /**
   * The concrete cleaner for this trust manager is chosen by Platform.get().
   */
  public static CertificateChainCleaner fromTrustManager(X509TrustManager trustManager) {
    return Platform.get().buildCertificateChainCleaner(trustManager);
  }

  /**
   * Returns an ordered list of certificates starting from {@code chain}'s leaf and ending at a
   * trusted certificate.
   *
   * @throws SSLPeerUnverifiedException if the certificates could not be ordered into a chain
   *     or the certificates are otherwise untrusted.
   */
  public abstract List clean(List chain, String hostname) throws SSLPeerUnverifiedException;
}
