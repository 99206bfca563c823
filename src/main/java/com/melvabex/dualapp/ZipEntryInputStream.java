/*
 * Passes every read straight through to the entry stream that ZipFile.getInputStream returned,
 * adding nothing of its own.
 */
package com.melvabex.dualapp;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The uncompressed content of one entry of a {@link ZipArchive}. */
public class ZipEntryInputStream extends FilterInputStream {

    public ZipEntryInputStream(InputStream in) {
        super(in);
    }
}
