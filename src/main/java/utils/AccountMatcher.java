package utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored credentials with a key string (AES-GCM, key = SHA-256 of the string, random
 * IV, Base64 text) and checks stored ones against a key.
 */
public class AccountMatcher {
    private static final SecureRandom random = new SecureRandom();

    public String encrypt(String value, String key) {
        try {
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the plain value, or null when the text was not encrypted with this key
     */
    public String decrypt(String encrypted, String key) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            if (in.length <= 12) {
                return null;
            }
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(in, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return the stored value when it opens with the key, else ""
     */
    public String match(String encrypted, String key) {
        String plain = decrypt(encrypted, key);
        return plain != null ? plain : "";
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(hash, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
