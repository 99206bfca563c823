/*
 * Copies one stream into another in 8 KB chunks until the input reports end of stream.
 */
package com.melvabex.dualapp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {

    /**
     * Copies everything and closes both streams.
     */
    public static void copy(OutputStream out, InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            in.close();
            out.close();
        }
    }
}
