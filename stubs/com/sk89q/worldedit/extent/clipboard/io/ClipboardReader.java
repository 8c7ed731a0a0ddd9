// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

import java.io.IOException;

/** Reads one clipboard from the stream it was opened on; close() closes that stream. */
public interface ClipboardReader extends AutoCloseable {
    Clipboard read() throws IOException;

    @Override
    void close() throws IOException;
}
