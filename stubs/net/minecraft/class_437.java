// Plain stand-in of Minecraft 1.20.1's Screen for this project's host (no rendering engine), not Minecraft itself:
// a GUI screen with its title, client, size and text renderer; class_310.method_1507 sets these and
// calls init. It has no widgets of its own.
package net.minecraft;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    protected void method_25426() {
    }

    /** The base screen has no widgets, so it draws nothing. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    public void method_25419() {
        if (field_22787 != null) {
            field_22787.method_1507(null);
        }
    }

    /** The in-game background: the world behind the screen dimmed. */
    public void method_25420(class_332 context) {
        // Always one flat fill. Minecraft draws a gradient, or dirt when no world is loaded.
        context.method_25294(0, 0, field_22789, field_22790, 0xC8101010);
    }

    public boolean method_25421() {
        return true;
    }
}
