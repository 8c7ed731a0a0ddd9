// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// EntityType, one shared instance per id so types compare with ==.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class class_1299 {
    private static final Map<String, class_1299> TYPES = new ConcurrentHashMap<>();
    private static final Set<String> TAMEABLE = Set.of("minecraft:wolf", "minecraft:cat", "minecraft:parrot");
    private static final Set<String> NOT_LIVING = Set.of("minecraft:text_display", "minecraft:item_display",
            "minecraft:block_display", "minecraft:item", "minecraft:arrow", "minecraft:marker", "minecraft:armor_stand");

    public static final class_1299 field_42456 = byId("minecraft:item_display");
    public static final class_1299 field_42457 = byId("minecraft:text_display");
    public static final class_1299 PLAYER = byId("minecraft:player");

    private final String id;

    private class_1299(String id) {
        this.id = id;
    }

    public static class_1299 byId(String id) {
        return TYPES.computeIfAbsent(new class_2960(id).toString(), class_1299::new);
    }

    public String id() {
        return id;
    }

    public boolean isTameable() {
        return TAMEABLE.contains(id);
    }

    public boolean isLiving() {
        return !NOT_LIVING.contains(id);
    }

    /** Width and height of the entity's box; displays have no size. */
    public double width() {
        // Every type with a size is 0.6 by 1.8 here, while Minecraft gives each type its own size.
        return id.endsWith("_display") || id.equals("minecraft:marker") ? 0.0D : 0.6D;
    }

    public double height() {
        return id.endsWith("_display") || id.equals("minecraft:marker") ? 0.0D : 1.8D;
    }

    @Override
    public String toString() {
        return id;
    }
}
