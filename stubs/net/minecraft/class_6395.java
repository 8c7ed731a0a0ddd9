// Plain stand-in of Minecraft 1.20.1's ClampedModelPredicateProvider for this project's host (no rendering engine), not Minecraft itself:
// an item model property: a value from the stack, the world (may be null) and the holding entity (may be null).
package net.minecraft;

@FunctionalInterface
public interface class_6395 {
    float unclampedCall(class_1799 stack, class_638 world, class_1309 entity, int seed);

    /** The value the item model sees: unclampedCall held to 0..1. */
    default float call(class_1799 stack, class_638 world, class_1309 entity, int seed) {
        return Math.max(0.0F, Math.min(1.0F, unclampedCall(stack, world, entity, seed)));
    }
}
