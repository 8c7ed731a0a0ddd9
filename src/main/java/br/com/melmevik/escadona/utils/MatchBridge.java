/*
 * Decides whether a match can start and mirrors match settings into the EscConfig scoreboard
 * objective. snapshot counts online players and their chosen teams, then asks validateStart for a
 * numeric block reason. Only when that passes does it also call MatchManager.validateSetup.
 * syncSettings creates the objective when it is absent and writes TimesAlvo and FinalistasAlvo
 * through server commands.
 */
package br.com.melmevik.escadona.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Lê o estado da partida e publica as configurações no placar "EscConfig". */
public final class MatchBridge {
	public static final String CONFIG_OBJECTIVE = "EscConfig";
	public static final String TEAM_COUNT_SCORE = "TimesAlvo";
	public static final String FINALISTS_SCORE = "FinalistasAlvo";

	private MatchBridge() {
	}

	public static Snapshot snapshot(MinecraftServer server, EscadonaConfig.MatchSettings settings) {
		int state = readMatchState(server);
		int online = server.method_3760().method_14571().size();
		int assigned = 0;
		// Insertion-ordered set whose size is the number of distinct choices in use, so two
		// players on the same choice count once.
		Set<String> active = new LinkedHashSet<>();
		for (class_3222 player : server.method_3760().method_14571()) {
			String choice = ChoiceManager.currentChoiceId(player);
			if (choice != null) {
				assigned++;
				active.add(choice);
			}
		}
		int reason = validateStart(
				state,
				online,
				assigned,
				active.size(),
				ThemeManager.activeChoices().size(),
				settings.teamCount,
				settings.finalists);
		// Setup validation only runs when every count check passed, so reason 6 never hides an
		// earlier reason.
		if (reason == 0 && !MatchManager.validateSetup(server)) {
			reason = 6;
		}
		return new Snapshot(state, online, assigned, active.size(), reason);
	}

	public static int readMatchState(MinecraftServer server) {
		return MatchManager.stateId(server);
	}

	public static void syncSettings(MinecraftServer server, EscadonaConfig.MatchSettings settings) {
		// The objective is created first because the "players set" commands below need it to
		// exist.
		if (server.method_3845().method_1170(CONFIG_OBJECTIVE) == null) {
			server.method_3734().method_44252(server.method_3739(),
					"scoreboard objectives add " + CONFIG_OBJECTIVE + " dummy");
		}
		server.method_3734().method_44252(server.method_3739(),
				"scoreboard players set " + TEAM_COUNT_SCORE + " " + CONFIG_OBJECTIVE + " " + settings.teamCount);
		server.method_3734().method_44252(server.method_3739(),
				"scoreboard players set " + FINALISTS_SCORE + " " + CONFIG_OBJECTIVE + " " + settings.finalists);
	}

	private static int validateStart(int state, int online, int assigned, int activeTeams, int availableChoices,
			int targetTeams, int finalists) {
		// Checks run in this fixed order and the first failure wins. Example: 4 online, 4
		// assigned, 3 available choices and a target of 4 returns 7 before the team count is
		// compared.
		if (state != 0) {
			return 1;
		}
		if (online <= 0) {
			return 2;
		}
		if (assigned != online) {
			return 3;
		}
		if (availableChoices < targetTeams) {
			return 7;
		}
		if (activeTeams != targetTeams) {
			return 4;
		}
		// By this point assigned equals online, so finalists is effectively compared with the
		// online count.
		if (finalists > assigned) {
			return 5;
		}
		return 0;
	}

	/** @param startBlockReason 0=ok 1=já iniciou 2=sem jogadores online 3=faltam escolhas 4=times incompletos 5=finalistas > jogadores 6=setup 7=escolhas insuficientes no tema */
	public record Snapshot(int state, int onlinePlayers, int assignedPlayers, int activeTeams, int startBlockReason) {
		public boolean canStart() {
			return startBlockReason == 0;
		}
	}
}
