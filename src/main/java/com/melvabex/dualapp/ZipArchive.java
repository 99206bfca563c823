/*
 * Wraps java.util.zip.ZipFile so that lookups return this package's ZipEntryHeader and
 * ZipEntryInputStream types. It adds extracting one named entry: look up the name, create the
 * parent folders from the entry's path, then copy the entry's stream into a new file.
 */
package com.melvabex.dualapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip archive on disk: its entries by name, their content, and one entry written out to a folder.
 */
public class ZipArchive extends ZipFile {

    public ZipArchive(String path) throws IOException {
        super(path);
    }

    /** The entry with this name, or null when the archive has none. */
    @Override
    public ZipEntryHeader getEntry(String name) {
        ZipEntry entry = super.getEntry(name);
        return entry == null ? null : new ZipEntryHeader(entry);
    }

    public ZipEntryInputStream getInputStream(ZipEntryHeader entry) throws IOException {
        return new ZipEntryInputStream(super.getInputStream(entry));
    }

    /** Writes the entry to destDir/entry, making the folders its name holds. */
    public void extractEntry(String entry, String destDir) throws IOException {
        ZipEntryHeader header = getEntry(entry);
        if (header == null) {
            throw new FileNotFoundException(entry + " in " + getName());
        }
        File target = new File(destDir, entry);
        // An entry name such as lib/arm/a.so yields destDir/lib/arm/a.so, so lib/arm must exist
        // before the file is opened; mkdirs returns false when the folders already exist, and that
        // result is ignored.
        target.getParentFile().mkdirs();
        StreamCopier.copy(new FileOutputStream(target), getInputStream(header));
    }
}
