/*
 * Provides two-way text encoding with one fixed AES key, plus a SHA-256 hex digest. encrypt and
 * decrypt each build a new cipher through cipher(). decrypt falls back to its input so callers can
 * pass values that may or may not be encoded.
 */
package com.norremex.android.network;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's encoding of personal fields: AES with the shared key below, as Base64 text.
 * null and "" pass through unchanged.
 */
public class CryptoUtils {

    private static final String KEY = "norremex-api-key";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String text) {
        if (text == null || text.length() == 0) return text;
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Encryption failures surface as unchecked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** Returns the input as it is when it is not an encoded value. */
    public static String decrypt(String text) {
        if (text == null || text.length() == 0) return text;
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong block length or bad padding, returns the
            // input unchanged.
            return text;
        }
    }

    public static String sha256Hex(String text) {
        // Only null passes through; an empty string is hashed like any other.
        if (text == null) return null;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8))) {
                // The & 0xff turns a negative byte into 0-255, so -1 prints as ff; a 32-byte
                // digest gives 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 length must be 16, 24 or 32 bytes, or init throws.
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF8), "AES"));
        return cipher;
    }
}
