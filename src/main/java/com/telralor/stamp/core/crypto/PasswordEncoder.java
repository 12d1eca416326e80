package com.telralor.stamp.core.crypto;

import com.telralor.jiyou.chongnengbase.RequestSigner;

/**
 * Passwords are sent as their MD5 hex digest.
 */
public class PasswordEncoder {

    /**
     * Used on the password login path before the value reaches LoginManager.
     */
    public static String encode(String password) {
        return RequestSigner.hash(password);
    }
}
