/*
 * Records the order in which participants finish a running match and publishes it to the EscRank
 * objective. registerArrival only accepts arrivals in state 2. It appends a Placement, tags the
 * player finished and spectator, writes the place and arrival count, and calls finishMatch once
 * the finalist target is reached. PLACEMENTS and FINISHED are shared static state, and every
 * public method synchronizes on the class. clear empties both and resets the scoreboard, and
 * reconcileLobby calls it when state 0 is seen with leftovers.
 */
package br.com.melmevik.escadona.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Controla o placar oficial "EscRank" e visibilidade pós-chegada. */
public final class RankingManager {
	private static final String RANK_OBJECTIVE = "EscRank";
	private static final String ARRIVALS_SCORE = "Chegadas";
	private static final String PARTICIPANT_TAG = "Escadona_Participante";
	private static final String FINISHED_TAG = "Escadona_Finalizado";
	private static final String SPECTATOR_TAG = "Escadona_Espectador";
	/**
	 * Arrival order: each entry's place is its index plus one.
	 */
	private static final List<Placement> PLACEMENTS = new ArrayList<>();
	/**
	 * UUIDs of finished players; a player counts as finished if the UUID is here or FINISHED_TAG
	 * is present.
	 */
	private static final Set<UUID> FINISHED = new HashSet<>();

	private RankingManager() {
	}

	public static synchronized void prepareNewMatch(MinecraftServer server) {
		clear(server);
	}

	public static synchronized void clear(MinecraftServer server) {
		PLACEMENTS.clear();
		FINISHED.clear();
		ensureObjectives(server);
		// Objectives are ensured first so these commands have targets. The commands reset every
		// holder's EscRank score, zero Chegadas and remove FINISHED_TAG from all players.
		run(server, "scoreboard players reset * " + RANK_OBJECTIVE);
		run(server, "scoreboard players set " + ARRIVALS_SCORE + " " + MatchBridge.CONFIG_OBJECTIVE + " 0");
		run(server, "tag @a remove " + FINISHED_TAG);
	}

	public static synchronized void reconcileLobby(MinecraftServer server) {
		if (MatchBridge.readMatchState(server) == 0 && (!PLACEMENTS.isEmpty() || !FINISHED.isEmpty())) {
			clear(server);
		}
	}

	public static synchronized ArrivalResult registerArrival(MinecraftServer server, class_3222 player) {
		if (MatchBridge.readMatchState(server) != 2) {
			player.method_7353(class_2561.method_43471("escadona_utils.rank.not_playing"), true);
			return ArrivalResult.NOT_PLAYING;
		}
		if (!player.method_5752().contains(PARTICIPANT_TAG)) {
			player.method_7353(class_2561.method_43471("escadona_utils.rank.not_participant"), true);
			return ArrivalResult.NOT_PARTICIPANT;
		}
		UUID uuid = player.method_5667();
		if (FINISHED.contains(uuid) || player.method_5752().contains(FINISHED_TAG)) {
			player.method_7353(class_2561.method_43471("escadona_utils.rank.already_finished"), true);
			return ArrivalResult.ALREADY_FINISHED;
		}

		EscadonaConfig.MatchSettings settings = EscadonaUtils.CONFIG.get().match;
		// Settings are sanitized and pushed to EscConfig on each arrival, so FinalistasAlvo
		// matches the finalists value tested below.
		settings.sanitize();
		MatchBridge.syncSettings(server, settings);
		ensureObjectives(server);

		// Example: after two earlier arrivals, the next player gets place 3 and Chegadas becomes
		// 3.
		int place = PLACEMENTS.size() + 1;
		// A player without a team is stored with an empty team name.
		String team = player.method_5781() == null ? "" : player.method_5781().method_1197();
		Placement placement = new Placement(place, player.method_5667(), player.method_7334().getName(), team);
		PLACEMENTS.add(placement);
		FINISHED.add(uuid);

		player.method_5780(FINISHED_TAG);
		player.method_5780(SPECTATOR_TAG);
		run(server, "scoreboard players set " + player.method_5820() + " " + RANK_OBJECTIVE + " " + place);
		run(server, "scoreboard players set " + ARRIVALS_SCORE + " " + MatchBridge.CONFIG_OBJECTIVE + " " + PLACEMENTS.size());
		player.method_7353(class_2561.method_43469("escadona_utils.rank.you_finished", place), true);
		for (class_3222 online : server.method_3760().method_14571()) {
			online.method_43496(class_2561.method_43469("escadona_utils.rank.arrival_broadcast", player.method_5476(), place));
		}
		player.method_7336(class_1934.field_9219);
		// The tp command only runs when the config has a point named "final".
		if (EscadonaUtils.CONFIG.get().points.containsKey("final")) {
			run(server, "escadona tp final " + player.method_5820());
		}

		// Example: with finalists 3, the third accepted arrival triggers finishMatch. That call
		// does nothing and returns false if the state is no longer 2 or beginFinishing refuses.
		if (PLACEMENTS.size() >= settings.finalists) {
			finishMatch(server, false);
		}
		return ArrivalResult.ACCEPTED;
	}

	public static synchronized boolean finishMatch(MinecraftServer server, boolean manual) {
		int state = MatchBridge.readMatchState(server);
		if (state != 2) {
			return false;
		}
		// The broadcast is sent only after beginFinishing succeeds, so a refused finish sends no
		// message.
		if (!MatchManager.beginFinishing(server)) {
			return false;
		}
		for (class_3222 online : server.method_3760().method_14571()) {
			online.method_43496(class_2561.method_43469(manual
					? "escadona_utils.rank.match_ended_manual"
					: "escadona_utils.rank.target_reached", PLACEMENTS.size()));
		}
		return true;
	}

	public static synchronized List<Placement> snapshot() {
		// Returns a read-only copy, so callers cannot change the ranking and later arrivals do not
		// appear in it.
		return Collections.unmodifiableList(new ArrayList<>(PLACEMENTS));
	}

	public static synchronized int size() {
		return PLACEMENTS.size();
	}

	private static void ensureObjectives(MinecraftServer server) {
		if (server.method_3845().method_1170(MatchBridge.CONFIG_OBJECTIVE) == null) {
			run(server, "scoreboard objectives add " + MatchBridge.CONFIG_OBJECTIVE + " dummy");
		}
		if (server.method_3845().method_1170(RANK_OBJECTIVE) == null) {
			run(server, "scoreboard objectives add " + RANK_OBJECTIVE + " dummy");
		}
	}

	private static void run(MinecraftServer server, String command) {
		server.method_3734().method_44252(server.method_3739(), command);
	}

	public enum ArrivalResult {
		ACCEPTED,
		NOT_PLAYING,
		NOT_PARTICIPANT,
		ALREADY_FINISHED
	}

	public record Placement(int place, UUID playerId, String playerName, String teamName) {
	}
}
