// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// ScoreboardPlayerScore.
package net.minecraft;

public class class_267 {
    private int score;

    public int method_1126() {
        return score;
    }

    public void method_1128(int score) {
        this.score = score;
    }
}
