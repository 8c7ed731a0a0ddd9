// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// Item and its Settings.
package net.minecraft;

import net.kyori.adventure.nbt.CompoundBinaryTag;

public class class_1792 {
    public class_1792(class_1793 settings) {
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

    /** Stack size and durability play no part here. */
    public static class class_1793 {
        public class_1793 method_7895(int maxDamage) {
            return this;
        }

        public class_1793 method_7889(int maxCount) {
            return this;
        }
    }
}
