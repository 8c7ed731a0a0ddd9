/*
 * Keeps configured "choices", each backed by a scoreboard team, and records in the OrdemTime
 * objective the order in which teams with online players were picked. tick sets up the teams and
 * objective once per server, then re-runs reconcile every 20 calls while MatchBridge reports match
 * state 0. select joins the player to the choice's team through a server command and then
 * reconciles. snapshot reports the ordered teams with letter slots. Per-server state lives in
 * WeakHashMaps, so entries do not keep a discarded server instance reachable.
 */
package br.com.melmevik.escadona.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ChoiceManager {
    public static final String ORDER_OBJECTIVE = "OrdemTime";
    public static final String NEXT_SLOT_SCORE = "ProximoSlot";

    /**
     * Calls counted since the last periodic reconcile, kept separately for each server.
     */
    private static final Map<MinecraftServer, Integer> TICK_COUNTER = new WeakHashMap<>();
    private static final Map<MinecraftServer, Boolean> INITIALIZED = new WeakHashMap<>();

    private ChoiceManager() {
    }

    /**
     * The first call for a server builds teams and orders before counting starts. After that the
     * counter goes 19 -> 20, triggers, and resets to 0. Orders are only rebuilt while the match
     * state is 0, so they stay fixed once a match has started.
     */
    public static void tick(MinecraftServer server) {
        if (!Boolean.TRUE.equals(INITIALIZED.get(server))) {
            ensureInfrastructure(server);
            reconcile(server);
            INITIALIZED.put(server, true);
        }

        int ticks = TICK_COUNTER.getOrDefault(server, 0) + 1;
        if (ticks >= 20) {
            ticks = 0;
            if (MatchBridge.readMatchState(server) == 0) {
                reconcile(server);
            }
        }
        TICK_COUNTER.put(server, ticks);
    }

    /**
     * Forces setup and ordering to run now instead of waiting for the next tick, with the
     * initialized flag set afterwards.
     */
    public static void reload(MinecraftServer server) {
        INITIALIZED.remove(server);
        ensureInfrastructure(server);
        reconcile(server);
        INITIALIZED.put(server, true);
    }

    /**
     * Checks run in a fixed order: id format, match lock, existence among the active choices, then
     * whether it is already selected. Malformed and unknown ids both yield MISSING. Picking the
     * current choice again replays the feedback without rejoining the team.
     */
    public static SelectResult select(MinecraftServer server, class_3222 player, String rawChoiceId) {
        String choiceId = normalizeChoiceId(rawChoiceId);
        if (choiceId == null) {
            return SelectResult.MISSING;
        }

        if (MatchBridge.readMatchState(server) != 0) {
            player.method_7353(class_2561.method_43471("escadona_utils.choice.error.locked"), true);
            return SelectResult.LOCKED;
        }

        EscadonaConfig.ChoiceDefinition choice = ThemeManager.activeChoices().get(choiceId);
        if (choice == null) {
            return SelectResult.MISSING;
        }
        // sanitize runs with the id before teamName is read, so the team checks below see the
        // cleaned values.
        choice.sanitize(choiceId);
        ensureInfrastructure(server);

        String current = currentChoiceId(player);
        if (choiceId.equals(current)) {
            showSelectedFeedback(server, player, choice);
            return SelectResult.ALREADY_SELECTED;
        }

        if (!validTeamName(choice.teamName)) {
            EscadonaUtils.LOGGER.warn("Choice '{}' possui teamName inválido: '{}'", choiceId, choice.teamName);
            return SelectResult.FAILED;
        }

        try {
            // validTeamName already limited the team name to characters without spaces, so the
            // command receives exactly the team and player tokens. The reconcile that follows
            // gives a newly joined team its position.
            run(server, "team join " + choice.teamName + " " + player.method_5820());
            reconcile(server);
            showSelectedFeedback(server, player, choice);
            return SelectResult.SELECTED;
        } catch (RuntimeException exception) {
            EscadonaUtils.LOGGER.error("Falha ao selecionar choice '{}' para {}", choiceId, player.method_7334().getName(), exception);
            return SelectResult.FAILED;
        }
    }

    /**
     * Empties every configured team that exists, not just the active ones. The reconcile
     * afterwards finds no online members, sets all configured orders to 0, and sets ProximoSlot to
     * 1.
     */
    public static synchronized void clearAllSelections(MinecraftServer server) {
        ensureInfrastructure(server);
        for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : EscadonaUtils.CONFIG.get().choices.entrySet()) {
            EscadonaConfig.ChoiceDefinition choice = entry.getValue();
            if (choice == null) {
                continue;
            }
            choice.sanitize(entry.getKey());
            if (validTeamName(choice.teamName) && server.method_3845().method_1153(choice.teamName) != null) {
                run(server, "team empty " + choice.teamName);
            }
        }
        reconcile(server);
    }

    /**
     * Compares case-insensitively against the active choices and returns the first match in map
     * iteration order. Returns null when the player has no team or the team belongs to no active
     * choice.
     */
    public static String currentChoiceId(class_3222 player) {
        if (player.method_5781() == null) {
            return null;
        }
        String teamName = player.method_5781().method_1197();
        for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : ThemeManager.activeChoices().entrySet()) {
            EscadonaConfig.ChoiceDefinition choice = entry.getValue();
            if (choice != null && choice.teamName != null && choice.teamName.equalsIgnoreCase(teamName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Teams with an online member keep the relative order of their previous positive score, and
     * new teams are appended in active-choice order. Everything is then renumbered from 1 with no
     * gaps. For example, red=2, blue=5 and a new green become red=1, blue=2, green=3, with
     * ProximoSlot=4.
     */
    public static synchronized void reconcile(MinecraftServer server) {
        ensureOrderObjective(server);
        class_266 objective = server.method_3845().method_1170(ORDER_OBJECTIVE);
        if (objective == null) {
            return;
        }

        // Considera apenas os times que ainda têm algum jogador online.
        Map<String, EscadonaConfig.ChoiceDefinition> active = new LinkedHashMap<>();
        for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : ThemeManager.activeChoices().entrySet()) {
            EscadonaConfig.ChoiceDefinition choice = entry.getValue();
            if (choice == null) {
                continue;
            }
            choice.sanitize(entry.getKey());
            if (hasOnlinePlayerInTeam(server, choice.teamName)) {
                active.put(entry.getKey(), choice);
            }
        }

        List<ChoiceOrder> ordered = new ArrayList<>();
        for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : active.entrySet()) {
            // A score of 0 or less means the team had no previous position and is handled by the
            // append loop below.
            int oldOrder = server.method_3845().method_1180(entry.getValue().teamName, objective).method_1126();
            if (oldOrder > 0) {
                ordered.add(new ChoiceOrder(entry.getKey(), entry.getValue(), oldOrder));
            }
        }

        // Sorting happens before new teams are appended, so newcomers always land after teams that
        // already had a position.
        ordered.sort(Comparator.comparingInt(ChoiceOrder::oldOrder));
        for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : active.entrySet()) {
            boolean alreadyOrdered = ordered.stream().anyMatch(candidate -> candidate.id().equals(entry.getKey()));
            if (!alreadyOrdered) {
                // Integer.MAX_VALUE only marks the entry as new; the entry keeps its place at the
                // end of the list and receives a real number in the renumbering loop.
                ordered.add(new ChoiceOrder(entry.getKey(), entry.getValue(), Integer.MAX_VALUE));
            }
        }

        // Every configured team is reset to 0 first, so teams that lost all online members or
        // belong to an inactive theme drop out of the ordering. This loop does not call sanitize
        // and uses the stored teamName as it is.
        for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : EscadonaUtils.CONFIG.get().choices.entrySet()) {
            EscadonaConfig.ChoiceDefinition choice = entry.getValue();
            if (choice != null && validTeamName(choice.teamName)) {
                server.method_3845().method_1180(choice.teamName, objective).method_1128(0);
            }
        }

        int order = 1;
        for (ChoiceOrder value : ordered) {
            server.method_3845().method_1180(value.choice().teamName, objective).method_1128(order++);
        }
        // ProximoSlot is a holder name, not a team, and stores one past the last assigned order,
        // i.e. the position the next team would take.
        server.method_3845().method_1180(NEXT_SLOT_SCORE, objective).method_1128(order);
    }

    /**
     * Reconciles first, so the orders read here are already compacted. Teams with order 0 are
     * skipped, and the list is sorted by order.
     */
    public static List<ChoiceSnapshot> snapshot(MinecraftServer server) {
        reconcile(server);
        class_266 objective = server.method_3845().method_1170(ORDER_OBJECTIVE);
        if (objective == null) {
            return List.of();
        }
        List<ChoiceSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : ThemeManager.activeChoices().entrySet()) {
            EscadonaConfig.ChoiceDefinition choice = entry.getValue();
            if (choice == null || !validTeamName(choice.teamName) || !hasOnlinePlayerInTeam(server, choice.teamName)) {
                continue;
            }
            int order = server.method_3845().method_1180(choice.teamName, objective).method_1126();
            if (order > 0) {
                result.add(new ChoiceSnapshot(entry.getKey(), choice.nameKey, choice.teamName, order, slotForOrder(order)));
            }
        }
        result.sort(Comparator.comparingInt(ChoiceSnapshot::order));
        return result;
    }

    /**
     * Creates a missing team only once, but reapplies color, friendlyFire and
     * seeFriendlyInvisibles on every call. An unrecognized color is applied as white.
     */
    public static void ensureInfrastructure(MinecraftServer server) {
        ensureOrderObjective(server);
        for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : EscadonaUtils.CONFIG.get().choices.entrySet()) {
            EscadonaConfig.ChoiceDefinition choice = entry.getValue();
            if (choice == null) {
                continue;
            }
            choice.sanitize(entry.getKey());
            if (!validTeamName(choice.teamName)) {
                continue;
            }
            if (server.method_3845().method_1153(choice.teamName) == null) {
                run(server, "team add " + choice.teamName);
            }
            run(server, "team modify " + choice.teamName + " color " + sanitizeTeamColor(choice.teamColor));
            run(server, "team modify " + choice.teamName + " friendlyFire false");
            run(server, "team modify " + choice.teamName + " seeFriendlyInvisibles true");
        }
    }

    private static void ensureOrderObjective(MinecraftServer server) {
        if (server.method_3845().method_1170(ORDER_OBJECTIVE) == null) {
            run(server, "scoreboard objectives add " + ORDER_OBJECTIVE + " dummy");
        }
    }

    private static boolean hasOnlinePlayerInTeam(MinecraftServer server, String teamName) {
        if (!validTeamName(teamName)) {
            return false;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_5781() != null && teamName.equalsIgnoreCase(player.method_5781().method_1197())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The choice name is shown in the team's color plus an extra format constant. The sound is
     * played at the player's position and targets only that player.
     */
    private static void showSelectedFeedback(MinecraftServer server, class_3222 player, EscadonaConfig.ChoiceDefinition choice) {
        class_2561 choiceName = class_2561.method_43471(choice.nameKey)
                .method_27695(toFormatting(choice.teamColor), class_124.field_1067);
        player.method_7353(class_2561.method_43469("escadona_utils.choice.selected", choiceName), true);
        run(server, "execute at " + player.method_5820()
                + " run playsound minecraft:entity.experience_orb.pickup master "
                + player.method_5820() + " ~ ~ ~ 1 1");
    }

    /**
     * Covers the fifteen non-white colors explicitly. Anything else, which sanitizeTeamColor
     * always reduces to "white", falls to the default constant.
     */
    private static class_124 toFormatting(String color) {
        return switch (sanitizeTeamColor(color)) {
            case "black" -> class_124.field_1074;
            case "dark_blue" -> class_124.field_1058;
            case "dark_green" -> class_124.field_1077;
            case "dark_aqua" -> class_124.field_1062;
            case "dark_red" -> class_124.field_1079;
            case "dark_purple" -> class_124.field_1064;
            case "gold" -> class_124.field_1065;
            case "gray" -> class_124.field_1080;
            case "dark_gray" -> class_124.field_1063;
            case "blue" -> class_124.field_1078;
            case "green" -> class_124.field_1060;
            case "aqua" -> class_124.field_1075;
            case "red" -> class_124.field_1061;
            case "light_purple" -> class_124.field_1076;
            case "yellow" -> class_124.field_1054;
            default -> class_124.field_1068;
        };
    }

    /**
     * Lowercases and trims the value, e.g. " Dark_Red " -> "dark_red". Null or any unlisted name
     * such as "pink" -> "white".
     */
    private static String sanitizeTeamColor(String raw) {
        if (raw == null) {
            return "white";
        }
        String value = raw.toLowerCase(Locale.ROOT).trim();
        return switch (value) {
            case "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
                    "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white" -> value;
            default -> "white";
        };
    }

    private static boolean validTeamName(String teamName) {
        // Accepts 1 to 32 letters, digits, underscores, plus signs, dots or hyphens, with no
        // spaces.
        return teamName != null && teamName.matches("[A-Za-z0-9_+.-]{1,32}");
    }

    private static String normalizeChoiceId(String raw) {
        if (raw == null) {
            return null;
        }
        String id = raw.toLowerCase(Locale.ROOT).trim();
        // Example: " Vermelho " -> "vermelho". "a b" or a string longer than 64 characters ->
        // null.
        return id.matches("[a-z0-9_-]{1,64}") ? id : null;
    }

    private static String slotForOrder(int order) {
        // Orders 1 to 5 map to "A" through "E"; any other order yields "-".
        return order >= 1 && order <= 5 ? String.valueOf((char) ('A' + order - 1)) : "-";
    }

    private static void run(MinecraftServer server, String command) {
        // Every command runs with the server's own command source, so team and scoreboard changes
        // do not depend on the player's permissions.
        server.method_3734().method_44252(server.method_3739(), command);
    }

    /**
     * oldOrder is used only for sorting inside reconcile.
     */
    private record ChoiceOrder(String id, EscadonaConfig.ChoiceDefinition choice, int oldOrder) {
    }

    public record ChoiceSnapshot(String id, String nameKey, String teamName, int order, String slot) {
    }

    /**
     * Outcome of select. Only SELECTED means the player's team changed.
     */
    public enum SelectResult {
        SELECTED,
        ALREADY_SELECTED,
        LOCKED,
        MISSING,
        FAILED
    }
}
