/*
 * Stream helpers that loop until the request is met. readFully repeats read calls until len bytes
 * arrive or the stream ends, and returns the count. skip first relies on InputStream.skip and then
 * falls back to reading into a shared scratch buffer. Lombok's @SneakyThrows lets IOException
 * escape without being declared.
 */
package org.apache.commons.compress.a;

import java.io.InputStream;

import lombok.SneakyThrows;

public final class c_2 {
    /**
     * Scratch space for skip; whatever is read into it is discarded.
     */
    private static final byte[] SKIP_BUF = new byte[4096];

    public static int readFully(InputStream inputStream, byte[] b) {
        return readFully(inputStream, b, 0, b.length);
    }

    @SneakyThrows
    public static int readFully(InputStream inputStream, byte[] b, int off, int len) {
        // Rejects ranges outside b before any read; a len of 0 returns 0 without touching the
        // stream.
        if (len < 0 || off < 0 || len + off > b.length) {
            throw new IndexOutOfBoundsException();
        }
        int count = 0;
        while (count != len) {
            int readed = inputStream.read(b, off + count, len - count);
            if (readed == -1) {
                // At end of stream the partial count is returned, so a result below len signals
                // EOF.
                break;
            }
            count += readed;
        }
        return count;
    }

    @SneakyThrows
    public static long skip(InputStream inputStream, long n) {
        // A zero or negative n skips both loops and returns 0.
        long toSkip = n;
        while (toSkip > 0) {
            long skipped = inputStream.skip(toSkip);
            if (skipped == 0) {
                break;
            }
            toSkip -= skipped;
        }
        // Fall back to reading and discarding what skip() could not skip.
        while (toSkip > 0) {
            // The Math.min result never exceeds 4096, so the int cast cannot overflow.
            int read = readFully(inputStream, SKIP_BUF, 0, (int) Math.min(toSkip, 4096L));
            if (read < 1) {
                break;
            }
            toSkip -= (long) read;
        }
        // Returns the bytes actually consumed, which is less than n only if the stream ended.
        return n - toSkip;
    }
}
