/*
 * Builds in-memory X.509 certificates for hostname and chain tests, with no real encoding and no
 * real signature. Each instance generates a fresh EC key pair and keeps only the public half. It
 * takes its issuer name and signer key from the signer it is given, so a chain is built root first
 * and then each child from its parent. Signature checking is reduced to an identity comparison of
 * key objects. Every member the tests do not use returns null, a constant or nothing.
 */
package tls;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/** A certificate holding only names, a key and its signer's key; "signed" means signer's key. */
final class TestCert extends X509Certificate {
  private final X500Principal subject;
  private final X500Principal issuer;
  private final PublicKey key;
  /**
   * The key that verify accepts; for a self-signed certificate it is this certificate's own key
   * object.
   */
  private final PublicKey signerKey;
  /**
   * Each entry is a two-element list holding an Integer type and a String name, the shape that
   * getSubjectAlternativeNames returns.
   */
  private final Collection<List<?>> altNames = new ArrayList<>();

  /** signer null means self-signed; altNames alternate type (2 DNS, 7 IP) and name. */
  TestCert(String subject, TestCert signer, Object... altNames) throws NoSuchAlgorithmException {
    this.subject = new X500Principal("CN=" + subject);
    // Only the public key is kept, because nothing here ever signs anything.
    this.key = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
    this.issuer = signer == null ? this.subject : signer.subject;
    this.signerKey = signer == null ? key : signer.key;
    // Arguments are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
    // last pair.
    for (int i = 0; i < altNames.length; i += 2) {
      this.altNames.add(Arrays.asList(altNames[i], altNames[i + 1]));
    }
  }

  /**
   * Returns the list itself, never null; it is empty when no alt names were given.
   */
  @Override public Collection<List<?>> getSubjectAlternativeNames() { return altNames; }
  @Override public X500Principal getSubjectX500Principal() { return subject; }
  @Override public X500Principal getIssuerX500Principal() { return issuer; }
  @Override public Principal getSubjectDN() { return subject; }
  @Override public Principal getIssuerDN() { return issuer; }
  @Override public PublicKey getPublicKey() { return key; }
  /**
   * Certificate's equals and hashCode compare these bytes. Since every TestCert has its own
   * freshly generated key, each one equals only itself, and the list assertions in TlsTest rely on
   * that.
   */
  @Override public byte[] getEncoded() { return key.getEncoded(); }
  /**
   * Compares references, not key contents. Only the exact PublicKey object copied from the signer
   * in the constructor passes.
   */
  @Override public void verify(PublicKey k) throws SignatureException {
    if (k != signerKey) throw new SignatureException("not signed by that key");
  }
  @Override public void verify(PublicKey k, String provider) throws SignatureException { verify(k); }
  @Override public String toString() { return subject.getName(); }
  /**
   * Validity checks always pass, so dates never affect a test.
   */
  @Override public void checkValidity() { }
  @Override public void checkValidity(Date date) { }
  @Override public int getVersion() { return 3; }
  @Override public BigInteger getSerialNumber() { return BigInteger.ONE; }
  @Override public Date getNotBefore() { return null; }
  @Override public Date getNotAfter() { return null; }
  @Override public byte[] getTBSCertificate() { return null; }
  @Override public byte[] getSignature() { return null; }
  @Override public String getSigAlgName() { return null; }
  @Override public String getSigAlgOID() { return null; }
  @Override public byte[] getSigAlgParams() { return null; }
  @Override public boolean[] getIssuerUniqueID() { return null; }
  @Override public boolean[] getSubjectUniqueID() { return null; }
  @Override public boolean[] getKeyUsage() { return null; }
  /**
   * -1 reports that the certificate is not a CA.
   */
  @Override public int getBasicConstraints() { return -1; }
  @Override public boolean hasUnsupportedCriticalExtension() { return false; }
  @Override public Set<String> getCriticalExtensionOIDs() { return null; }
  @Override public Set<String> getNonCriticalExtensionOIDs() { return null; }
  @Override public byte[] getExtensionValue(String oid) { return null; }
}
