package util;

import java.util.regex.Pattern;

/** Small helpers for the TLS code. */
public final class Util {
  private static final Pattern IPV4 =
      Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
  private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

  private Util() {
  }

  /** True if {@code host} is an IPv4 or IPv6 address literal rather than a host name. */
  public static boolean verifyAsIpAddress(String host) {
    return IPV4.matcher(host).matches() || IPV6.matcher(host).matches();
  }
}
