/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /** Copies the stream to its end through a buffer of the given size. */
    public static long transfer(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        for (int count; (count = in.read(buffer)) != -1; total += count) {
            out.write(buffer, 0, count);
        }
        return total;
    }
}
