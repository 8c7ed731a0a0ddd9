// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// PlayerEntity.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1702 hungerManager = new class_1702();

    protected class_1657(class_3218 world, GameProfile profile) {
        super(class_1299.PLAYER, world, profile.getId());
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    /** Chat, or the action bar when overlay is set. */
    public abstract void method_7353(class_2561 message, boolean overlay);
}
