/*
 * Confirmation dialog for a panel action that draws its own panel, message and two buttons, and
 * hit-tests clicks itself instead of using widget objects. method_25426 stores the panel rectangle
 * in the four panel fields, which method_25394 and method_25402 both read, so it has to run before
 * either of them. The action string picks the layout: "reset" and "end" get a message with a
 * warning strip, and any other value gets the start layout with mode and finalist rows. Cancel or
 * a close request returns to the parent screen, while confirm sends the action and clears the
 * screen.
 */
package br.com.melmevik.escadona.utils;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class EscadonaConfirmScreen extends class_437 {
    /**
     * ARGB colours with the alpha byte first. drawButton compares an accent against RED to pick a
     * red fill, so RED also acts as a marker.
     */
    private static final int OUTLINE = 0xFF08090B;
    private static final int PANEL_BG = 0xF20D1014;
    private static final int INNER_BG = 0xEE15181D;
    private static final int TEXT = 0xFFF4F4F4;
    private static final int MUTED = 0xFFA1A4A8;
    private static final int LUCKY = 0xFFFFC83D;
    private static final int LUCKY_BRIGHT = 0xFFFFDA63;
    private static final int RED = 0xFFFF5B5B;

    private final class_437 parent;
    private final String action;
    private final int teamCount;
    private final int finalists;
    /**
     * Panel rectangle written by method_25426. Until that runs these stay zero, and the panel
     * would be drawn from the top-left corner.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    public EscadonaConfirmScreen(class_437 parent, String action, int teamCount, int finalists) {
        super(class_2561.method_43471("escadona_utils.menu.confirm.title"));
        this.parent = parent;
        this.action = action;
        this.teamCount = teamCount;
        this.finalists = finalists;
    }

    @Override
    protected void method_25426() {
        // Width is clamped to 254..324 from the screen width minus 24, then capped at the screen
        // width minus 8, so a narrow screen overrides the 254 floor. Width 400 gives 324; width
        // 200 gives 254 and then 192.
        panelWidth = Math.min(324, Math.max(254, field_22789 - 24));
        panelWidth = Math.min(panelWidth, field_22789 - 8);
        // Height stays within 138..154 and has no cap from the screen size: a screen height of 100
        // still gives 138.
        panelHeight = Math.min(154, Math.max(138, field_22790 - 12));
        // Integer halving centres the panel; an odd leftover pixel goes to the right or bottom.
        panelLeft = (field_22789 - panelWidth) / 2;
        panelTop = (field_22790 - panelHeight) / 2;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first so the panel sits over it, and the super call at the end
        // draws inherited content on top.
        method_25420(graphics);
        int accent = actionAccent();

        // Layers, from the back: a 2 px outline, the panel fill, an inner fill inset by 3, a
        // header band down to panelTop+34, and a 3 px accent stripe on the header's left edge.
        graphics.method_25294(panelLeft - 2, panelTop - 2, panelLeft + panelWidth + 2, panelTop + panelHeight + 2, OUTLINE);
        graphics.method_25294(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL_BG);
        graphics.method_25294(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + panelHeight - 3, INNER_BG);
        graphics.method_25294(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + 34, 0xF0191C21);
        graphics.method_25294(panelLeft + 3, panelTop + 3, panelLeft + 6, panelTop + 34, accent);
        // The title is centred on the screen rather than the panel; the two match because the
        // panel itself is centred.
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, panelTop + 13, TEXT);

        if ("reset".equals(action)) {
            drawMessageBlock(graphics, class_2561.method_43471("escadona_utils.menu.confirm.reset.text"),
                    class_2561.method_43471("escadona_utils.menu.confirm.reset.warning"), RED);
        } else if ("end".equals(action)) {
            drawMessageBlock(graphics, class_2561.method_43471("escadona_utils.menu.confirm.end.text"),
                    class_2561.method_43471("escadona_utils.menu.confirm.end.warning"), LUCKY);
        } else {
            // In each start row the label sits 36 px in from the left, and the value is
            // right-aligned by subtracting its own width from the right edge minus 36.
            drawCenteredFittedString(graphics, class_2561.method_43471("escadona_utils.menu.confirm.start.text"),
                    field_22789 / 2, panelTop + 47, panelWidth - 40, TEXT);
            graphics.method_51439(field_22793, class_2561.method_43471("escadona_utils.menu.metric.mode"),
                    panelLeft + 36, panelTop + 68, MUTED, false);
            // modeKey clamps teamCount into 2..5, so an out-of-range count still resolves to an
            // existing key.
            class_2561 mode = class_2561.method_43471(EscadonaNetwork.modeKey(teamCount));
            graphics.method_51439(field_22793, mode, panelLeft + panelWidth - field_22793.method_27525(mode) - 36,
                    panelTop + 68, LUCKY_BRIGHT, false);
            graphics.method_51439(field_22793, class_2561.method_43471("escadona_utils.menu.metric.finalists"),
                    panelLeft + 36, panelTop + 87, MUTED, false);
            class_2561 finals = class_2561.method_43470(Integer.toString(finalists));
            graphics.method_51439(field_22793, finals, panelLeft + panelWidth - field_22793.method_27525(finals) - 36,
                    panelTop + 87, LUCKY_BRIGHT, false);
        }

        // method_25402 recomputes this geometry for hit-testing, so the two copies must stay
        // identical. With panelWidth 324, buttonWidth is (324-28-7)/2 = 144, and the confirm
        // button starts 151 px right of cancel.
        int buttonY = panelTop + panelHeight - 29;
        int gap = 7;
        int buttonWidth = (panelWidth - 28 - gap) / 2;
        int leftX = panelLeft + 14;
        int rightX = leftX + buttonWidth + gap;
        // 0xFF55585D is the cancel accent, and drawButton matches this exact value to choose a
        // grey fill.
        drawButton(graphics, mouseX, mouseY, leftX, buttonY, buttonWidth,
                class_2561.method_43471("escadona_utils.menu.confirm.cancel"), 0xFF55585D);
        // The confirm label follows the same reset/end/other split as the body, so an unrecognised
        // action shows the start label.
        drawButton(graphics, mouseX, mouseY, rightX, buttonY, buttonWidth,
                class_2561.method_43471("reset".equals(action)
                        ? "escadona_utils.menu.confirm.reset"
                        : "end".equals(action) ? "escadona_utils.menu.confirm.end"
                        : "escadona_utils.menu.confirm.start"), accent);

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Shared body for reset and end: a fitted line at +51, then the warning inside a tinted strip
     * with a 3 px accent bar. The warning's width limit (panelWidth-62) is narrower so that it
     * clears the bar.
     */
    private void drawMessageBlock(class_332 graphics, class_2561 line1, class_2561 line2, int accent) {
        drawCenteredFittedString(graphics, line1, field_22789 / 2, panelTop + 51, panelWidth - 40, TEXT);
        graphics.method_25294(panelLeft + 24, panelTop + 72, panelLeft + panelWidth - 24, panelTop + 96, 0xA014161A);
        graphics.method_25294(panelLeft + 24, panelTop + 72, panelLeft + 27, panelTop + 96, accent);
        drawCenteredFittedString(graphics, line2, field_22789 / 2, panelTop + 80, panelWidth - 62, accent);
    }

    private void drawButton(class_332 graphics, int mouseX, int mouseY, int x, int y, int width,
                            class_2561 label, int accent) {
        // Hover uses the same 21 px height as the drawn rectangle, so the highlight matches the
        // area that accepts clicks.
        boolean hovered = inside(mouseX, mouseY, x, y, width, 21);
        int border = hovered ? brighten(accent) : accent;
        // The fill is chosen by comparing the accent with the two known colours. Any other accent,
        // LUCKY included, gets the dark gold fill.
        int fill = accent == 0xFF55585D ? 0xFF282B2F : accent == RED ? 0xFF642828 : 0xFF3D3112;
        graphics.method_25294(x, y, x + width, y + 21, border);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + 20, 0xFF111317);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 19, fill);
        // One-pixel shade line near the bottom edge, 22 darker per channel than the fill.
        graphics.method_25294(x + 2, y + 17, x + width - 2, y + 18, darken(fill, 22));
        drawCenteredFittedString(graphics, label, x + width / 2, y + 6, width - 12, TEXT);
    }

    private void drawCenteredFittedString(class_332 graphics, class_2561 text, int centerX, int y,
                                          int maxWidth, int color) {
        class_2561 fitted = fitted(text, maxWidth);
        // Centring subtracts half of the fitted width, not the original width, so a truncated
        // label stays centred.
        graphics.method_51439(field_22793, fitted, centerX - field_22793.method_27525(fitted) / 2, y, color, false);
    }

    // Truncates the text with "..." so it fits within maxWidth pixels.
    private class_2561 fitted(class_2561 text, int maxWidth) {
        // No truncation happens when maxWidth is zero or negative, even if the text is wider than
        // that.
        if (maxWidth <= 0 || field_22793.method_27525(text) <= maxWidth) {
            return text;
        }

        String suffix = "...";
        // The suffix's width is reserved first. If the suffix alone is wider than maxWidth, usable
        // becomes 0 and little or nothing of the text remains before "...".
        int usable = Math.max(0, maxWidth - field_22793.method_1727(suffix));
        String shortened = field_22793.method_27523(text.getString(), usable);
        // The result is rebuilt from the plain string, so any styling on the original text is not
        // carried over.
        return class_2561.method_43470(shortened + suffix);
    }

    /**
     * Subtracts amount from each channel with a floor of 0 and forces alpha to 0xFF; for example,
     * 0xFF3D3112 darkened by 22 gives 0xFF271B00.
     */
    private static int darken(int color, int amount) {
        int r = Math.max(0, ((color >> 16) & 255) - amount);
        int g = Math.max(0, ((color >> 8) & 255) - amount);
        int b = Math.max(0, (color & 255) - amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; every other button goes straight to the inherited
        // handling.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }

        int buttonY = panelTop + panelHeight - 29;
        int gap = 7;
        int buttonWidth = (panelWidth - 28 - gap) / 2;
        int leftX = panelLeft + 14;
        int rightX = leftX + buttonWidth + gap;

        // Cancel is tested first and consumes the click by returning true.
        if (inside(mouseX, mouseY, leftX, buttonY, buttonWidth, 21)) {
            returnToParent();
            return true;
        }

        if (inside(mouseX, mouseY, rightX, buttonY, buttonWidth, 21)) {
            // The action is sent before closing, and method_1507(null) clears the screen instead
            // of going back to the parent.
            EscadonaUtilsClient.sendAction(action);
            if (field_22787 != null) {
                field_22787.method_1507(null);
            }
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    private void returnToParent() {
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * A close request leads back to the parent screen rather than clearing the screen.
     */
    @Override
    public void method_25419() {
        returnToParent();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private int actionAccent() {
        // Only reset gets red; end and start share LUCKY for the header stripe and the confirm
        // button.
        return "reset".equals(action) ? RED : LUCKY;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Half-open bounds: x and y are inside, while x+width and y+height are just outside.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Adds 24 per channel, capped at 255, with alpha forced opaque: 0xFF55585D becomes 0xFF6D7075.
     */
    private static int brighten(int color) {
        int r = Math.min(255, ((color >> 16) & 255) + 24);
        int g = Math.min(255, ((color >> 8) & 255) + 24);
        int b = Math.min(255, (color & 255) + 24);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
