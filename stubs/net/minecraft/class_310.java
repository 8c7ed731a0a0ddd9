// Plain stand-in of Minecraft 1.20.1's MinecraftClient for this project's host (no rendering engine), not Minecraft itself:
// one per player that joined with the client mod (standin.ClientSide). It has a screen, an 854x480
// window at GUI scale 2 (a 427x240 GUI) unless the scale is changed, and a task queue standing in
// for the client thread.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.ArrayDeque;

public class class_310 {
    public static final int WINDOW_WIDTH = 854;
    public static final int WINDOW_HEIGHT = 480;
    public static final int GUI_SCALE = 2;

    /** The client whose code is running now, or null. */
    private static class_310 current;

    private final class_3222 player;
    private final class_634 networkHandler = new class_634();
    private final class_327 textRenderer = new class_327();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private int depth;
    private boolean draining;
    private class_437 screen;
    private int guiScale = GUI_SCALE;
    private double mouseX = -1;
    private double mouseY = -1;

    public class_310(class_3222 player) {
        this.player = player;
    }

    /** The client whose code is running now (receivers, queued tasks, clicks), or null. */
    public static class_310 current() {
        return current;
    }

    /** The server-side player this client is playing as. */
    public class_3222 player() {
        return player;
    }

    public class_634 networkHandler() {
        return networkHandler;
    }

    /** The open screen, or null. */
    public class_437 currentScreen() {
        return screen;
    }

    /** Moves the cursor (GUI coordinates); screens draw their hover state from it. */
    public void moveMouse(double x, double y) {
        this.mouseX = x;
        this.mouseY = y;
    }

    /** Replaces the open screen (null closes it); a new screen is sized to the GUI, initialised and drawn. */
    public void method_1507(class_437 next) {
        class_437 previous = this.screen;
        this.screen = next;
        if (next != null) {
            next.field_22787 = this;
            next.field_22793 = textRenderer;
            // The scaled size rounds down here, and setGuiScale does the same. Minecraft rounds it
            // up, so at GUI scale 3 the GUI is 284 wide here and 285 in the game.
            next.field_22789 = WINDOW_WIDTH / guiScale;
            next.field_22790 = WINDOW_HEIGHT / guiScale;
            next.method_25426();
        }
        standin.ClientSide.screenChanged(this, previous, next);
    }

    public int guiScale() {
        return guiScale;
    }

    /** The player's GUI scale option: the open screen is sized to the new GUI and initialised again. */
    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
        if (screen != null) {
            screen.field_22789 = WINDOW_WIDTH / guiScale;
            screen.field_22790 = WINDOW_HEIGHT / guiScale;
            run(screen::method_25426);
        }
    }

    /** Queues the task for the client thread: it runs once the client code running now returns. */
    public void execute(Runnable task) {
        tasks.add(task);
        if (depth == 0) {
            run(() -> { });
        }
    }

    /**
     * Runs code as this client, on its (stand-in) thread: this becomes the current client, and tasks
     * queued with execute run after the outermost such code returns.
     */
    public void run(Runnable task) {
        class_310 previous = current;
        current = this;
        depth++;
        try {
            task.run();
        } finally {
            depth--;
            current = previous;
        }
        if (depth == 0 && !draining) {
            draining = true;
            try {
                Runnable next;
                while ((next = tasks.poll()) != null) {
                    run(next);
                }
            } finally {
                draining = false;
            }
        }
    }

    /** Draws the open screen over a stand-in world into an 854x480 image. */
    public BufferedImage render() {
        BufferedImage image = new BufferedImage(WINDOW_WIDTH, WINDOW_HEIGHT, BufferedImage.TYPE_INT_RGB);
        class_332 context = new class_332(image, guiScale);
        int gw = WINDOW_WIDTH / guiScale;
        int gh = WINDOW_HEIGHT / guiScale;
        // the world behind the screen: sky and ground
        for (int y = 0; y < gh * 2 / 3; y++) {
            int t = y * 255 / (gh * 2 / 3);
            int r = 0x78 + (0xC0 - 0x78) * t / 255;
            int g = 0xA7 + (0xD8 - 0xA7) * t / 255;
            context.method_25294(0, y, gw, y + 1, 0xFF000000 | r << 16 | g << 8 | 0xFF);
        }
        context.method_25294(0, gh * 2 / 3, gw, gh * 2 / 3 + 4, 0xFF5D9B3A);
        context.method_25294(0, gh * 2 / 3 + 4, gw, gh, 0xFF7A5535);
        if (screen != null) {
            screen.method_25394(context, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0.0F);
            if (!context.method_51448().isEmpty()) {
                throw new IllegalStateException(screen.getClass().getSimpleName() + " left the matrix stack pushed after render");
            }
        }
        return image;
    }
}
