// Small working replacement of WorldEdit for Fabric, written for this project's stand-in host
// (stubs/); it is not WorldEdit itself and covers only what the mod calls.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.entity.BaseEntity;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BlockState;
import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagTypes;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a Sponge schematic v2. The clipboard's region is Offset .. Offset + size - 1, its origin
 * is that minimum corner minus Metadata.WEOffsetX/Y/Z (the corner itself without them), and its
 * entities sit at the corner plus their Pos.
 */
public class SpongeSchematicReader implements ClipboardReader {
    private final InputStream inputStream;

    public SpongeSchematicReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public Clipboard read() throws IOException {
        CompoundBinaryTag root = SpongeSchematicFormat.readRoot(inputStream);
        if (!SpongeSchematicFormat.hasRequiredTags(root)) {
            throw new IOException("not a Sponge schematic: Width, Height, Length, Palette or BlockData missing");
        }
        // This stub never reads Version or DataVersion. WorldEdit runs older palette and entity
        // data through the game's data fixer, but here states and entities are taken exactly as
        // written.
        int width = root.getShort("Width") & 0xFFFF;
        int height = root.getShort("Height") & 0xFFFF;
        int length = root.getShort("Length") & 0xFFFF;
        if (width == 0 || height == 0 || length == 0) throw new IOException("empty schematic size");

        int[] offset = root.getIntArray("Offset", new int[3]);
        if (offset.length != 3) throw new IOException("Offset must hold 3 ints");
        BlockVector3 min = BlockVector3.at(offset[0], offset[1], offset[2]);
        BlockVector3 max = min.add(width - 1, height - 1, length - 1);
        BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(min, max));

        CompoundBinaryTag metadata = root.getCompound("Metadata");
        if (metadata.get("WEOffsetX") != null || metadata.get("WEOffsetY") != null || metadata.get("WEOffsetZ") != null) {
            BlockVector3 weOffset = BlockVector3.at(metadata.getInt("WEOffsetX"), metadata.getInt("WEOffsetY"), metadata.getInt("WEOffsetZ"));
            clipboard.setOrigin(min.subtract(weOffset));
        } else {
            clipboard.setOrigin(min);
        }

        Map<Integer, BlockState> palette = readPalette(root.getCompound("Palette"));
        readBlocks(root.getByteArray("BlockData"), palette, clipboard, min, width, length, (long) width * height * length);
        // This stub skips the BlockEntities list, so container contents, sign text and other block
        // entity data, which WorldEdit attaches to the blocks it reads, are lost.
        for (BinaryTag tag : root.getList("Entities", BinaryTagTypes.COMPOUND)) {
            if (!(tag instanceof CompoundBinaryTag entityTag)) continue;
            BaseEntity entity = readEntity(entityTag, min);
            if (entity != null) clipboard.createEntity(entity);
        }
        return clipboard;
    }

    private static Map<Integer, BlockState> readPalette(CompoundBinaryTag paletteTag) throws IOException {
        Map<Integer, BlockState> palette = new HashMap<>();
        for (String key : paletteTag.keySet()) {
            if (!(paletteTag.get(key) instanceof NumberBinaryTag id)) throw new IOException("palette id of " + key + " is not a number");
            try {
                palette.put(id.intValue(), new BlockState(key));
            } catch (IllegalArgumentException e) {
                throw new IOException("bad palette entry '" + key + "'", e);
            }
        }
        return palette;
    }

    /** BlockData: one varint palette id per block, index x + z * Width + y * Width * Length. */
    private static void readBlocks(byte[] data, Map<Integer, BlockState> palette, BlockArrayClipboard clipboard,
                                   BlockVector3 min, int width, int length, long volume) throws IOException {
        long index = 0;
        int i = 0;
        while (i < data.length) {
            int value = 0;
            int shift = 0;
            while (true) {
                if (i >= data.length) throw new IOException("BlockData ends inside a varint");
                byte b = data[i++];
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) break;
                shift += 7;
                if (shift > 28) throw new IOException("BlockData varint too long");
            }
            if (index >= volume) throw new IOException("BlockData holds more blocks than Width*Height*Length");
            BlockState state = palette.get(value);
            if (state == null) throw new IOException("BlockData uses id " + value + " missing from the Palette");
            int x = (int) (index % width);
            int z = (int) ((index / width) % length);
            int y = (int) (index / ((long) width * length));
            clipboard.setBlock(min.add(x, y, z), state);
            index++;
        }
        if (index != volume) throw new IOException("BlockData holds " + index + " blocks, expected " + volume);
    }

    /** Entities without an Id or a 3-value Pos are skipped. */
    private static BaseEntity readEntity(CompoundBinaryTag tag, BlockVector3 min) {
        String id = tag.getString("Id", tag.getString("id"));
        ListBinaryTag pos = tag.getList("Pos");
        if (id.isBlank() || pos.size() != 3) return null;
        ListBinaryTag rotation = tag.getList("Rotation");
        float yaw = rotation.size() >= 1 ? rotation.getFloat(0) : 0.0F;
        float pitch = rotation.size() >= 2 ? rotation.getFloat(1) : 0.0F;
        List<String> tags = new ArrayList<>();
        for (BinaryTag t : tag.getList("Tags", BinaryTagTypes.STRING)) {
            String s = ((StringBinaryTag) t).value();
            if (!s.isEmpty()) tags.add(s);
        }
        return new BaseEntity(id,
                min.getBlockX() + pos.getDouble(0), min.getBlockY() + pos.getDouble(1), min.getBlockZ() + pos.getDouble(2),
                yaw, pitch, tags, BaseEntity.stripIdentity(tag));
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
