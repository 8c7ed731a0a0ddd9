/*
 * Defines the mod's five packet channels and the server side of its menus. Packets arriving on
 * UPDATE_SETTINGS, PANEL_ACTION and CONFIRM_CHOICE are decoded in the receiver and then queued
 * onto the server thread with server.execute. There, permission level 2 and the match state are
 * checked before the config, match, ranking or choice managers are called. sendPanel and
 * sendChoice push state back on OPEN_PANEL and OPEN_CHOICE, and their write order is the wire
 * format, which the client's reader must match field for field.
 */
package br.com.melmevik.escadona.utils;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class EscadonaNetwork {
    /**
     * Receivers are registered here for UPDATE_SETTINGS, PANEL_ACTION and CONFIRM_CHOICE, while
     * OPEN_PANEL and OPEN_CHOICE are only sent from this side.
     */
    public static final class_2960 OPEN_PANEL = new class_2960("escadona_utils", "open_panel");
    public static final class_2960 UPDATE_SETTINGS = new class_2960("escadona_utils", "update_settings");
    public static final class_2960 PANEL_ACTION = new class_2960("escadona_utils", "panel_action");
    public static final class_2960 OPEN_CHOICE = new class_2960("escadona_utils", "open_choice");
    public static final class_2960 CONFIRM_CHOICE = new class_2960("escadona_utils", "confirm_choice");

    private EscadonaNetwork() {
    }

    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(UPDATE_SETTINGS, (server, player, handler, buf, responseSender) -> {
            // Both varints are read before the hop to the server thread, so the queued task
            // captures plain ints instead of the buffer.
            int teamCount = buf.method_10816();
            int finalists = buf.method_10816();
            server.execute(() -> {
                // A refusal re-sends the panel so the client's form shows the stored values again
                // instead of the rejected edit.
                if (!canConfigure(player)) {
                    player.method_43496(class_2561.method_43471("escadona_utils.menu.error.permission"));
                    sendPanel(player);
                    return;
                }
                // Settings can only be edited while the match state reads 0; any other state is
                // treated as locked.
                if (MatchBridge.readMatchState(server) != 0) {
                    player.method_43496(class_2561.method_43471("escadona_utils.menu.settings.locked"));
                    sendPanel(player);
                    return;
                }

                EscadonaConfig.MatchSettings match = EscadonaUtils.CONFIG.get().match;
                match.teamCount = teamCount;
                match.finalists = finalists;
                // The raw client values are stored first and sanitize() corrects them before
                // saving and syncing, so the saved message reports the corrected mode and
                // finalists, not what was sent.
                match.sanitize();
                EscadonaUtils.CONFIG.save();
                MatchBridge.syncSettings(server, match);
                player.method_43496(class_2561.method_43469("escadona_utils.menu.settings.saved",
                        class_2561.method_43471(modeKey(match.teamCount)), match.finalists));
                sendPanel(player);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PANEL_ACTION, (server, player, handler, buf, responseSender) -> {
            // Action strings are read with a 32-character cap and passed on unchanged;
            // handlePanelAction does nothing for unknown ones.
            String action = buf.method_10800(32);
            server.execute(() -> handlePanelAction(server, player, action));
        });

        ServerPlayNetworking.registerGlobalReceiver(CONFIRM_CHOICE, (server, player, handler, buf, responseSender) -> {
            // Normalised here on receipt; an invalid id becomes null, which confirmChoice reports
            // as missing.
            String choiceId = normalizeChoiceId(buf.method_10800(64));
            server.execute(() -> confirmChoice(server, player, choiceId));
        });
    }

    private static void handlePanelAction(MinecraftServer server, class_3222 player, String action) {
        // Unlike the settings receiver, a refused action sends a message but does not re-send the
        // panel.
        if (!canConfigure(player)) {
            player.method_43496(class_2561.method_43471("escadona_utils.menu.error.permission"));
            return;
        }

        EscadonaConfig.MatchSettings match = EscadonaUtils.CONFIG.get().match;
        match.sanitize();

        if ("start".equals(action)) {
            // Settings are synced just before starting so MatchManager.start sees the current
            // config. On success nothing is sent from here; only a blocked start answers the
            // player.
            MatchBridge.syncSettings(server, match);
            MatchManager.StartResult result = MatchManager.start(server, player.method_51469());
            if (!result.started()) {
                // The block reason chooses the message key through startReasonKey, and teamCount
                // fills that message's argument.
                player.method_43496(class_2561.method_43469(startReasonKey(result.blockReason()), match.teamCount));
                sendPanel(player);
            }
            return;
        }

        if ("end".equals(action)) {
            // A false result from finishMatch is reported as not available, and the panel is
            // refreshed.
            if (!RankingManager.finishMatch(server, true)) {
                player.method_43496(class_2561.method_43471("escadona_utils.menu.end.not_available"));
                sendPanel(player);
            }
            return;
        }

        // Reset only reports back when emergencyReset returns false. Any action other than start,
        // end or reset falls through without a message.
        if ("reset".equals(action) && !MatchManager.emergencyReset(server)) {
            player.method_43496(class_2561.method_43471("escadona_utils.menu.reset.not_needed"));
            sendPanel(player);
        }
    }

    private static void confirmChoice(MinecraftServer server, class_3222 player, String choiceId) {
        if (choiceId == null) {
            player.method_43496(class_2561.method_43471("escadona_utils.choice.error.missing"));
            return;
        }

        // Only MISSING and FAILED produce a message; any other result is silent here.
        ChoiceManager.SelectResult result = ChoiceManager.select(server, player, choiceId);
        if (result == ChoiceManager.SelectResult.MISSING) {
            player.method_43496(class_2561.method_43471("escadona_utils.choice.error.missing"));
        } else if (result == ChoiceManager.SelectResult.FAILED) {
            player.method_43496(class_2561.method_43471("escadona_utils.choice.error.native"));
        }
    }

    public static boolean sendPanel(class_3222 player) {
        // Returns false and sends nothing when the client cannot receive OPEN_PANEL or the player
        // has no server.
        if (!ServerPlayNetworking.canSend(player, OPEN_PANEL)) return false;
        MinecraftServer server = player.method_5682();
        if (server == null) return false;

        // The lobby ranking is reconciled, and the settings are sanitised and synced, before the
        // snapshot is taken so that all of them describe the same state.
        RankingManager.reconcileLobby(server);
        EscadonaConfig.MatchSettings match = EscadonaUtils.CONFIG.get().match;
        match.sanitize();
        MatchBridge.syncSettings(server, match);
        MatchBridge.Snapshot snapshot = MatchBridge.snapshot(server, match);
        List<RankingManager.Placement> ranking = RankingManager.snapshot();
        String themeId = ThemeManager.activeThemeId();
        EscadonaConfig.ThemeDefinition theme = ThemeManager.activeTheme();
        String themeNameKey = theme == null ? "escadona_utils.theme.fallback_name" : theme.nameKey;
        // The colour is masked to RGB, which drops alpha: 0xFFF6C344 becomes 0x00F6C344. That same
        // gold is the fallback when no theme is active.
        int themeColor = theme == null ? 0x00F6C344 : theme.color & 0x00FFFFFF;
        EscadonaConfig.CreatorLinks creatorLinks = EscadonaUtils.CONFIG.get().creatorLinks;
        creatorLinks.sanitize();

        // Wire order: teamCount, finalists, then the theme id, name key and colour, five
        // creator-link strings, the canConfigure flag, and five snapshot varints. After those
        // comes a counted list of ranking entries, each holding a place, a player name, a raw
        // team, a visual key and a colour.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10804(match.teamCount);
        buf.method_10804(match.finalists);
        buf.method_10788(themeId, 64);
        buf.method_10788(themeNameKey, 128);
        buf.writeInt(themeColor);
        buf.method_10788(creatorLinks.creatorName, 64);
        buf.method_10788(creatorLinks.tutorialChannelName, 64);
        buf.method_10788(creatorLinks.tutorialChannelUrl, 512);
        buf.method_10788(creatorLinks.liveChannelName, 64);
        buf.method_10788(creatorLinks.liveChannelUrl, 512);
        buf.writeBoolean(canConfigure(player));
        buf.method_10804(snapshot.state());
        buf.method_10804(snapshot.onlinePlayers());
        buf.method_10804(snapshot.assignedPlayers());
        buf.method_10804(snapshot.activeTeams());
        buf.method_10804(snapshot.startBlockReason());
        buf.method_10804(ranking.size());
        for (RankingManager.Placement placement : ranking) {
            buf.method_10804(placement.place());
            buf.method_10788(placement.playerName(), 32);
            // A null team name goes out as an empty string; a team with no visual gets an empty
            // name key and the grey 0x00A1A4A8.
            String rawTeam = placement.teamName() == null ? "" : placement.teamName();
            ThemeManager.ChoiceVisual visual = ThemeManager.choiceVisualByTeam(rawTeam);
            buf.method_10788(rawTeam, 32);
            buf.method_10788(visual == null ? "" : visual.nameKey(), 128);
            buf.writeInt(visual == null ? 0x00A1A4A8 : visual.color());
        }

        ServerPlayNetworking.send(player, OPEN_PANEL, buf);
        return true;
    }

    public static boolean sendChoice(class_3222 player, String rawChoiceId) {
        // Returns false when the channel is unsupported, there is no server, the id is invalid, or
        // the id is absent from the active choices.
        if (!ServerPlayNetworking.canSend(player, OPEN_CHOICE)) return false;
        MinecraftServer server = player.method_5682();
        if (server == null) return false;

        String choiceId = normalizeChoiceId(rawChoiceId);
        if (choiceId == null) return false;

        // The offered choice comes from ThemeManager.activeChoices(), while the player's current
        // choice is looked up in the config's choices map.
        EscadonaConfig.ChoiceDefinition choice = ThemeManager.activeChoices().get(choiceId);
        if (choice == null) return false;

        // The choice is sanitised with its id before any of its fields are read into the packet.
        choice.sanitize(choiceId);
        String currentId = currentChoiceId(player);
        EscadonaConfig.ChoiceDefinition current = currentId == null
                ? null
                : EscadonaUtils.CONFIG.get().choices.get(currentId);
        String currentNameKey = current == null ? "" : current.nameKey;
        int currentColor = current == null ? 0x00A1A4A8 : current.color & 0x00FFFFFF;
        int playersInChoice = 0;
        // Counts online players whose team (method_5781, then method_1197) has a name equal to
        // choice.teamName, ignoring case. A null or blank teamName leaves the count at 0, and so
        // do players with no team.
        if (choice.teamName != null && !choice.teamName.isBlank()) {
            for (class_3222 online : server.method_3760().method_14571()) {
                if (online.method_5781() != null && choice.teamName.equalsIgnoreCase(online.method_5781().method_1197())) {
                    playersInChoice++;
                }
            }
        }

        // Wire order: id, name, description and kit keys, RGB colour, player count, then the
        // current choice's id, name key and colour, then the match state.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10788(choiceId, 64);
        buf.method_10788(choice.nameKey, 128);
        buf.method_10788(choice.descriptionKey, 128);
        buf.method_10788(choice.kitKey, 128);
        buf.writeInt(choice.color & 0x00FFFFFF);
        buf.method_10804(playersInChoice);
        buf.method_10788(currentId == null ? "" : currentId, 64);
        buf.method_10788(currentNameKey == null ? "" : currentNameKey, 128);
        buf.writeInt(currentColor);
        // The match state is read fresh at send time and written last.
        buf.method_10804(MatchBridge.readMatchState(server));
        ServerPlayNetworking.send(player, OPEN_CHOICE, buf);
        return true;
    }

    public static String currentChoiceId(class_3222 player) {
        return ChoiceManager.currentChoiceId(player);
    }

    public static boolean canConfigure(class_3222 player) {
        // Configuring requires permission level 2 on the player's command source.
        return player.method_5671().method_9259(2);
    }

    public static String modeKey(int teamCount) {
        // teamCount is clamped to 2..5, so 1 gives the key ending in mode.2 and 7 gives the one
        // ending in mode.5.
        return "escadona_utils.menu.mode." + Math.max(2, Math.min(5, teamCount));
    }

    public static String startReasonKey(int reason) {
        // Reasons 1 to 7 have their own keys; 0 and any other value map to generic.
        return switch (reason) {
            case 1 -> "escadona_utils.menu.play.blocked.state";
            case 2 -> "escadona_utils.menu.play.blocked.no_players";
            case 3 -> "escadona_utils.menu.play.blocked.unassigned";
            case 4 -> "escadona_utils.menu.play.blocked.teams";
            case 5 -> "escadona_utils.menu.play.blocked.finalists";
            case 6 -> "escadona_utils.menu.play.blocked.setup";
            case 7 -> "escadona_utils.menu.play.blocked.theme_capacity";
            default -> "escadona_utils.menu.play.blocked.generic";
        };
    }

    private static String normalizeChoiceId(String raw) {
        if (raw == null) return null;
        // The id is lowercased with Locale.ROOT, then trimmed, and must then be 1 to 64 of a-z,
        // 0-9, '_' or '-'. " Red_Team " becomes "red_team", while "red team" or a blank string
        // give null.
        String id = raw.toLowerCase(Locale.ROOT).trim();
        return id.matches("[a-z0-9_-]{1,64}") ? id : null;
    }
}
