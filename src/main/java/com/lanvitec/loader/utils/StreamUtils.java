/*
 * Stream helpers: a close that ignores errors, draining a stream to its end, and a buffered copy
 * that a callback can stop, given the bytes copied so far and an estimated total.
 */
package com.lanvitec.loader.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    /**
     * Called before the first chunk and after each one; returning false asks the copy to stop.
     */
    public interface CopyLimitCheck {
        boolean check(int copiedBytes, int totalBytes);
    }

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    public static void drainAndClose(InputStream stream) {
        byte[] buffer = new byte[32768];
        try {
            while (stream.read(buffer, 0, buffer.length) != -1) ;
        } catch (IOException ignored) {
        } finally {
            closeQuietly(stream);
        }
    }

    public static boolean copyStream(InputStream inputStream, OutputStream outputStream, CopyLimitCheck check, int bufferSize) throws IOException {
        int estimatedLength = inputStream.available();
        // available() is only a hint, so 0 or less falls back to 500 KB as the total passed to the
        // callback.
        if (estimatedLength <= 0) estimatedLength = 500 * 1024;
        int total = 0;
        byte[] bytes = new byte[bufferSize];
        int count = 0;
        if (shouldStop(check, total, estimatedLength)) return false;
        while ((count = inputStream.read(bytes, 0, bufferSize)) != -1) {
            outputStream.write(bytes, 0, count);
            total += count;
            if (shouldStop(check, total, estimatedLength)) return false;
        }
        outputStream.flush();
        return true;
    }

    private static boolean shouldStop(CopyLimitCheck check, int total, int estimatedLength) {
        // A refusal is honoured only before 75% of the estimate has been copied; at 400 KB of a
        // 500 KB estimate (80%) the copy goes on regardless.
        return check != null && !check.check(total, estimatedLength) && total * 100 / estimatedLength < 75;
    }
}
