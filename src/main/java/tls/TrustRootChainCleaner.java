package tls;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A chain cleaner that uses a trust root index.
 */
public final class TrustRootChainCleaner extends CertificateChainCleaner {
  /**
   * Equality and hash code of this cleaner come only from this index, so two cleaners over equal
   * indexes are equal.
   */
  private final TrustRootIndex trustRootIndex;

  public TrustRootChainCleaner(TrustRootIndex trustRootIndex) {
    this.trustRootIndex = trustRootIndex;
  }

  /**
   * True only when the issuer name matches the candidate's subject and the signature verifies with
   * the candidate's key. Any GeneralSecurityException counts as not signed.
   */
  private boolean signedBy(X509Certificate toVerify, X509Certificate signingCandidate) {
    // Verify each issuer name is the expected subject name
    if (!toVerify.getIssuerDN().equals(signingCandidate.getSubjectDN())) return false;
    // Verify the signature on the `toVerify` certificate
    try {
      toVerify.verify(signingCandidate.getPublicKey());
      return true;
    } catch (GeneralSecurityException ex) {
      return false;
    }
  }

  @Override
  public List clean(List chain, String hostname) throws SSLPeerUnverifiedException {
    // Works on a copy, so the caller's list is not changed. The first element is always taken as
    // the leaf. An empty chain makes removeFirst throw NoSuchElementException.
    Deque deque = new ArrayDeque(chain);
    List result = new ArrayList();
    result.add(deque.removeFirst());
    boolean foundTrustedCertificate = false;

    // Each pass adds at most one certificate, so the result holds at most ten certificates before
    // the too-long failure.
    for (int c = 0; c < 9; c++) {
      X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

      X509Certificate trustedCert = trustRootIndex.findByIssuer(toVerify);
      if (trustedCert != null) {
        // A leaf that is itself the trusted certificate is not added a second time.
        if (result.size() > 1 || !toVerify.equals(trustedCert)) {
          result.add(trustedCert);
        }

        // A trusted certificate that is not self-signed keeps the loop going, looking for its
        // issuer in the index or the chain.
        if (signedBy(trustedCert, trustedCert)) {
          return result; // We've reached a self-signed root. Chain complete.
        }
        foundTrustedCertificate = true;
        continue;
      }

      // Find a certificate in the chain that the highest untrusted certificate has signed.
      boolean foundIssuer = false;
      // Remaining chain certificates are tried in their given order, and the first signer wins. It
      // is removed so it cannot be used twice. Certificates that never match are left out of the
      // result.
      for (Iterator i = deque.iterator(); i.hasNext();) {
        X509Certificate signingCert = (X509Certificate) i.next();
        if (signedBy(toVerify, signingCert)) {
          i.remove();
          result.add(signingCert);
          foundIssuer = true;
          break;
        }
      }

      if (foundIssuer) continue;

      if (foundTrustedCertificate) {
        // We've reached the end of a chain that ends with an intermediate signed by an unknown
        // root.
        return result;
      }

      throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof TrustRootChainCleaner
        && ((TrustRootChainCleaner) other).trustRootIndex.equals(trustRootIndex);
  }

  @Override
  public int hashCode() {
    return trustRootIndex.hashCode();
  }
}
