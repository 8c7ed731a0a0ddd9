// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// Team: name, members and the options "team modify" sets.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_268 extends class_270 {
    private final String name;
    public final Set<String> members = new LinkedHashSet<>();
    public final Map<String, String> options = new LinkedHashMap<>();

    public class_268(String name) {
        this.name = name;
    }

    @Override
    public String method_1197() {
        return name;
    }
}
