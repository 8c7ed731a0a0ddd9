// Plain stand-in of Minecraft 1.20.1's MatrixStack for this project's host (no rendering engine), not Minecraft itself:
// a stack of 2D translate-and-scale transforms (z is ignored) that class_332 applies to what it draws.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private static final class Entry {
        float tx;
        float ty;
        float sx = 1.0F;
        float sy = 1.0F;

        Entry copy() {
            Entry copy = new Entry();
            copy.tx = tx;
            copy.ty = ty;
            copy.sx = sx;
            copy.sy = sy;
            return copy;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new Entry());
    }

    public void method_22903() {
        stack.push(stack.peek().copy());
    }

    public void method_22909() {
        // Keeps the root entry. Minecraft's pop removes it too, and the next use then fails.
        if (stack.size() <= 1) {
            throw new IllegalStateException("MatrixStack popped more often than pushed");
        }
        stack.pop();
    }

    public void method_22905(float x, float y, float z) {
        Entry top = stack.peek();
        top.sx *= x;
        top.sy *= y;
    }

    public void method_46416(float x, float y, float z) {
        Entry top = stack.peek();
        top.tx += top.sx * x;
        top.ty += top.sy * y;
    }

    /** True when every push has been popped. */
    public boolean isEmpty() {
        return stack.size() == 1;
    }

    float transformX(float x) {
        Entry top = stack.peek();
        return top.tx + top.sx * x;
    }

    float transformY(float y) {
        Entry top = stack.peek();
        return top.ty + top.sy * y;
    }
}
