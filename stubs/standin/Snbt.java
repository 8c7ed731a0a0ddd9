// Part of this project's stand-in host: SNBT through adventure-nbt.
package standin;

import java.io.IOException;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public final class Snbt {
    private Snbt() {
    }

    public static CompoundBinaryTag parse(String text) throws IOException {
        return TagStringIO.get().asCompound(text);
    }

    public static String write(CompoundBinaryTag tag) {
        try {
            return TagStringIO.get().asString(tag);
        } catch (IOException exception) {
            return tag.toString();
        }
    }
}
