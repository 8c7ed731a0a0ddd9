// Plain stand-in of Minecraft 1.20.1's ConfirmLinkScreen for this project's host (no rendering engine), not Minecraft itself:
// shows the link with a Yes and a No button and calls back with the answer; it opens nothing itself.
package net.minecraft;

/**
 * The game's ConfirmLinkScreen builds on its yes/no confirm screen with real button widgets and
 * adds a third button that copies the link to the clipboard; this stub has no copy button.
 */
public class class_407 extends class_437 {
    /** The answer callback (a boolean consumer in the game). */
    @FunctionalInterface
    public interface Callback {
        void accept(boolean confirmed);
    }

    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;

    private final Callback callback;
    private final String link;
    private final boolean trusted;

    public class_407(Callback callback, String link, boolean trusted) {
        // The game takes this title and the warning below from translation keys; here both are
        // fixed English strings.
        super(class_2561.method_43470("Do you want to open the following website?"));
        this.callback = callback;
        this.link = link;
        this.trusted = trusted;
    }

    private int buttonY() {
        return field_22790 / 2 + 30;
    }

    private int yesX() {
        return field_22789 / 2 - BUTTON_WIDTH - 5;
    }

    private int noX() {
        return field_22789 / 2 + 5;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context);
        int center = field_22789 / 2;
        int y = field_22790 / 2 - 50;
        context.method_27534(field_22793, field_22785, center, y, 0xFFFFFF);
        String shown = link;
        int max = field_22789 - 20;
        if (field_22793.method_1727(shown) > max) {
            shown = field_22793.method_27523(shown, max - field_22793.method_1727("...")) + "...";
        }
        context.method_27534(field_22793, class_2561.method_43470(shown), center, y + 20, 0xFFFF55);
        if (!trusted) {
            context.method_27534(field_22793, class_2561.method_43470("Never open links from people that you don't trust!"),
                    center, y + 40, 0xFF5555);
        }
        button(context, mouseX, mouseY, yesX(), "Yes");
        button(context, mouseX, mouseY, noX(), "No");
    }

    private void button(class_332 context, int mouseX, int mouseY, int x, String label) {
        int y = buttonY();
        boolean hovered = inside(mouseX, mouseY, x, y);
        context.method_25294(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? 0xFFFFFFFF : 0xFF000000);
        context.method_25294(x + 1, y + 1, x + BUTTON_WIDTH - 1, y + BUTTON_HEIGHT - 1, hovered ? 0xFF7080B0 : 0xFF6F6F6F);
        context.method_27534(field_22793, class_2561.method_43470(label), x + BUTTON_WIDTH / 2, y + (BUTTON_HEIGHT - 8) / 2, 0xFFFFFF);
    }

    private boolean inside(double mouseX, double mouseY, int x, int y) {
        return mouseX >= x && mouseX < x + BUTTON_WIDTH && mouseY >= y && mouseY < y + BUTTON_HEIGHT;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && inside(mouseX, mouseY, yesX(), buttonY())) {
            callback.accept(true);
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, noX(), buttonY())) {
            callback.accept(false);
            return true;
        }
        return false;
    }
}
