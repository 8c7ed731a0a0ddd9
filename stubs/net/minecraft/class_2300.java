// Plain stand-in of Minecraft 1.20.1 for this project's host (no game engine, no rendering), not Minecraft itself:
// EntitySelector: a player name, or @a, @s, @p, @e with type= and tag= filters (tag=!x excludes).
// Entity selectors look in the source's world; players are found in every world.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public final class class_2300 {
    private final String text;
    private final char kind;
    private final Predicate<class_1297> filter;

    private class_2300(String text, char kind, Predicate<class_1297> filter) {
        this.text = text;
        this.kind = kind;
        this.filter = filter;
    }

    public static class_2300 parse(String text, boolean playersOnly) throws CommandSyntaxException {
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected a player or selector");
        }
        if (!text.startsWith("@")) {
            return new class_2300(text, 'n', entity -> true);
        }
        if (text.length() < 2 || "aspe".indexOf(text.charAt(1)) < 0) {
            throw new CommandSyntaxException("Unknown selector type '" + text + "'");
        }
        char kind = text.charAt(1);
        if (playersOnly && kind == 'e') {
            throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
        }
        Predicate<class_1297> filter = entity -> true;
        if (text.length() > 2) {
            if (text.charAt(2) != '[' || !text.endsWith("]")) {
                throw new CommandSyntaxException("Expected '[' ... ']' in selector '" + text + "'");
            }
            for (String option : text.substring(3, text.length() - 1).split(",")) {
                String[] pair = option.split("=", 2);
                if (pair.length != 2) {
                    throw new CommandSyntaxException("Expected value for option '" + option + "'");
                }
                boolean negated = pair[1].startsWith("!");
                String value = negated ? pair[1].substring(1) : pair[1];
                Predicate<class_1297> test = switch (pair[0].trim()) {
                    case "type" -> entity -> entity.method_5864() == class_1299.byId(value);
                    case "tag" -> entity -> entity.method_5752().contains(value);
                    case "name" -> entity -> entity.method_5820().equals(value);
                    default -> throw new CommandSyntaxException("Unknown option '" + pair[0] + "'");
                };
                filter = filter.and(negated ? test.negate() : test);
            }
        }
        return new class_2300(text, kind, filter);
    }

    public List<class_1297> getEntities(class_2168 source) {
        List<class_1297> result = new ArrayList<>();
        List<class_3222> players = source.method_9211().method_3760().method_14571();
        switch (kind) {
            // Matches online player names ignoring case; Minecraft would also resolve a UUID
            // written here.
            case 'n' -> players.stream().filter(player -> player.method_5820().equalsIgnoreCase(text)).forEach(result::add);
            case 's' -> {
                if (source.method_9228() != null && filter.test(source.method_9228())) {
                    result.add(source.method_9228());
                }
            }
            case 'a' -> players.stream().filter(filter).forEach(result::add);
            case 'p' -> players.stream().filter(filter).filter(player -> player.method_51469() == source.method_9225())
                    .min(Comparator.comparingDouble(player -> distance(player, source.method_9222())))
                    .ifPresent(result::add);
            // The @e selector looks only in the source's world, while Minecraft searches every
            // world unless coordinates or a distance are given.
            default -> source.method_9225().method_27909().forEach(entity -> {
                if (filter.test(entity)) {
                    result.add(entity);
                }
            });
        }
        return result;
    }

    public List<class_3222> getPlayers(class_2168 source) {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : getEntities(source)) {
            if (entity instanceof class_3222 player) {
                players.add(player);
            }
        }
        return players;
    }

    private static double distance(class_1297 entity, class_243 position) {
        double dx = entity.method_23317() - position.field_1352;
        double dy = entity.method_23318() - position.field_1351;
        double dz = entity.method_23321() - position.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
}
