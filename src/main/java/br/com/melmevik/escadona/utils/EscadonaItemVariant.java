/*
 * Maps an item stack's CustomModelData number to one of five named colour variants or to
 * "default", offset by a per-item base: 1100 for bows and 1200 for pickaxes.
 */
package br.com.melmevik.escadona.utils;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

final class EscadonaItemVariant {
    private EscadonaItemVariant() {
    }

    static Variant fromBow(class_1799 stack) {
        return fromModelData(readModelData(stack), 1100);
    }

    static Variant fromPickaxe(class_1799 stack) {
        return fromModelData(readModelData(stack), 1200);
    }

    private static int readModelData(class_1799 stack) {
        // A stack with no tag reads as 0, which falls through to the default variant.
        class_2487 tag = stack.method_7969();
        return tag == null ? 0 : tag.method_10550("CustomModelData");
    }

    private static Variant fromModelData(int modelData, int base) {
        // Only base+1 to base+5 match. A bow with 1103 gives "verde", while 1203 on a bow, like
        // any other value, gives default.
        return switch (modelData - base) {
            case 1 -> new Variant("vermelho", class_124.field_1061);
            case 2 -> new Variant("azul", class_124.field_1078);
            case 3 -> new Variant("verde", class_124.field_1060);
            case 4 -> new Variant("roxo", class_124.field_1064);
            case 5 -> new Variant("rosa", class_124.field_1076);
            default -> new Variant("default", class_124.field_1065);
        };
    }

    record Variant(String id, class_124 color) {
    }
}
