// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// CommandManager: one Brigadier dispatcher for the mod's commands and the vanilla commands the
// mod issues (standin.VanillaCommands).
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** A command the mod runs: printed with its source, then run. */
    public int method_44252(class_2168 source, String command) {
        source.method_9211().print("[cmd " + source.name() + "] " + command);
        return execute(source, command);
    }

    /** Runs a line (leading slash optional); a syntax error or a failure goes to the source and gives 0. */
    public int execute(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException exception) {
            source.sendError(class_2561.method_43470(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.method_9211().print("[host] command failed: " + exception);
            source.sendError(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    public enum class_5364 {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
