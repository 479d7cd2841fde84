/*
 * Derives a 16-byte AES key from a password and encrypts or decrypts byte arrays with
 * AES/CBC/PKCS5Padding. encrypt places a fresh random 16-byte IV in front of each ciphertext, and
 * decrypt splits off that same prefix. Data can therefore only be read back with a key from the
 * same password.
 */
package com.soldador.support.pod.file;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FilePodAES {

    //------------------------------------------------------------------------------------------//

    private static final int IV_LENGTH = 16; // NOT bits but bytes
    private static final int KEY_LENGTH = 16; // NOT bits but bytes

    public static final String ALGORITHM = "AES";
    public static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * One shared SecureRandom supplies every IV.
     */
    private static SecureRandom sSecureRandom = new SecureRandom();

    //------------------------------------------------------------------------------------------//
    // Internal use
    //------------------------------------------------------------------------------------------//

    public static final String UTF_8 = "UTF-8";

    private static byte[] createInitializationVector(int byteCount) {
        byte[] byteArray = new byte[byteCount];
        sSecureRandom.nextBytes(byteArray);

        return byteArray;
    }

    /**
     * Copies the leading IV bytes; an input shorter than byteCount throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] getInitializationVector(int byteCount, byte[] encryptedBytes) {

        byte[] iv = new byte[byteCount];

        for (int i = 0; i < byteCount; i++) {
            iv[i] = encryptedBytes[i];
        }

        return iv;
    }

    public static final String SHA_256 = "SHA-256";

    /**
     * FilePod only calls this with a non-empty password, since doubling an empty string never
     * reaches the length.
     */
    private static byte[] getHashedKeyBytes(String passwordAES) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        // Repeat the password until it is at least KEY_LENGTH characters long
        while (passwordAES.length() < KEY_LENGTH) {
            // Example: "abc" doubles to 6, then 12, then 24 characters.
            passwordAES += passwordAES;
        }

        // Set
        int hashLoops = passwordAES.length();
        byte[] keyBytes = passwordAES.getBytes(StandardCharsets.UTF_8);

        // Hash
        MessageDigest hashDigest = MessageDigest.getInstance(SHA_256);
        for (int i = 0; i < hashLoops; i++) {
            keyBytes = hashDigest.digest(keyBytes);
        }

        // Trim
        byte[] finalKeyBytes = new byte[KEY_LENGTH];
        // Keeps the first 16 of the 32 SHA-256 bytes, giving an AES-128 key.
        for (int i = 0; i < KEY_LENGTH; i++) {
            finalKeyBytes[i] = keyBytes[i];
        }

        return finalKeyBytes;
    }

    private static byte[] combine(final byte[] byteArray1, final byte[] byteArray2) {
        byte[] byteArrayAll = new byte[byteArray1.length + byteArray2.length];
        System.arraycopy(byteArray1, 0, byteArrayAll, 0, byteArray1.length);
        System.arraycopy(byteArray2, 0, byteArrayAll, byteArray1.length, byteArray2.length);
        return byteArrayAll;
    }

    //------------------------------------------------------------------------------------------//
    // Public use
    //------------------------------------------------------------------------------------------//

    public static byte[] encrypt(final SecretKeySpec secretKeySpec, final byte[] data)
            throws IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

        // A new IV for each call, so encrypting the same data twice gives different output.
        byte[] iv = createInitializationVector(IV_LENGTH);

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

        byte[] result = cipher.doFinal(data);
        // Example: 20 plaintext bytes pad to 32 ciphertext bytes, which makes 48 bytes once the IV
        // is prepended.
        return combine(iv, result);
    }

    public static byte[] decrypt(final SecretKeySpec secretKeySpec, final byte[] encryptedBytes)
            throws IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

        byte[] iv = getInitializationVector(IV_LENGTH, encryptedBytes);

        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

        // Deciphers only the bytes after the IV prefix.
        return cipher.doFinal(encryptedBytes, IV_LENGTH, encryptedBytes.length - IV_LENGTH);
    }

    public static SecretKeySpec createSecretKeySpec(
            final String passwordAES)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The derivation is deterministic: the same password always gives the same key, so files
        // stay readable across restarts.
        return new SecretKeySpec(getHashedKeyBytes(passwordAES), ALGORITHM);
    }
}
