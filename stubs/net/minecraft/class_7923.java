// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// Registries: the item registry with a few vanilla items for kits and tests.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>();

    static {
        // Only these items exist, unlike Minecraft's full item registry.
        class_2378.method_10230(field_41178, new class_2960("minecraft", "bow"),
                new class_1753(new class_1792.class_1793().method_7895(384)));
        class_2378.method_10230(field_41178, new class_2960("minecraft", "diamond_pickaxe"),
                new class_1810(class_1834.field_8930, 1, -2.8F, new class_1792.class_1793().method_7895(1561)));
        for (String path : new String[]{"arrow", "cooked_beef", "bread", "stone", "oak_planks", "torch",
                "iron_sword", "diamond_sword", "shield", "snowball", "ender_pearl"}) {
            class_2378.method_10230(field_41178, new class_2960("minecraft", path), new class_1792(new class_1792.class_1793()));
        }
    }

    private class_7923() {
    }
}
