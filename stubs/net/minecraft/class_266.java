// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ScoreboardObjective.
package net.minecraft;

public class class_266 {
    private final String name;
    private final String criterion;

    public class_266(String name, String criterion) {
        this.name = name;
        this.criterion = criterion;
    }

    public String name() {
        return name;
    }

    public String criterion() {
        return criterion;
    }
}
