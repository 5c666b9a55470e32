// Stand-in for the quickie QR scanner (io.github.g00fy2.quickie), which no registry serves here.
package io.github.g00fy2.quickie.content;

/** A scanned code. */
public class QRContent {
    private final String rawValue;

    /**
     * Holds only the raw text, whereas quickie's QRContent is sealed, with typed subclasses such
     * as Url and Wifi.
     */
    public QRContent(String rawValue) { this.rawValue = rawValue; }

    public String getRawValue() { return rawValue; }
}
