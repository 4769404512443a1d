/*
 * Reads an exact byte count from a stream, turning the -1 end-of-stream result into an
 * IOException.
 */
package com.android.linkboost.multi.socks;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    public static int checkEnd(int b) throws IOException {
        if (b < 0) {
            throw new IOException("End of stream");
        }
        return b;
    }

    public static byte[] read(InputStream is, int count) throws IOException {
        byte[] out = new byte[count];
        for (int i = 0; i < count; i++) {
            // A stream that ends early throws, and the bytes already read are lost.
            out[i] = (byte) checkEnd(is.read());
        }
        return out;
    }
}
