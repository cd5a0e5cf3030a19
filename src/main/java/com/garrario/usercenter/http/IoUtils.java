/*
 * Stream helpers. io copies an input stream to an output stream in chunks, read gathers a whole
 * stream into a byte array through io, and getString decodes that array, using UTF-8 when no
 * encoding is given. None of these close the input stream; close is a separate helper that closes
 * streams quietly.
 */
package com.garrario.usercenter.http;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class IoUtils {

    /**
     * Closes each non-null argument and ignores any error, so one failing close does not stop the
     * others.
     */
    public static void close(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable c : closeables) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Throwable t) {
                        // ignored
                    }
                }
            }
        }
    }

    public static String getString(InputStream input) throws IOException {
        return getString(input, StandardCharsets.UTF_8.name());
    }

    public static String getString(InputStream input, String encoding) throws IOException {
        byte[] bytes = read(input);
        return new String(bytes, encoding);
    }

    public static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            io(input, bos);
            return bos.toByteArray();
        } finally {
            bos.close();
        }
    }

    public static long io(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n;
        // read returns -1 only at end of stream; a zero-length read writes nothing and the loop
        // continues. The count is the total number of bytes written; for example, 10000 bytes
        // might arrive as reads of 4096, 4096 and 1808.
        while ((n = input.read(buffer)) != -1) {
            if (n > 0) {
                output.write(buffer, 0, n);
                count += n;
            }
        }
        output.flush();
        return count;
    }


}
