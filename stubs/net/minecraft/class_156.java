// Plain stand-in of Minecraft 1.20.1's Util for this project's host (no rendering engine), not Minecraft itself:
// the operating system only "opens" a link by printing it; no browser is started.
package net.minecraft;

public final class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    private class_156() {
    }

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    public static final class class_158 {
        private class_158() {
        }

        public void method_670(String url) {
            standin.ClientSide.printForCurrentClient("link", "would open " + url);
        }
    }
}
