// Plain stand-in of Minecraft 1.20.1's OrderedText for this project's host (no rendering engine), not Minecraft itself:
// one wrapped line from class_327.method_1728, as runs of text that keep their colour and bold.
package net.minecraft;

import java.util.List;

public final class class_5481 {
    record Run(String text, class_124 color, boolean bold) {
    }

    private final List<Run> runs;

    class_5481(List<Run> runs) {
        this.runs = List.copyOf(runs);
    }

    /** Walks the runs in order, as class_2561.visitParts does. */
    public void visitParts(class_2561.Part part) {
        for (Run run : runs) {
            part.accept(run.text(), run.color(), run.bold());
        }
    }

    /** The plain text of the line. */
    public String getString() {
        StringBuilder builder = new StringBuilder();
        for (Run run : runs) {
            builder.append(run.text());
        }
        return builder.toString();
    }
}
