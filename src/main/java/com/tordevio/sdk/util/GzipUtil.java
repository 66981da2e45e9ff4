/*
 * Gzip-compresses a string's UTF-8 bytes into an in-memory byte array for request bodies, and
 * rethrows any checked I/O failure unchecked.
 */
package com.tordevio.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses request bodies sent with Content-Encoding gzip.
 */
public class GzipUtil {

    public static byte[] zip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An in-memory stream does not fail; the caller has no checked exception to handle.
            throw new UncheckedIOException(e);
        }
        // This read happens only after try-with-resources has closed the gzip stream, which writes
        // the gzip trailer; read earlier, the bytes would be incomplete.
        return bytes.toByteArray();
    }
}
