// Replacement of Brigadier written for this project's stand-in host (not Brigadier itself):
// a message that can be shown to a command source.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
