/*
 * Finds which known CA certificate signed a given certificate. The constructor groups the CA
 * certificates by subject name. findByIssuer looks up the target's issuer name in that map, then
 * tries each candidate's public key until one verifies the signature.
 */
package tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/** A trust root index that keeps known CA certificates indexed by their subject. */
public final class BasicTrustRootIndex implements TrustRootIndex {
  /**
   * Maps each X500Principal subject to a LinkedHashSet of certificates, so lookups try candidates
   * in constructor order and a repeated certificate is stored once.
   */
  private final Map certificatesBySubject = new LinkedHashMap();

  public BasicTrustRootIndex(X509Certificate... caCerts) {
    for (X509Certificate caCert : caCerts) {
      X500Principal subject = caCert.getSubjectX500Principal();
      Set subjectCerts = (Set) certificatesBySubject.get(subject);
      if (subjectCerts == null) {
        subjectCerts = new LinkedHashSet(1);
        certificatesBySubject.put(subject, subjectCerts);
      }
      subjectCerts.add(caCert);
    }
  }

  @Override
  public X509Certificate findByIssuer(X509Certificate cert) {
    X500Principal issuer = cert.getIssuerX500Principal();
    Set subjectCerts = (Set) certificatesBySubject.get(issuer);
    if (subjectCerts == null) return null;

    for (X509Certificate caCert : (Set<X509Certificate>) subjectCerts) {
      PublicKey publicKey = caCert.getPublicKey();
      try {
        // Because every verify exception is caught, a subject-name match alone never returns a CA;
        // null comes back when no candidate's key verifies.
        cert.verify(publicKey);
        return caCert;
      } catch (Exception e) {
        // Not signed by this certificate; try the next one.
      }
    }

    return null;
  }

  @Override
  public boolean equals(Object other) {
    // Two indexes are equal when their subject-to-certificates maps are equal, and hashCode
    // follows the same map.
    return other == this
        || (other instanceof BasicTrustRootIndex
            && ((BasicTrustRootIndex) other).certificatesBySubject.equals(certificatesBySubject));
  }

  @Override
  public int hashCode() {
    return certificatesBySubject.hashCode();
  }
}
