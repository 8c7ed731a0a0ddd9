// Plain stand-in of Minecraft 1.20.1's ModelPredicateProviderRegistry for this project's host (no rendering engine), not Minecraft itself:
// keeps each registered item model property by item and id, so a caller can look it up.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_5272 {
    private static final Map<class_1792, Map<class_2960, class_6395>> PROVIDERS = new HashMap<>();

    private class_5272() {
    }

    public static synchronized void method_27879(class_1792 item, class_2960 id, class_6395 provider) {
        PROVIDERS.computeIfAbsent(item, key -> new HashMap<>()).put(id, provider);
    }

    /** Stand-in getter: the property registered for this item and id, or null. */
    public static synchronized class_6395 get(class_1792 item, class_2960 id) {
        Map<class_2960, class_6395> byId = PROVIDERS.get(item);
        return byId == null ? null : byId.get(id);
    }
}
