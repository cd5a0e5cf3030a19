/*
 * Converts data to a transport form and back: encrypt runs AES with the token, then gzip, then
 * Base64 without line breaks, and decrypt undoes these steps in reverse order. Each method catches
 * its own failures and returns its input unchanged, so the result looks the same whether or not
 * the conversion succeeded. The list versions apply the string versions element by element and
 * return an empty list for null input.
 */
package com.garrario.usercenter.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class EncryptUtils {

    public static List<String> decrypt(List<String> list, String token) {
        List<String> data = new ArrayList<>();
        if (list != null) {
            for (String s : list) {
                data.add(decrypt(s, token));
            }
        }
        return data;
    }

    public static String decrypt(String s, String token) {
        try {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            bytes = decrypt(bytes, token);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // ignored.
        }
        return s;
    }

    public static byte[] decrypt(byte[] bytes, String token) {
        try {
            // Input that is not valid Base64 or gzip data makes this return the original bytes, so
            // text that was never encrypted comes back as it was.
            byte[] data = Base64.decode(bytes, Base64.NO_WRAP);
            data = GzipUtils.decompress(data);
            return AESUtils.decrypt(data, 0, data.length, token);
        } catch (Exception e) {
        }
        return bytes;
    }

    public static List<String> encrypt(List<String> list, String token) {
        List<String> data = new ArrayList<>();
        if (list != null) {
            for (String s : list) {
                data.add(encrypt(s, token));
            }
        }
        return data;
    }

    public static String encrypt(String s, String token) {
        try {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            bytes = encrypt(bytes, token);
            // The Base64 output is ASCII, so reading it as UTF-8 loses nothing.
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // ignored.
        }
        return s;
    }

    public static byte[] encrypt(byte[] bytes, String token) {
        try {
            // encrypt
            bytes = AESUtils.encrypt(bytes, 0, bytes.length, token);
            // compress
            bytes = GzipUtils.compress(bytes);
            // encode base64
            bytes = Base64.encode(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return bytes;
    }


}
