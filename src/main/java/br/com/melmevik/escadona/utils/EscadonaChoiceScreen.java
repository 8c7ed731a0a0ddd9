/*
 * Draws a centred panel that describes one selectable choice and lets the player confirm it or go
 * back. The panel shows the choice's name, description, an icon, rows for the player count, the
 * kit and the current selection, a status message, and two buttons. method_25426 computes the
 * panel geometry into fields that both the drawing code and the click handler read. The button
 * rectangles are worked out separately in method_25394 and method_25402, so the two copies must
 * stay identical. A confirm click is accepted only when matchState is 0 and this choice differs
 * from the current one. It passes choiceId to EscadonaUtilsClient.confirmChoice and then sets the
 * screen to null.
 */
package br.com.melmevik.escadona.utils;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class EscadonaChoiceScreen extends class_437 {
    /**
     * Colours are ARGB ints, with alpha in the top byte.
     */
    private static final int OUTLINE = 0xFF08090B;
    private static final int PANEL_BG = 0xF20D1014;
    private static final int INNER_BG = 0xEE15181D;
    private static final int TEXT = 0xFFF4F4F4;
    private static final int MUTED = 0xFFA1A4A8;
    private static final int LUCKY = 0xFFFFC83D;
    private static final int LUCKY_BRIGHT = 0xFFFFDA63;
    private static final int LUCKY_DARK = 0xFF6E5215;
    private static final int GREEN = 0xFF62D66D;
    private static final int ORANGE = 0xFFFFA83D;

    private final String choiceId;
    private final String nameKey;
    private final String descriptionKey;
    private final String kitKey;
    private final int accentColor;
    /**
     * Clamped to at least 0 in the constructor.
     */
    private final int playersInChoice;
    private final String currentChoiceId;
    private final String currentNameKey;
    private final int currentAccentColor;
    /**
     * Clamped to at least 0, so a negative state counts the same as 0, the only value that allows
     * choosing.
     */
    private final int matchState;

    /**
     * Set in method_25426 and zero before it runs; the drawing and hit-testing code both read
     * them.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    public EscadonaChoiceScreen(
            String choiceId,
            String nameKey,
            String descriptionKey,
            String kitKey,
            int accentColor,
            int playersInChoice,
            String currentChoiceId,
            String currentNameKey,
            int currentAccentColor,
            int matchState
    ) {
        super(class_2561.method_43471("escadona_utils.choice.title"));
        this.choiceId = choiceId;
        this.nameKey = nameKey;
        this.descriptionKey = descriptionKey;
        this.kitKey = kitKey;
        // Alpha is stripped here and forced to 0xFF when drawing, so any passed alpha is ignored,
        // e.g. 0x80123456 is stored as 0x123456 and drawn as 0xFF123456.
        this.accentColor = accentColor & 0x00FFFFFF;
        this.playersInChoice = Math.max(0, playersInChoice);
        // Null becomes "", so the later equals and isBlank checks on the current fields never see
        // null.
        this.currentChoiceId = currentChoiceId == null ? "" : currentChoiceId;
        this.currentNameKey = currentNameKey == null ? "" : currentNameKey;
        this.currentAccentColor = 0xFF000000 | (currentAccentColor & 0x00FFFFFF);
        this.matchState = Math.max(0, matchState);
    }

    @Override
    protected void method_25426() {
        // Width is clamped to 258..336, then to screen width minus 8. For a width of 400 this
        // gives 336 and a left edge of 32. For 200 the first clamp gives 258 and the second gives
        // 192, so the 4px side margin wins over the minimum.
        this.panelWidth = Math.min(336, Math.max(258, this.field_22789 - 24));
        this.panelWidth = Math.min(this.panelWidth, this.field_22789 - 8);
        // Height follows the same pattern: 178..204, but never more than screen height minus 8.
        this.panelHeight = Math.min(204, Math.max(178, this.field_22790 - 18));
        this.panelHeight = Math.min(this.panelHeight, this.field_22790 - 8);
        this.panelLeft = (this.field_22789 - this.panelWidth) / 2;
        this.panelTop = (this.field_22790 - this.panelHeight) / 2;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Fills paint over earlier ones, so the background goes first and the frame next.
        method_25420(graphics);
        final int accent = 0xFF000000 | this.accentColor;
        drawFrame(graphics, accent);

        class_2561 choiceName = class_2561.method_43471(this.nameKey);
        drawCenteredFittedString(graphics, choiceName, field_22789 / 2, panelTop + 13, panelWidth - 54, accent);
        drawCenteredFittedString(
                graphics,
                class_2561.method_43471(this.descriptionKey),
                field_22789 / 2,
                panelTop + 26,
                panelWidth - 42,
                MUTED
        );

        drawLuckyChoiceIcon(graphics, field_22789 / 2 - 19, panelTop + 42, 38, accent);

        // Info rows sit 17px apart, and the message starts 54px below the first row.
        int infoY = panelTop + 86;
        drawInfoRow(graphics, infoY, class_2561.method_43471("escadona_utils.choice.section.players"),
                class_2561.method_43470(Integer.toString(this.playersInChoice)), accent);
        drawInfoRow(graphics, infoY + 17, class_2561.method_43471("escadona_utils.choice.section.kit"),
                class_2561.method_43471(this.kitKey), TEXT);
        // With no current name, the row shows the "none" key in the muted colour instead of the
        // accent.
        class_2561 current = this.currentNameKey.isBlank()
                ? class_2561.method_43471("escadona_utils.choice.current.none")
                : class_2561.method_43471(this.currentNameKey);
        drawInfoRow(graphics, infoY + 34, class_2561.method_43471("escadona_utils.choice.section.current"), current,
                this.currentNameKey.isBlank() ? MUTED : this.currentAccentColor);

        int messageY = infoY + 54;
        // Checks run in priority order: already selected, then locked, then offer to switch, then
        // offer to choose. The first two tests are the same ones that disable the confirm button.
        if (this.choiceId.equals(this.currentChoiceId)) {
            drawMessage(graphics, messageY, GREEN,
                    class_2561.method_43471("escadona_utils.choice.already_selected.short"));
        } else if (this.matchState != 0) {
            drawMessage(graphics, messageY, ORANGE, class_2561.method_43471("escadona_utils.choice.locked"));
        } else if (!this.currentChoiceId.isBlank()) {
            drawMessage(graphics, messageY, accent, class_2561.method_43469(
                    "escadona_utils.choice.switch_question",
                    current
            ));
        } else {
            drawMessage(graphics, messageY, LUCKY_BRIGHT, class_2561.method_43471("escadona_utils.choice.choose_question"));
        }

        // Must match method_25402. With a panel width of 336 each button is (336-26-7)/2 = 151
        // wide, and the right one starts 171px from the panel's left edge.
        int buttonY = panelTop + panelHeight - 31;
        int gap = 7;
        int buttonWidth = (panelWidth - 26 - gap) / 2;
        int leftButtonX = panelLeft + 13;
        int rightButtonX = leftButtonX + buttonWidth + gap;
        drawButton(graphics, mouseX, mouseY, leftButtonX, buttonY, buttonWidth, 21,
                class_2561.method_43471("escadona_utils.choice.button.back"), 0xFF55585D, true);
        boolean alreadySelected = this.choiceId.equals(this.currentChoiceId);
        boolean canChoose = this.matchState == 0 && !alreadySelected;
        // The key picks choose or switch wording, and choiceName is passed as its argument.
        String confirmKey = this.currentChoiceId.isBlank() ? "escadona_utils.choice.button.choose" : "escadona_utils.choice.button.switch";
        class_2561 confirm = alreadySelected
                ? class_2561.method_43471("escadona_utils.choice.button.selected")
                : class_2561.method_43469(confirmKey, choiceName);
        drawButton(graphics, mouseX, mouseY, rightButtonX, buttonY, buttonWidth, 21,
                confirm, accent, canChoose);

        // The superclass draws last, so anything it renders lands on top of the panel.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    private void drawFrame(class_332 graphics, int accent) {
        // Layers: a 2px outline outside the panel, the panel body, an inner fill inset 3px, a
        // header band down to 35px, two 3px stripes (gold, then accent), and two 4x4 corner marks.
        graphics.method_25294(panelLeft - 2, panelTop - 2, panelLeft + panelWidth + 2, panelTop + panelHeight + 2,
                OUTLINE);
        graphics.method_25294(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, PANEL_BG);
        graphics.method_25294(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + panelHeight - 3,
                INNER_BG);
        graphics.method_25294(panelLeft + 3, panelTop + 3, panelLeft + panelWidth - 3, panelTop + 35, 0xF0191C21);
        graphics.method_25294(panelLeft + 3, panelTop + 3, panelLeft + 6, panelTop + 35, LUCKY);
        graphics.method_25294(panelLeft + 6, panelTop + 3, panelLeft + 9, panelTop + 35, accent);
        graphics.method_25294(panelLeft + 11, panelTop + 7, panelLeft + 15, panelTop + 11, LUCKY_DARK);
        graphics.method_25294(panelLeft + panelWidth - 15, panelTop + 7, panelLeft + panelWidth - 11, panelTop + 11,
                LUCKY_DARK);
    }

    /**
     * Nested squares inset 0, 2, 5 and 8px, plus a translucent highlight strip and a bright
     * lower-right corner square.
     */
    private void drawLuckyChoiceIcon(class_332 graphics, int x, int y, int size, int accent) {
        graphics.method_25294(x, y, x + size, y + size, 0xFF3B2C09);
        graphics.method_25294(x + 2, y + 2, x + size - 2, y + size - 2, LUCKY);
        graphics.method_25294(x + 5, y + 5, x + size - 5, y + size - 5, 0xFF16191D);
        graphics.method_25294(x + 8, y + 8, x + size - 8, y + size - 8, accent);
        graphics.method_25294(x + 8, y + 8, x + size - 12, y + 11, 0x55FFFFFF);
        graphics.method_25294(x + size - 12, y + size - 12, x + size - 8, y + size - 8, LUCKY_BRIGHT);

        class_2561 question = class_2561.method_43471("escadona_utils.menu.lucky_mark");
        // Pushes the pose, moves the origin to the icon centre (+1px) and scales by 2. It then
        // draws the text offset by half its width and by 9/2 = 4, so it lands centred after
        // scaling. The pop restores the pose for later drawing.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(x + size / 2.0F + 1.0F, y + size / 2.0F + 1.0F, 0.0F);
        graphics.method_51448().method_22905(2.0F, 2.0F, 1.0F);
        graphics.method_51439(field_22793, question, -(field_22793.method_27525(question) / 2), -(9 / 2), TEXT, false);
        graphics.method_51448().method_22909();
    }

    /**
     * The label may take half the row width (at least 60), and the value gets the rest minus a
     * 16px gap (at least 48). For a panel width of 336 the row is 286 wide, so a 50px label leaves
     * the value 220px. The value is right-aligned.
     */
    private void drawInfoRow(class_332 graphics, int y, class_2561 label, class_2561 value, int valueColor) {
        int x = panelLeft + 25;
        int width = panelWidth - 50;
        class_2561 fittedLabel = fitted(label, Math.max(60, width / 2));
        int labelWidth = field_22793.method_27525(fittedLabel);
        class_2561 fittedValue = fitted(value, Math.max(48, width - labelWidth - 16));
        graphics.method_51439(field_22793, fittedLabel, x, y + 2, MUTED, false);
        graphics.method_51439(field_22793, fittedValue, x + width - field_22793.method_27525(fittedValue), y + 2,
                valueColor, false);
        // 1px divider under the row.
        graphics.method_25294(x, y + 13, x + width, y + 14, 0x602E3033);
    }

    private void drawMessage(class_332 graphics, int y, int color, class_2561 text) {
        int x = panelLeft + 25;
        int width = panelWidth - 50;
        // Wraps to the width minus 12 (at least 40) and draws at most two lines. The side bar is
        // 18px tall for one line and 27px for two.
        List<class_5481> lines = field_22793.method_1728(text, Math.max(40, width - 12));
        int lineCount = Math.min(2, Math.max(1, lines.size()));
        int blockHeight = lineCount == 1 ? 18 : 27;
        graphics.method_25294(x, y, x + 3, y + blockHeight, color);
        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            graphics.method_51430(field_22793, lines.get(lineIndex), x + 8, y + 4 + (lineIndex * 10), color, false);
        }
    }

    private void drawButton(
            class_332 graphics,
            int mouseX,
            int mouseY,
            int x,
            int y,
            int width,
            int height,
            class_2561 label,
            int accent,
            boolean enabled
    ) {
        // Hover only counts on enabled buttons, so a disabled button never lights up.
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        int border = enabled ? (hovered ? brighten(accent) : accent) : 0xFF454545;
        // The back button is recognised by its grey accent value and gets a grey fill; any other
        // accent gets the same gold fill.
        int fill = enabled ? (accent == 0xFF55585D ? 0xFF282B2F : 0xFF5E4900) : 0xFF222427;
        int inner = hovered ? (accent == 0xFF55585D ? brighten(fill) : 0xFF765C00) : fill;
        graphics.method_25294(x, y, x + width, y + height, border);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF111317);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, inner);
        // A bottom strip 22 steps darker gives a shaded edge.
        graphics.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, darken(inner, 22));
        drawCenteredFittedString(
                graphics,
                label,
                x + width / 2,
                y + (height - 8) / 2,
                width - 12,
                enabled ? TEXT : 0xFF777777
        );
    }

    private void drawCenteredFittedString(class_332 graphics, class_2561 text, int centerX, int y, int maxWidth, int color) {
        class_2561 fitted = fitted(text, maxWidth);
        graphics.method_51439(field_22793, fitted, centerX - (field_22793.method_27525(fitted) / 2), y, color, false);
    }

    /**
     * When the text is wider than maxWidth, it is trimmed to leave room for the "..." suffix and
     * rebuilt from its plain string, so the result keeps none of the original style. A maxWidth of
     * 0 or less returns the text unchanged.
     */
    private class_2561 fitted(class_2561 text, int maxWidth) {
        if (maxWidth > 0 && field_22793.method_27525(text) > maxWidth) {
            String suffix = "...";
            int usable = Math.max(0, maxWidth - field_22793.method_1727(suffix));
            String shortened = field_22793.method_27523(text.getString(), usable);
            return class_2561.method_43470(shortened + suffix);
        }
        return text;
    }

    /**
     * Subtracts amount from each channel, floors at 0 and forces full alpha. Example: 0xFF282B2F
     * darkened by 22 gives 0xFF121519.
     */
    private static int darken(int color, int amount) {
        int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
        int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
        int b = Math.max(0, (color & 0xFF) - amount);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; every other button goes straight to the superclass.
        if (button != 0) {
            return super.method_25402(mouseX, mouseY, button);
        }
        int buttonY = panelTop + panelHeight - 31;
        int gap = 7;
        int buttonWidth = (panelWidth - 26 - gap) / 2;
        int leftButtonX = panelLeft + 13;
        int rightButtonX = leftButtonX + buttonWidth + gap;
        // The back button closes the screen through method_25419.
        if (inside(mouseX, mouseY, leftButtonX, buttonY, buttonWidth, 21)) {
            method_25419();
            return true;
        }
        boolean alreadySelected = this.choiceId.equals(this.currentChoiceId);
        boolean canChoose = this.matchState == 0 && !alreadySelected;
        // A click on a disabled confirm button falls through to the superclass.
        if (canChoose && inside(mouseX, mouseY, rightButtonX, buttonY, buttonWidth, 21)) {
            EscadonaUtilsClient.confirmChoice(this.choiceId);
            // The choice is sent first, and the screen is then set to null only when the field is
            // non-null.
            if (this.field_22787 != null) {
                this.field_22787.method_1507(null);
            }
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Half-open test: the right and bottom edges are outside, so x + width itself does not count
     * as a hit.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Adds 24 to each channel, capped at 255, with full alpha. Example: 0xFF55585D becomes
     * 0xFF6D7075.
     */
    private static int brighten(int color) {
        int r = Math.min(255, ((color >> 16) & 0xFF) + 24);
        int g = Math.min(255, ((color >> 8) & 0xFF) + 24);
        int b = Math.min(255, (color & 0xFF) + 24);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
