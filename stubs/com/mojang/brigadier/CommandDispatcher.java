// Replacement of Brigadier written for this project's stand-in host (not Brigadier itself):
// walks a typed line word by word through literal and argument nodes and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A second registration of the same literal drops the earlier tree, unlike Brigadier,
        // which merges the new node's children into the existing one.
        roots.removeIf(root -> root instanceof LiteralArgumentBuilder<?> literal
                && literal.getLiteral().equals(command.getLiteral()));
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        // The input is stripped of outer whitespace first, unlike Brigadier, whose execute parses
        // the string as given.
        Command<S> command = walk(roots, new StringReader(input.strip()), source, arguments, true);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> walk(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source,
            Map<String, Object> arguments, boolean root) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // When a matching literal's branch fails, this stub goes on to try the argument nodes,
        // unlike Brigadier, which tries only that literal once it matches the word.
        for (ArgumentBuilder<S, ?> node : ordered(nodes)) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> attempt = new LinkedHashMap<>(arguments);
            try {
                if (!consume(node, reader, attempt)) {
                    continue;
                }
            } catch (CommandSyntaxException exception) {
                failure = exception;
                continue;
            }
            try {
                Command<S> command;
                if (!reader.canRead()) {
                    if (node.getCommand() == null) {
                        throw new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
                    }
                    command = node.getCommand();
                } else if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incorrect argument for command: " + reader.getString());
                } else {
                    reader.skip();
                    command = walk(node.getChildren(), reader, source, attempt, false);
                }
                arguments.putAll(attempt);
                return command;
            } catch (CommandSyntaxException exception) {
                failure = exception;
            }
        }
        if (failure != null) {
            throw failure;
        }
        reader.setCursor(start);
        // Errors end with the whole typed line, unlike Brigadier, which reports the text near the
        // failure followed by a position marker.
        throw new CommandSyntaxException((root ? "Unknown command: " : "Unknown or incomplete command: ")
                + reader.getString());
    }

    private boolean consume(ArgumentBuilder<S, ?> node, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (node instanceof LiteralArgumentBuilder<?> literal) {
            return literal.getLiteral().equals(reader.readUnquotedString());
        }
        RequiredArgumentBuilder<S, ?> argument = (RequiredArgumentBuilder<S, ?>) node;
        if (!reader.canRead()) {
            return false;
        }
        arguments.put(argument.getName(), argument.getType().parse(reader));
        return true;
    }

    /** Literals are tried before arguments, as a typed word names a literal first. */
    private List<ArgumentBuilder<S, ?>> ordered(List<ArgumentBuilder<S, ?>> nodes) {
        List<ArgumentBuilder<S, ?>> result = new ArrayList<>();
        nodes.stream().filter(node -> node instanceof LiteralArgumentBuilder<?>).forEach(result::add);
        nodes.stream().filter(node -> !(node instanceof LiteralArgumentBuilder<?>)).forEach(result::add);
        return result;
    }

    /** What the tree offers for the last word of a partly typed line. */
    public List<String> suggest(String partial, S source) throws CommandSyntaxException {
        int lastSpace = partial.lastIndexOf(' ');
        String complete = lastSpace < 0 ? "" : partial.substring(0, lastSpace);
        String prefix = partial.substring(lastSpace + 1);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        Map<String, Object> arguments = new LinkedHashMap<>();
        StringReader reader = new StringReader(complete);
        while (reader.canRead()) {
            int start = reader.getCursor();
            List<ArgumentBuilder<S, ?>> next = null;
            for (ArgumentBuilder<S, ?> node : ordered(nodes)) {
                reader.setCursor(start);
                try {
                    if (node.getRequirement().test(source) && consume(node, reader, arguments)
                            && (!reader.canRead() || reader.peek() == ' ')) {
                        next = node.getChildren();
                        break;
                    }
                } catch (CommandSyntaxException ignored) {
                    // this node does not take the word; try the next one
                }
            }
            if (next == null) {
                return List.of();
            }
            nodes = next;
            if (reader.canRead()) {
                reader.skip();
            }
        }
        List<String> result = new ArrayList<>();
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (ArgumentBuilder<S, ?> node : ordered(nodes)) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            if (node instanceof LiteralArgumentBuilder<?> literal) {
                result.add(literal.getLiteral());
            } else if (((RequiredArgumentBuilder<S, ?>) node).getSuggestionsProvider() != null) {
                result.addAll(((RequiredArgumentBuilder<S, ?>) node).getSuggestionsProvider()
                        .getSuggestions(context, new SuggestionsBuilder(prefix)).join().texts());
            }
        }
        String lower = prefix.toLowerCase(Locale.ROOT);
        result.removeIf(text -> !text.toLowerCase(Locale.ROOT).startsWith(lower));
        return result;
    }
}
