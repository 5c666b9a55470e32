/*
 * Exercises OkHostnameVerifier and CertificateChainCleaner from this package using TestCert
 * objects. The trusting helper builds a trust manager whose only part here is to report accepted
 * issuers. Its check methods accept any input, so each outcome depends only on the cleaner's own
 * chain walk and on TestCert's identity-based verify.
 */
package tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import org.junit.Test;

public class TlsTest {
  /**
   * Returns the same root objects it was given, which matters because TestCert.verify compares key
   * references.
   */
  private static X509TrustManager trusting(X509Certificate... roots) {
    return new X509TrustManager() {
      @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
      @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
      @Override public X509Certificate[] getAcceptedIssuers() { return roots; }
    };
  }

  @Test
  public void hostNamesAndAddressesAreVerifiedAgainstTheAltNames() throws Exception {
    // Two DNS names (type 2) and one IP address (type 7). The assertions show that a wildcard
    // covers exactly one label: a.example.com matches, while sub.a.example.com and the bare
    // example.com do not.
    TestCert cert = new TestCert("server", null, 2, "*.example.com", 2, "www.other.org", 7, "10.0.0.1");
    OkHostnameVerifier verifier = OkHostnameVerifier.INSTANCE;
    assertTrue(verifier.verifyCertificate("a.example.com", cert));
    // Host names are matched without regard to case.
    assertTrue(verifier.verifyCertificate("A.Example.COM", cert));
    assertTrue(verifier.verifyCertificate("www.other.org", cert));
    assertTrue(verifier.verifyCertificate("10.0.0.1", cert));
    assertFalse(verifier.verifyCertificate("sub.a.example.com", cert));
    assertFalse(verifier.verifyCertificate("example.com", cert));
    assertFalse(verifier.verifyCertificate("www.evil.org", cert));
    assertFalse(verifier.verifyCertificate("10.0.0.2", cert));
    assertFalse(verifier.verifyCertificate("::1", cert));
  }

  @Test
  public void chainIsCleanedToItsTrustRoot() throws Exception {
    // Builds the chain root, then intermediate, then leaf; stray is self-signed and related to
    // none of them.
    TestCert root = new TestCert("root", null);
    TestCert intermediate = new TestCert("intermediate", root);
    TestCert leaf = new TestCert("leaf", intermediate);
    TestCert stray = new TestCert("stray", null);
    CertificateChainCleaner cleaner = CertificateChainCleaner.fromTrustManager(trusting(root));
    // Traced result: stray is dropped, the order becomes leaf, intermediate, root, and the root is
    // added from the trust manager's issuers even though the input chain never contained it.
    assertEquals(Arrays.asList(leaf, intermediate, root),
        cleaner.clean(Arrays.asList(leaf, stray, intermediate), "leaf"));
  }

  @Test(expected = SSLPeerUnverifiedException.class)
  public void chainWithoutATrustedRootIsRefused() throws Exception {
    TestCert root = new TestCert("root", null);
    // The chain leaves out the leaf's signer, and the only trusted root is unrelated to it, so
    // nothing can verify the leaf and a refusal is expected.
    TestCert leaf = new TestCert("leaf", new TestCert("intermediate", root));
    List<X509Certificate> chain = Arrays.asList(leaf, root);
    CertificateChainCleaner.fromTrustManager(trusting(new TestCert("other root", null))).clean(chain, "leaf");
  }
}
