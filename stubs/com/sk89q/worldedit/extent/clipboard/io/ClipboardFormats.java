// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;
import java.util.List;

/** The known schematic formats: only the Sponge schematic, version 2. */
public final class ClipboardFormats {
    /**
     * Unlike WorldEdit, MCEdit schematics are not recognised.
     */
    private static final List<ClipboardFormat> FORMATS = List.of(SpongeSchematicFormat.INSTANCE);

    private ClipboardFormats() {
    }

    /** The format of the file, or null when it is not a schematic this replacement reads. */
    public static ClipboardFormat findByFile(File file) {
        if (file == null) return null;
        for (ClipboardFormat format : FORMATS) {
            if (format.isFormat(file)) return format;
        }
        return null;
    }
}
