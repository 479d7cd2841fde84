/*
 * Encrypts a password for the partner login and reads the key from a system property on every
 * call, so a property set later still takes effect. The check for a missing or empty key comes
 * first, so its message names the property. Every error inside the encryption, a null password
 * included, is wrapped into the same IllegalStateException.
 */
package com.soldador.pod.api;

import android.util.Base64;

import com.soldador.support.pod.file.FilePodAES;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts a password for the partner login. The key is not part of the app: it comes from the
 * Java system property "soldador.partner_login_key".
 */
public class StorytelEncrypt {

    public static final String KEY_PROPERTY = "soldador.partner_login_key";

    /**
     * AES (FilePodAES: random IV in front of the AES-CBC ciphertext) of the UTF-8 password with the
     * set key, as Base64 without line breaks.
     *
     * @throws IllegalStateException when no key is set or the encryption fails.
     */
    public static String encryptPassword(final String pPassword) {
        final String key = System.getProperty(KEY_PROPERTY);
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("No partner login key set (system property " + KEY_PROPERTY + ")");
        }
        try {
            final byte[] encrypted = FilePodAES.encrypt(FilePodAES.createSecretKeySpec(key),
                    pPassword.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
