// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// PacketByteBuf: var ints, length-limited UTF-8 strings, ints and booleans in a byte buffer.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes append to a byte stream, and reads walk a copy of it from their own index, which is
 * refreshed whenever more has been written.
 */
public class class_2540 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] bytes;
    private int readIndex;

    private byte[] bytes() {
        if (bytes == null || bytes.length != written.size()) {
            bytes = written.toByteArray();
        }
        return bytes;
    }

    private int readByte() {
        if (readIndex >= bytes().length) {
            throw new IndexOutOfBoundsException("Read past the end of the packet (" + bytes().length + " bytes)");
        }
        return bytes()[readIndex++] & 0xFF;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public class_2540 method_10788(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        written.writeBytes(utf8);
        return this;
    }

    public String method_10800(int maxLength) {
        int length = method_10816();
        // A bad string length throws IllegalStateException here, where Minecraft throws Netty's
        // DecoderException.
        if (length > maxLength * 3 || length < 0 || readIndex + length > bytes().length) {
            throw new IllegalStateException("The received string length is invalid: " + length);
        }
        String value = new String(bytes(), readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string is longer than allowed: " + value.length() + " > " + maxLength);
        }
        return value;
    }

    public class_2540 writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            written.write(value >>> shift);
        }
        return this;
    }

    public int readInt() {
        return readByte() << 24 | readByte() << 16 | readByte() << 8 | readByte();
    }

    public class_2540 writeBoolean(boolean value) {
        written.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }
}
