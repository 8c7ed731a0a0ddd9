// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.extent.clipboard.io;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Sponge schematic version 2 (.schem): gzip-compressed NBT. */
public final class SpongeSchematicFormat implements ClipboardFormat {
    public static final SpongeSchematicFormat INSTANCE = new SpongeSchematicFormat();

    private SpongeSchematicFormat() {
    }

    @Override
    public String getName() {
        return "sponge";
    }

    @Override
    public boolean isFormat(File file) {
        // WorldEdit's Sponge format tests the root's name and its Version tag, which this stub
        // ignores; here only .schem files with readable Width, Height, Length, Palette and
        // BlockData tags pass.
        if (!file.isFile() || !file.getName().toLowerCase(Locale.ROOT).endsWith(".schem")) return false;
        try (InputStream in = new FileInputStream(file)) {
            return hasRequiredTags(readRoot(in));
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public ClipboardReader getReader(InputStream inputStream) throws IOException {
        if (inputStream == null) throw new IOException("no input stream");
        return new SpongeSchematicReader(inputStream);
    }

    static CompoundBinaryTag readRoot(InputStream in) throws IOException {
        return BinaryTagIO.unlimitedReader().read(in, BinaryTagIO.Compression.GZIP);
    }

    static boolean hasRequiredTags(CompoundBinaryTag root) {
        return root.get("Width") instanceof NumberBinaryTag
                && root.get("Height") instanceof NumberBinaryTag
                && root.get("Length") instanceof NumberBinaryTag
                && root.get("Palette") instanceof CompoundBinaryTag
                && root.get("BlockData") instanceof ByteArrayBinaryTag;
    }
}
