/*
 * Hashes text to a 32-character lowercase hex MD5 digest of its UTF-8 bytes, treating null text as
 * empty. hash and encode give exactly the same result as sign.
 */
package com.telralor.jiyou.chongnengbase;

import java.security.MessageDigest;

/**
 * Request signing: every form is a lowercase MD5 hex digest of the UTF-8 text.
 */
public class RequestSigner {

    public static String sign(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking maps each signed byte to 0..255, so every byte gives exactly two hex
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // On any failure this returns an empty string instead of throwing.
            return "";
        }
    }

    public static String hash(String text) {
        return sign(text);
    }

    public static String encode(String text) {
        return sign(text);
    }
}
