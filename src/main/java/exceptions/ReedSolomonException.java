/*
 * Signals an uncorrectable code word; its constructor is private, so create() is the only factory
 * and the message is fixed.
 */
package exceptions;

/** Thrown when a received code word has more errors than its check symbols can correct. */
public final class ReedSolomonException extends Exception {

  private ReedSolomonException() {
    super("Reed-Solomon checksum failed");
  }

  public static ReedSolomonException create() {
    return new ReedSolomonException();
  }
}
