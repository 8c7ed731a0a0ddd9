/*
 * A class_1753 subclass whose method_7864 returns a translatable, styled name chosen from the
 * stack's variant, and whose method_7886 returns false for every stack.
 */
package br.com.melmevik.escadona.utils;

import net.minecraft.class_124;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;

public final class EscadonaBowItem extends class_1753 {
    public EscadonaBowItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        EscadonaItemVariant.Variant variant = EscadonaItemVariant.fromBow(stack);
        // The "default" variant uses the fixed key with field_1065 and field_1067; any other id
        // builds the key from itself, e.g. id "blue" gives "escadona_utils.item.bow.blue" styled
        // with the variant's color and field_1067.
        if ("default".equals(variant.id())) {
            return class_2561.method_43471("item.escadona_utils.bow").method_27695(class_124.field_1065, class_124.field_1067);
        }
        return class_2561.method_43471("escadona_utils.item.bow." + variant.id()).method_27695(variant.color(), class_124.field_1067);
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        // Always false, whatever the stack holds.
        return false;
    }
}
