/*
 * Registers three items under the escadona_utils namespace through static field initialisers. The
 * no-argument register() only logs a line, but calling it loads the class, and loading the class
 * runs those initialisers.
 */
package br.com.melmevik.escadona.utils;

import net.minecraft.class_1792;
import net.minecraft.class_1834;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class EscadonaItems {
    public static final EscadonaBowItem BOW = register("bow", new EscadonaBowItem(
            new class_1792.class_1793().method_7895(384)));
    public static final EscadonaPickaxeItem PICKAXE = register("pickaxe", new EscadonaPickaxeItem(
            class_1834.field_8930, 1, -2.8F, new class_1792.class_1793()));
    public static final class_1792 LOBBY_LOGO = register("lobby_logo", new class_1792(
            new class_1792.class_1793().method_7889(1)));

    private EscadonaItems() {
    }

    /**
     * The generic return type lets each field keep its concrete item type instead of the base
     * class.
     */
    private static <T extends class_1792> T register(String path, T item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("escadona_utils", path), item);
    }

    public static void register() {
        EscadonaUtils.LOGGER.info("Itens nativos registrados: bow, pickaxe e lobby_logo.");
    }
}
