package tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import util.Util;

/** A HostnameVerifier that checks the subject alternative names of the peer certificate. */
public final class OkHostnameVerifier implements HostnameVerifier {
  /**
   * Shared instance. The constructor is private and the class holds no state.
   */
  public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

  private OkHostnameVerifier() {
  }

  /**
   * IP address names come before DNS names in the result. In getSubjectAlternativeNames numbering,
   * type 7 is iPAddress and type 2 is dNSName.
   */
  public static List getSubjectAltNames(X509Certificate certificate) {
    List altIpaNames = getSubjectAltNamesOfType(certificate, 7);
    List altDnsNames = getSubjectAltNamesOfType(certificate, 2);
    List namesList = new ArrayList(altIpaNames.size() + altDnsNames.size());
    namesList.addAll(altIpaNames);
    namesList.addAll(altDnsNames);
    return namesList;
  }

  /**
   * Returns an empty list when there are no alternative names or the extension cannot be parsed,
   * so such a certificate matches no host. Short entries, null types and null names are skipped.
   */
  private static List getSubjectAltNamesOfType(X509Certificate certificate, int type) {
    List result = new ArrayList();
    try {
      Collection subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (Iterator iterator = subjectAltNames.iterator(); iterator.hasNext();) {
        List entry = (List) iterator.next();
        if (entry == null || entry.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) entry.get(0);
        if (altNameType == null || altNameType.intValue() != type) {

          continue;
        }
        String altName = (String) entry.get(1);
        if (altName != null) {
          result.add(altName);
        }
      }

      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  private boolean verifyDnsNames(String host, X509Certificate certificate) {
    // Locale.US keeps case folding independent of the device locale.
    host = host.toLowerCase(Locale.US);

    // Only DNS alternative names are checked. The subject common name is never used.
    for (Iterator iterator = getSubjectAltNamesOfType(certificate, 2).iterator(); iterator.hasNext();) {
      String pattern = (String) iterator.next();
      if (matchesPattern(host, pattern)) {
        return true;
      }
    }

    return false;
  }

  private boolean verifyIpAddresses(String ipAddress, X509Certificate certificate) {
    List subjectAltNames = getSubjectAltNamesOfType(certificate, 7);
    for (int i = 0, size = subjectAltNames.size(); i < size; ++i) {
      // Plain text comparison that ignores case, so the same address written two different ways
      // does not match.
      if (ipAddress.equalsIgnoreCase((String) subjectAltNames.get(i))) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true if {@code certificate} matches {@code host}, either as an IP address or as a
   * DNS name.
   */
  public boolean verifyCertificate(String host, X509Certificate certificate) {
    // Which list is searched depends only on Util.verifyAsIpAddress(host). An IP host is never
    // compared with DNS names.
    return Util.verifyAsIpAddress(host)
        ? verifyIpAddresses(host, certificate)
        : verifyDnsNames(host, certificate);
  }

  /**
   * Returns true if {@code hostName} matches the name or pattern {@code pattern}.
   *
   * @param hostName lower-case host name.
   * @param pattern domain name pattern from certificate. May be a wildcard pattern such as
   * {@code *.android.com}.
   */
  public boolean matchesPattern(String hostName, String pattern) {
    // Basic sanity checks
    if (hostName == null
        || hostName.length() == 0
        || hostName.startsWith(".")
        || hostName.endsWith("..")) {
      // Invalid domain name
      return false;
    }
    if ( pattern == null
        || pattern.length() == 0
        || pattern.startsWith(".")
        || pattern.endsWith("..")) {
      // Invalid pattern/domain name
      return false;
    }

    // Normalize hostName and pattern by turning them into absolute domain names if they are not
    // yet absolute.
    //   www.android.com  matches www.android.com
    //   www.android.com  matches www.android.com.
    //   www.android.com. matches www.android.com.
    //   www.android.com. matches www.android.com
    if (!pattern.endsWith(".")) {
      pattern = pattern + '.';
    }
    if (!hostName.endsWith(".")) {
      hostName = hostName + '.';
    }

    // hostName and pattern are now absolute (end with '.')

    // Wildcards (*) are only allowed in the left-most (least significant) label.
    pattern = pattern.toLowerCase(Locale.US);
    // The match is exact once both sides end in '.', so case must agree. The pattern is lowered
    // here; the host must arrive already lower-case.
    if (!pattern.contains("*")) {
      // Not a wildcard pattern -- hostName and pattern must match exactly.
      return hostName.equals(pattern);
    }

    // Wildcard pattern

    // WILDCARD PATTERN RULES:
    // 1. Asterisk (*) is only permitted in the left-most domain name label and must be the only
    //    character in that label (i.e., must match the whole left-most label). For example,
    //    *.example.com is permitted, while *a.example.com, a*.example.com, a*b.example.com, etc.
    //    are not.
    // 2. Asterisk (*) cannot match across domain name labels. For example, *.example.com matches
    //    test.example.com but does not match sub.test.example.com.
    // 3. Wildcard patterns for single-label domain names are not permitted.

    if (!pattern.startsWith("*.") || pattern.indexOf('*', 1) != -1) {
      // Asterisk (*) is only permitted in the left-most domain name label and must be the
      // only character in that label
      return false;
    }

    // Optimization: check whether hostName is too short to match the pattern. hostName must be at
    // least as long as the pattern because asterisk must match the whole left-most label and
    // hostName starts with a non-empty label. Thus, asterisk has to match one or more characters.
    if (hostName.length() < pattern.length()) {
      // hostName too short to match the pattern.
      return false;
    }

    // A bare "*" pattern becomes "*." after normalization and is rejected here.
    if ("*.".equals(pattern)) {
      // Wildcard pattern for single-label domain name -- not permitted.
      return false;
    }

    // hostName must end with the region of pattern following the asterisk
    String suffix = pattern.substring(1);
    // For "*.example.com." the suffix is ".example.com.". The host "test.example.com." ends with
    // it. The host "example.com." was already rejected as too short, 12 against 14.
    if (!hostName.endsWith(suffix)) {
      // hostName does not end with the suffix
      return false;
    }

    // Check that asterisk did not match across domain name labels.
    int suffixStartIndexInHostName = hostName.length() - suffix.length();
    // In "sub.test.example.com." the suffix starts at index 8 and a dot sits at index 3, so the
    // wildcard would span two labels. In "test.example.com." the part before the suffix, "test",
    // has no dot.
    if ((suffixStartIndexInHostName > 0)
        &&
        (hostName.lastIndexOf('.', suffixStartIndexInHostName - 1) != -1)) {
      // Asterisk matched across labels -- not permitted.
      return false;
    }

    // hostName matches pattern
    return true;
  }

  @Override
  public boolean verify(String host, SSLSession session) {
    // Only the first peer certificate, the peer's own, is checked. An SSLException, including
    // SSLPeerUnverifiedException for an unverified peer, gives false.
    try {
      Certificate[] certificates = session.getPeerCertificates();
      return verifyCertificate(host, (X509Certificate) certificates[0]);
    } catch (SSLException e) {
      return false;
    }
  }
}
