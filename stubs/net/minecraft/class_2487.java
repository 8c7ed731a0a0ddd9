// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// NbtCompound, over an adventure-nbt compound.
package net.minecraft;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;

public class class_2487 {
    private final CompoundBinaryTag tag;

    public class_2487(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    public int method_10550(String key) {
        BinaryTag value = tag.get(key);
        return value instanceof NumberBinaryTag number ? number.intValue() : 0;
    }

    public CompoundBinaryTag tag() {
        return tag;
    }

    @Override
    public String toString() {
        return standin.Snbt.write(tag);
    }
}
