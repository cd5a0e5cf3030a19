/*
 * Flips the lowest bit of each byte in place, so encoding and decoding are the same step: 0x41
 * becomes 0x40 and back again.
 */
package com.velnotra.sshare.utils;

public class DataHandleUtil {
    public static byte[] encodeData(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            int temp = data[i] ^ 1;
            data[i] = (byte) temp;
        }
        return data;
    }

    public static void decodeData(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            int temp = data[i] ^ 1;
            data[i] = (byte) temp;
        }

    }
}
