package tls;

import java.security.cert.X509Certificate;

/** Finds the trusted CA certificate that issued a certificate. */
public interface TrustRootIndex {
  /** Returns the trusted certificate that signed {@code cert}, or null if none did. */
  X509Certificate findByIssuer(X509Certificate cert);
}
