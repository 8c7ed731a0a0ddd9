// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ItemStack: item, count and NBT.
package net.minecraft;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0, null);

    private final class_1792 item;
    private final int count;
    private final class_2487 nbt;

    public class_1799(class_1792 item, int count) {
        this(item, count, null);
    }

    public class_1799(class_1792 item, int count, CompoundBinaryTag nbt) {
        this.item = item;
        this.count = count;
        this.nbt = nbt == null || nbt.size() == 0 ? null : new class_2487(nbt);
    }

    public class_2487 method_7969() {
        return nbt;
    }

    public int method_7935() {
        return item == null ? 0 : item.getMaxUseTime(this);
    }

    public class_1792 item() {
        return item;
    }

    public int count() {
        return count;
    }

    /** A display.Name (JSON text) if the stack has one, else the item's own name for this stack. */
    public class_2561 displayName() {
        String custom = nbt == null ? "" : nbt.tag().getCompound("display").getString("Name");
        return custom.isEmpty() ? item.method_7864(this) : standin.TextJson.parse(custom);
    }
}
