/*
 * Pickaxe item whose display name follows the stack's colour variant: the default variant uses the
 * base item key, and the other variants use a per-variant key in their own colour, both also
 * styled with field_1067.
 */
package br.com.melmevik.escadona.utils;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1810;
import net.minecraft.class_1832;
import net.minecraft.class_2561;

public final class EscadonaPickaxeItem extends class_1810 {
    public EscadonaPickaxeItem(class_1832 tier, int attackDamage, float attackSpeed, class_1792.class_1793 properties) {
        super(tier, attackDamage, attackSpeed, properties);
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // The variant comes from CustomModelData minus 1200; for example, 1202 selects "azul" and
        // the key escadona_utils.item.pickaxe.azul.
        EscadonaItemVariant.Variant variant = EscadonaItemVariant.fromPickaxe(stack);
        if ("default".equals(variant.id())) {
            return class_2561.method_43471("item.escadona_utils.pickaxe")
                    .method_27695(class_124.field_1065, class_124.field_1067);
        }
        return class_2561.method_43471("escadona_utils.item.pickaxe." + variant.id())
                .method_27695(variant.color(), class_124.field_1067);
    }

    /**
     * Returns false for every stack, whatever the stack holds.
     */
    @Override
    public boolean method_7886(class_1799 stack) {
        return false;
    }
}
