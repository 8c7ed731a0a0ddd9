// Replacement of Brigadier written for this project's stand-in host (not Brigadier itself).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
