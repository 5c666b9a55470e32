package util;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a travel card's number from the card itself, for cards whose number is not their UID: a
 * DESFire card (IsoDep) keeps it in file 0 of its first application, as BCD digits. The commands
 * are DESFire native commands wrapped in ISO 7816-4 APDUs (CLA 0x90, answer status 91 00).
 */
public class TravelCardParser {
    private static final int GET_APPLICATION_IDS = 0x6A;
    private static final int SELECT_APPLICATION = 0x5A;
    private static final int READ_DATA = 0xBD;

    private final Tag tag;

    public TravelCardParser(Tag tag) {
        this.tag = tag;
    }

    /** The card number, "" when the card cannot be read. */
    public String parse() {
        IsoDep card = tag != null ? IsoDep.get(tag) : null;
        if (card == null) {
            return "";
        }
        try {
            card.connect();
            byte[] applications = command(card, GET_APPLICATION_IDS, new byte[0]);
            if (applications.length < 3) {
                return "";
            }
            command(card, SELECT_APPLICATION, Arrays.copyOf(applications, 3));
            // file 0, offset 0, length 0 = the whole file
            byte[] data = command(card, READ_DATA, new byte[7]);
            StringBuilder number = new StringBuilder();
            for (byte b : data) {
                number.append(String.format("%02X", b));
            }
            return number.toString();
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            try {
                card.close();
            } catch (IOException | RuntimeException ignored) {
                // already closed or never connected
            }
        }
    }

    private static byte[] command(IsoDep card, int code, byte[] data) throws IOException {
        // 90 code 00 00 Lc data 00, or 90 code 00 00 00 without data
        byte[] apdu = new byte[data.length > 0 ? data.length + 6 : 5];
        apdu[0] = (byte) 0x90;
        apdu[1] = (byte) code;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        byte[] reply = card.transceive(apdu);
        int n = reply.length;
        if (n < 2 || reply[n - 2] != (byte) 0x91 || reply[n - 1] != 0) {
            throw new IOException("Card refused command " + code);
        }
        return Arrays.copyOf(reply, n - 2);
    }
}
