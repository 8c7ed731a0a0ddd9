// Plain stand-in of Minecraft 1.20.1's DrawContext for this project's host (no rendering engine), not Minecraft itself:
// draws fills and pixel-font text (class_327) into a java.awt.image.BufferedImage. Coordinates are GUI
// units, taken through the matrix stack and then multiplied by the GUI scale into image pixels.
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_332 {
    private final BufferedImage image;
    private final int guiScale;
    private final class_4587 matrices = new class_4587();

    public class_332(BufferedImage image, int guiScale) {
        this.image = image;
        this.guiScale = guiScale;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    /** Fills the rectangle between the two corners (in either order) with an ARGB colour, blended by its alpha. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fillF(x1, y1, x2, y2, color);
    }

    /**
     * The textRenderer argument is ignored and glyphs come from class_327's shared table, whereas
     * Minecraft draws with the renderer it is given; the same holds for method_51430.
     */
    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return draw(text == null ? part -> { } : text::visitParts, x, y, color, shadow);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return draw(text == null ? part -> { } : text::visitParts, x, y, color, shadow);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color, true);
    }

    private interface Visitable {
        void visitParts(class_2561.Part part);
    }

    /** Draws the runs left to right; returns the x after the text. */
    private int draw(Visitable text, int x, int y, int color, boolean shadow) {
        // as in the game, a colour without alpha is drawn opaque
        int base = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (shadow) {
            int shadowColor = (base & 0xFF000000) | ((base & 0x00FCFCFC) >> 2);
            drawRuns(text, x + 1, y + 1, shadowColor, true);
        }
        return drawRuns(text, x, y, base, false);
    }

    private int drawRuns(Visitable text, int x, int y, int base, boolean shadow) {
        int[] cursor = {x};
        text.visitParts((piece, formatting, bold) -> {
            int color = base;
            if (formatting != null && formatting.rgb() != null) {
                int rgb = formatting.rgb();
                if (shadow) {
                    rgb = (rgb & 0xFCFCFC) >> 2;
                }
                color = (base & 0xFF000000) | rgb;
            }
            for (int i = 0; i < piece.length(); i++) {
                for (boolean[][] glyph : class_327.glyphs(piece.charAt(i))) {
                    drawGlyph(glyph, cursor[0], y, color);
                    if (bold) {
                        drawGlyph(glyph, cursor[0] + 1, y, color);
                    }
                    cursor[0] += class_327.ADVANCE + (bold ? 1 : 0);
                }
            }
        });
        return cursor[0];
    }

    private void drawGlyph(boolean[][] glyph, int x, int y, int color) {
        for (int row = 0; row < glyph.length; row++) {
            for (int col = 0; col < glyph[row].length; col++) {
                if (glyph[row][col]) {
                    fillF(x + col, y + row, x + col + 1, y + row + 1, color);
                }
            }
        }
    }

    private void fillF(float x1, float y1, float x2, float y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        float ax = matrices.transformX(x1) * guiScale;
        float bx = matrices.transformX(x2) * guiScale;
        float ay = matrices.transformY(y1) * guiScale;
        float by = matrices.transformY(y2) * guiScale;
        int left = Math.max(0, Math.round(Math.min(ax, bx)));
        int right = Math.min(image.getWidth(), Math.round(Math.max(ax, bx)));
        int top = Math.max(0, Math.round(Math.min(ay, by)));
        int bottom = Math.min(image.getHeight(), Math.round(Math.max(ay, by)));
        int alpha = color >>> 24;
        for (int py = top; py < bottom; py++) {
            for (int px = left; px < right; px++) {
                image.setRGB(px, py, alpha == 255 ? color : blend(image.getRGB(px, py), color, alpha));
            }
        }
    }

    private static int blend(int under, int over, int alpha) {
        int r = mix((under >> 16) & 0xFF, (over >> 16) & 0xFF, alpha);
        int g = mix((under >> 8) & 0xFF, (over >> 8) & 0xFF, alpha);
        int b = mix(under & 0xFF, over & 0xFF, alpha);
        int underAlpha = under >>> 24;
        int a = alpha + underAlpha * (255 - alpha) / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int mix(int under, int over, int alpha) {
        return (over * alpha + under * (255 - alpha) + 127) / 255;
    }
}
