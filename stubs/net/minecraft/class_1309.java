// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// LivingEntity: health and the item being used.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    private float health = 20.0F;
    private class_1799 activeItem = class_1799.EMPTY;
    private int itemUseTimeLeft;

    public class_1309(class_1299 type, class_3218 world, UUID uuid) {
        super(type, world, uuid);
    }

    public class_1799 method_6030() {
        return activeItem;
    }

    public int method_6014() {
        return itemUseTimeLeft;
    }

    public boolean method_6115() {
        return activeItem != class_1799.EMPTY;
    }

    public void setActiveItem(class_1799 stack, int useTimeLeft) {
        this.activeItem = stack;
        this.itemUseTimeLeft = useTimeLeft;
    }

    public void stopUsingItem() {
        this.activeItem = class_1799.EMPTY;
        this.itemUseTimeLeft = 0;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(method_6063(), health));
    }

    public float health() {
        return health;
    }

    /**
     * Fixed here; Minecraft reads the max-health attribute.
     */
    public float method_6063() {
        return 20.0F;
    }
}
