/*
 * Delivers configured kits to participants when the polled match state goes from 0 to 1. tick is
 * called repeatedly with a server and records the latest state for that server in LAST_STATE. On
 * the 0 to 1 transition it calls giveMatchKits, which resolves each tagged player's choice to a
 * ChoiceDefinition and passes its kitId to giveKit. giveKit runs the kit's commands and reports
 * GIVEN, MISSING or FAILED, and tick logs the totals as a GiveSummary.
 */
package br.com.melmevik.escadona.utils;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Relê o estado de partida por polling para entregar os kits quando a partida começa. */
public final class KitManager {
	private static final String PARTICIPANT_TAG = "Escadona_Participante";
	/**
	 * Holds the last state seen per server; weak keys let an entry be dropped once its server
	 * object is no longer referenced elsewhere.
	 */
	private static final Map<MinecraftServer, Integer> LAST_STATE = new WeakHashMap<>();

	private KitManager() {
	}

	public static void tick(MinecraftServer server) {
		int state = MatchBridge.readMatchState(server);
		Integer previous = LAST_STATE.put(server, state);
		// The first tick for a server only stores a baseline, so a server already in state 1 when
		// polling starts gets no kits.
		if (previous == null) {
			return;
		}
		if (previous == 0 && state == 1) {
			GiveSummary summary = giveMatchKits(server);
			EscadonaUtils.LOGGER.info("Kits da partida: {} entregue(s), {} sem escolha/kit, {} falha(s).",
					summary.given(), summary.missing(), summary.failed());
		}
	}

	public static GiveSummary giveMatchKits(MinecraftServer server) {
		int given = 0;
		int missing = 0;
		int failed = 0;
		for (class_3222 player : server.method_3760().method_14571()) {
			if (!player.method_5752().contains(PARTICIPANT_TAG)) {
				continue;
			}
			String choiceId = EscadonaNetwork.currentChoiceId(player);
			// A player with no choice, and a choice id absent from config, both count as missing
			// rather than failed.
			if (choiceId == null) {
				missing++;
				continue;
			}
			EscadonaConfig.ChoiceDefinition choice = EscadonaUtils.CONFIG.get().choices.get(choiceId);
			if (choice == null) {
				missing++;
				continue;
			}
			choice.sanitize(choiceId);
			switch (giveKit(player, choice.kitId)) {
				case GIVEN -> given++;
				case MISSING -> missing++;
				case FAILED -> failed++;
			}
		}
		return new GiveSummary(given, missing, failed);
	}

	public static GiveResult giveKit(class_3222 player, String rawKitId) {
		String kitId = normalizeId(rawKitId);
		if (kitId == null) {
			return GiveResult.MISSING;
		}
		EscadonaConfig.KitDefinition kit = EscadonaUtils.CONFIG.get().kits.get(kitId);
		if (kit == null) {
			return GiveResult.MISSING;
		}
		kit.sanitize(kitId);

		MinecraftServer server = player.method_5682();
		if (server == null) {
			return GiveResult.FAILED;
		}
		try {
			class_2168 source = player.method_5671().method_9206(2).method_9217();
			// When clearInventory is set, "clear @s" runs before any kit command.
			if (kit.clearInventory) {
				server.method_3734().method_44252(source, "clear @s");
			}
			for (String rawCommand : kit.commands) {
				String command = sanitizeCommand(rawCommand);
				if (command == null) {
					continue;
				}
				server.method_3734().method_44252(source, command);
			}
			return GiveResult.GIVEN;
		} catch (RuntimeException exception) {
			EscadonaUtils.LOGGER.error("Falha ao entregar kit '{}' para {}", kitId, player.method_7334().getName(), exception);
			return GiveResult.FAILED;
		}
	}

	private static String sanitizeCommand(String raw) {
		if (raw == null) {
			return null;
		}
		String command = raw.trim();
		// Strips any number of leading slashes with the spaces after them, e.g. " / /give x"
		// becomes "give x".
		while (command.startsWith("/")) {
			command = command.substring(1).trim();
		}
		// Blank commands and commands with line breaks are skipped instead of run.
		if (command.isBlank() || command.indexOf('\n') >= 0 || command.indexOf('\r') >= 0) {
			return null;
		}
		return command;
	}

	public static String normalizeId(String raw) {
		if (raw == null) {
			return null;
		}
		String id = raw.toLowerCase(Locale.ROOT).trim();
		// Example: " Red_Team " becomes "red_team" and passes, while "red team" (space) or an id
		// longer than 64 characters gives null.
		return id.matches("[a-z0-9_-]{1,64}") ? id : null;
	}

	public enum GiveResult {
		GIVEN,
		MISSING,
		FAILED
	}

	public record GiveSummary(int given, int missing, int failed) {
	}
}
