// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** A schematic file format. */
public interface ClipboardFormat {
    String getName();

    /** Whether the file is of this format (checked by reading it). */
    boolean isFormat(File file);

    ClipboardReader getReader(InputStream inputStream) throws IOException;
}
