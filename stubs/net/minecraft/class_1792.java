// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// Item and its Settings.
package net.minecraft;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class class_1792 {
    private final int maxCount;
    private final int maxDamage;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.maxDamage = settings.maxDamage;
    }

    /** item.<namespace>.<path> of its registry id. */
    public class_2561 method_7864(class_1799 stack) {
        class_2960 id = class_7923.field_41178.getId(this);
        return class_2561.method_43471(id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath());
    }

    /** Enchanted stacks glint. */
    public boolean method_7886(class_1799 stack) {
        CompoundBinaryTag nbt = stack.method_7969() == null ? null : stack.method_7969().tag();
        return nbt != null && nbt.getList("Enchantments").size() > 0;
    }

    public int getMaxUseTime(class_1799 stack) {
        return 0;
    }

    public int maxCount() {
        return maxCount;
    }

    public int maxDamage() {
        return maxDamage;
    }

    public static class class_1793 {
        private int maxCount = 64;
        private int maxDamage;

        public class_1793 method_7895(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxCount = 1;
            return this;
        }

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
