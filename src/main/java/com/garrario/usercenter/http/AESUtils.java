/*
 * Wraps javax.crypto AES in CFB mode without padding, so the output has the same length as the
 * byte range passed in. Every encrypt and decrypt overload ends in createCipher plus a single
 * doFinal call. The two-part key overloads join k1 and k2 into one key string before delegating. A
 * new Cipher is built on every call, so calls share no state beyond the constant IV and mode.
 */
package com.garrario.usercenter.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    /**
     * Sixteen bytes, matching the AES block size that CFB requires; because the IV never changes,
     * the same key and plaintext always produce identical output.
     */
    private static final byte[] IV = new byte[]{
            '0', '1', '0', '2', '0', '3', '0', '4', '0', '5', '0', '6', '0', '7', '0', '8',
    };

    private static final String MODE = "AES/CFB/NoPadding";

    /**
     * Returns a random UUID with its hyphens removed, giving 32 hex characters.
     */
    public static String genSalt() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static byte[] encrypt(String value, String k1, String k2) throws Exception {
        byte[] textBytes = value.getBytes(StandardCharsets.UTF_8);
        return encrypt(textBytes, 0, textBytes.length, k1, k2);
    }

    public static byte[] encrypt(byte[] bytes, String k1, String k2) throws Exception {
        // Order matters: k1 + k2 and k2 + k1 hash to different AES keys, so data can only be
        // decrypted when the parts are passed in the same order used to encrypt it.
        return encrypt(bytes, 0, bytes.length, k1 + k2);
    }

    public static byte[] encrypt(byte[] bytes, int offset, int len, String k1, String k2) throws Exception {
        return encrypt(bytes, offset, len, k1 + k2);
    }

    public static byte[] encrypt(String value, String key) throws Exception {
        byte[] textBytes = value.getBytes(StandardCharsets.UTF_8);
        return encrypt(textBytes, 0, textBytes.length, key);
    }

    public static byte[] encrypt(byte[] bytes, String key) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(bytes, 0, bytes.length);
    }

    public static byte[] encrypt(byte[] bytes, int offset, int len, String key) throws Exception {
        Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(bytes, offset, len);
    }

    public static String decryptAsString(byte[] data, int offset, int len, String k1, String k2) throws Exception {
        return new String(decrypt(data, offset, len, k1, k2), "UTF-8");
    }

    public static byte[] decrypt(byte[] data, int offset, int len, String k1, String k2) throws Exception {
        return decrypt(data, offset, len, k1 + k2);
    }

    public static String decryptAsString(byte[] data, String key) throws Exception {
        return new String(decrypt(data, 0, data.length, key), StandardCharsets.UTF_8);
    }

    public static String decryptAsString(byte[] data, int offset, int len, String key) throws Exception {
        return new String(decrypt(data, offset, len, key), StandardCharsets.UTF_8);
    }

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data, 0, data.length);
    }

    public static byte[] decrypt(byte[] data, int offset, int len, String key) throws Exception {
        Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data, offset, len);
    }

    /**
     * The AES key is the MD5 digest of the key string's UTF-8 bytes, which is always 16 bytes, so
     * a key string of any length produces a 128-bit AES key. A null key throws
     * NullPointerException from getBytes.
     */
    private static Cipher createCipher(int mode, String key) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] keyBytes = md5.digest(key.getBytes("UTF-8"));
        IvParameterSpec iv = new IvParameterSpec(IV);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(mode, keySpec, iv);
        return cipher;
    }

}
