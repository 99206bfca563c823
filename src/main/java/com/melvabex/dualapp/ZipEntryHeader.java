/*
 * Gives ZipArchive a ZipEntry type of its own, copied from an entry it has looked up.
 */
package com.melvabex.dualapp;

import java.util.zip.ZipEntry;

/** One entry of a {@link ZipArchive}: its name, sizes and time. */
public class ZipEntryHeader extends ZipEntry {

    public ZipEntryHeader(ZipEntry entry) {
        super(entry);
    }
}
