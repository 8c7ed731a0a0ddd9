/*
 * Runs one match per server as a state machine that moves from LOBBY to PREPARING to RUNNING to
 * FINISHING and back to LOBBY. startInternal checks the config, pastes each active choice's
 * schematic into its slot, tags and teleports every online player, hands out kits and then arms a
 * countdown that runs on ticks. tick advances that countdown into RUNNING, counts FINISHING down
 * to resetNow, and keeps non-participants out in every state except LOBBY. A per-server Session
 * holds the state, timers, participants, slots and the pets that existed before the match. Each
 * state change is mirrored to the EstadoPartida scoreboard, and a failed preparation rolls back
 * through failPreparation.
 */
package br.com.melmevik.escadona.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1321;
import net.minecraft.class_1934;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class MatchManager {
	/**
	 * These tags stay on the player between sessions, which is why handleJoin and resetNow strip
	 * them from anyone still carrying them once the lobby is active.
	 */
	private static final String PARTICIPANT_TAG = "Escadona_Participante";
	private static final String ENTRY_BLOCKED_TAG = "Escadona_EntradaBloqueada";
	private static final String SPECTATOR_TAG = "Escadona_Espectador";
	private static final String FINISHED_TAG = "Escadona_Finalizado";
	/**
	 * A slot tag is this prefix plus one entry of SLOTS, for example Escadona_Slot_C;
	 * removePlayerSlotTags clears all five before a new one is added, so a player holds at most
	 * one slot tag.
	 */
	private static final String PLAYER_SLOT_PREFIX = "Escadona_Slot_";
	/**
	 * Fixed slot ids walked by the arena clear, the hologram refresh and the tag cleanup;
	 * clearLoadedArena never clears a slot that is not listed here.
	 */
	private static final String[] SLOTS = { "A", "B", "C", "D", "E" };

	/**
	 * Durations are counted in calls to tick; at 20 ticks per second the ready wait is 2 s, each
	 * countdown step is 1 s and the finish display is 8 s.
	 */
	private static final int ARENA_READY_WAIT_TICKS = 40;
	/**
	 * The first hologram refresh comes after a 5-tick delay and later ones after 10 ticks, with 3
	 * refreshes in all, so they land on the 6th, 17th and 28th PREPARING tick, before the first
	 * countdown title at tick 40.
	 */
	private static final int ARENA_HOLOGRAM_REFRESH_TICKS = 5;
	private static final int ARENA_HOLOGRAM_REFRESH_RETRY_TICKS = 10;
	private static final int ARENA_HOLOGRAM_REFRESH_ATTEMPTS = 3;
	private static final int COUNTDOWN_STEP_TICKS = 20;
	private static final int FINISH_DISPLAY_TICKS = 160;
	/**
	 * keepNearPoint compares squared distances, so this radius becomes 30 * 30 = 900.
	 */
	private static final double LOBBY_GUARD_RADIUS = 30.0D;
	/**
	 * Weak keys let the Session of a stopped server be collected; all access goes through
	 * session(), which synchronizes on this map.
	 */
	private static final Map<MinecraftServer, Session> SESSIONS = new WeakHashMap<>();

	private MatchManager() {
	}

	/**
	 * id is the value written to the EstadoPartida scoreboard and returned by stateId, so any
	 * change to the constants has to keep these numbers.
	 */
	public enum State {
		LOBBY(0), PREPARING(1), RUNNING(2), FINISHING(3);

		public final int id;

		State(int id) {
			this.id = id;
		}
	}

	/**
	 * Expected once per server tick, since every timer here counts calls to this method. PREPARING
	 * drives the hologram refresh and the countdown, FINISHING counts phaseTicks down to a reset,
	 * and the guard runs in every state except LOBBY.
	 */
	public static void tick(MinecraftServer server) {
		Session session = session(server);
		if (session.state == State.PREPARING) {
			tickArenaHologramRefresh(server, session);
			tickCountdown(server, session);
		} else if (session.state == State.FINISHING) {
			// beginFinishing sets 160, so resetNow fires on the 160th call; the <= 0 test also
			// resets at once if the counter was already zero.
			if (session.phaseTicks > 0)
				session.phaseTicks--;
			if (session.phaseTicks <= 0)
				resetNow(server, false);
		}
		// After a FINISHING reset the state is LOBBY again, so the guard is skipped on that same
		// tick.
		if (session.state != State.LOBBY)
			guardNonParticipants(server, session);
	}

	public static State state(MinecraftServer server) {
		return session(server).state;
	}

	public static int stateId(MinecraftServer server) {
		return state(server).id;
	}

	/**
	 * Runs the same per-choice check that startInternal uses, without touching the world; an empty
	 * choice list counts as valid.
	 */
	public static boolean validateSetup(MinecraftServer server) {
		return setupProblem(server, ChoiceManager.snapshot(server)) == null;
	}

	public static StartResult start(MinecraftServer server, class_3218 arenaLevel) {
		return startInternal(server, arenaLevel, false);
	}

	public static StartResult forceStart(MinecraftServer server, class_3218 arenaLevel) {
		return startInternal(server, arenaLevel, true);
	}

	/**
	 * The steps run in a fixed order: gate checks, session reset, pet snapshot, PREPARING, arena
	 * clear, pastes, player placement, kits, countdown. Any failure after PREPARING goes through
	 * failPreparation, which returns the server to LOBBY, and the caller receives blockReason 6.
	 */
	private static StartResult startInternal(MinecraftServer server, class_3218 arenaLevel, boolean ignoreTeamCount) {
		EscadonaConfig.MatchSettings settings = EscadonaUtils.CONFIG.get().match;
		settings.sanitize();
		MatchBridge.Snapshot snapshot = MatchBridge.snapshot(server, settings);
		if (!snapshot.canStart()) {
			int reason = snapshot.startBlockReason();
			// When the bridge refuses to start, only reason 4 can be bypassed, and only through
			// forceStart; every other reason is returned unchanged.
			if (!ignoreTeamCount || reason != 4)
				return StartResult.blocked(reason);
		}

		List<ChoiceManager.ChoiceSnapshot> activeChoices = ChoiceManager.snapshot(server);
		// Setup is checked before any world change, so a missing kit or schematic returns 6 and
		// leaves the arena untouched.
		SetupProblem setup = setupProblem(server, activeChoices);
		if (setup != null) {
			EscadonaUtils.LOGGER.warn("Partida não iniciada: {}", setup);
			return StartResult.blocked(6);
		}

		Session session = session(server);
		// Clears leftovers from an earlier run before storing the arena dimension id, which
		// resolveArenaLevel later matches by string.
		session.resetRuntime();
		session.arenaDimension = arenaLevel.method_27983().method_29177().toString();
		// Pets that exist before the match are recorded here so the reset only removes pets that
		// participants tamed during the match; this must run before any participant can tame one.
		snapshotPreexistingPets(server, session);
		setState(server, session, State.PREPARING);
		RankingManager.prepareNewMatch(server);
		// Clears the scheduled countdown functions so an old schedule cannot fire over the
		// countdown that tick drives.
		cancelLegacyCountdownSchedules(server);

		// Existing slot builds are cleared first; a WORLDEDIT_ERROR status aborts the start before
		// anything is pasted.
		if (!clearLoadedArena(arenaLevel)) {
			failPreparation(server, arenaLevel, session, "clear");
			return StartResult.failed();
		}
		// Maps each choice id to its slot, so the loop below can place each player by their
		// current choice.
		Map<String, String> slotByChoice = new HashMap<>();
		for (ChoiceManager.ChoiceSnapshot active : activeChoices) {
			EscadonaConfig.ChoiceDefinition choice = EscadonaUtils.CONFIG.get().choices.get(active.id());
			if (choice == null) {
				failPreparation(server, arenaLevel, session, "choice:" + active.id());
				return StartResult.failed();
			}
			choice.sanitize(active.id());
			EscadonaConfig.SlotPosition slotPosition = EscadonaUtils.CONFIG.get().slots.get(active.slot());
			SchematicService.PasteResult paste = EscadonaUtils.SCHEMATICS.paste(arenaLevel, active.slot(),
					choice.schematic, slotPosition);
			if (paste.status() != SchematicService.Status.SUCCESS) {
				failPreparation(server, arenaLevel, session,
						active.slot() + ":" + choice.schematic + ":" + paste.status());
				return StartResult.failed();
			}
			slotByChoice.put(active.id(), active.slot());
		}

		// Agenda algumas atualizações dos hologramas da arena durante a preparação.
		session.arenaHologramRefreshTicks = ARENA_HOLOGRAM_REFRESH_TICKS;
		session.arenaHologramRefreshAttempts = ARENA_HOLOGRAM_REFRESH_ATTEMPTS;

		// Every online player must hold a choice whose slot was pasted. A single player without
		// one aborts the whole start, and players who were already teleported are sent back by
		// failPreparation.
		for (class_3222 player : server.method_3760().method_14571()) {
			String choiceId = ChoiceManager.currentChoiceId(player);
			String slot = choiceId == null ? null : slotByChoice.get(choiceId);
			if (slot == null) {
				failPreparation(server, arenaLevel, session, "player-without-slot:" + player.method_7334().getName());
				return StartResult.failed();
			}
			// The player is recorded as a participant before the teleport, so if the teleport
			// fails, failPreparation, which walks the participants, also restores this player.
			session.participants.add(player.method_5667());
			session.playerSlots.put(player.method_5667(), slot);
			prepareParticipant(player, slot);
			if (!teleportToSlot(server, player, slot, arenaLevel)) {
				failPreparation(server, arenaLevel, session, "tp:" + slot);
				return StartResult.failed();
			}
			// Sets the player's respawn point at the slot position they just reached.
			runAsPlayer(player, "spawnpoint @s");
		}

		// A contagem só começa se todos os participantes receberem kit.
		KitManager.GiveSummary kits = KitManager.giveMatchKits(server);
		EscadonaUtils.LOGGER.info("Kits da partida 0.16: {} entregue(s), {} sem escolha/kit, {} falha(s).",
				kits.given(), kits.missing(), kits.failed());
		if (kits.failed() > 0 || kits.missing() > 0) {
			failPreparation(server, arenaLevel, session, "kits:" + kits);
			return StartResult.failed();
		}

		// Slowness 255 for 8 s holds participants in place. The wait of 40 ticks plus four steps
		// of 20 ticks takes 120 ticks, which is 6 s, and the ONE step clears the effect when the
		// match starts.
		forEachParticipant(server, session,
				player -> runAsPlayer(player, "effect give @s minecraft:slowness 8 255 true"));
		actionbarParticipants(server, session, "escadona.mensagem.montagem.pronta", class_124.field_1060);
		// The countdown is armed last; tick shows the first title once these 40 ticks have passed.
		session.countdownPhase = CountdownPhase.READY_WAIT;
		session.phaseTicks = ARENA_READY_WAIT_TICKS;
		return StartResult.success();
	}

	/**
	 * Only RUNNING can enter FINISHING; any other state returns false, so repeated calls do not
	 * restart the 160-tick display.
	 */
	public static boolean beginFinishing(MinecraftServer server) {
		Session session = session(server);
		if (session.state != State.RUNNING)
			return false;
		setState(server, session, State.FINISHING);
		session.countdownPhase = CountdownPhase.NONE;
		session.phaseTicks = FINISH_DISPLAY_TICKS;
		return true;
	}

	/**
	 * Does nothing in LOBBY; in any other state it resets at once, whatever the countdown or
	 * finish timer shows, and the reset is logged as an emergency.
	 */
	public static boolean emergencyReset(MinecraftServer server) {
		Session session = session(server);
		if (session.state == State.LOBBY)
			return false;
		resetNow(server, true);
		return true;
	}

	/**
	 * Clears the arena, match pets, ranking and selections, strips match state from online
	 * players, sets LOBBY, then notifies everyone and sends them to the lobby, so players are
	 * moved only after their match state is gone.
	 */
	public static void resetNow(MinecraftServer server, boolean emergency) {
		Session session = session(server);
		cancelLegacyCountdownSchedules(server);
		class_3218 arenaLevel = resolveArenaLevel(server, session);
		boolean arenaOk = true;
		if (arenaLevel != null) {
			arenaOk = clearLoadedArena(arenaLevel);
			cleanupArenaEntities(arenaLevel);
		} else {
			EscadonaUtils.LOGGER.warn(
					"Reset 0.16: dimensão da arena não encontrada; limpando entidades técnicas em todas as dimensões.");
			for (class_3218 level : server.method_3738())
				cleanupArenaEntities(level);
		}
		// Must run before resetRuntime, which empties the participant and pet sets that this
		// cleanup reads.
		cleanupMatchPets(server, session);
		RankingManager.clear(server);
		ChoiceManager.clearAllSelections(server);
		// The list is copied once and reused by all three loops, so the same players are notified
		// and teleported.
		List<class_3222> online = new ArrayList<>(server.method_3760().method_14571());
		for (class_3222 player : online) {
			// A player counts as having match state if the session recorded them or they carry any
			// match tag; the tag check also covers players left over from a session that was
			// already reset.
			boolean hadMatchState = session.participants.contains(player.method_5667())
					|| player.method_5752().contains(PARTICIPANT_TAG) || player.method_5752().contains(FINISHED_TAG)
					|| player.method_5752().contains(SPECTATOR_TAG) || player.method_5752().contains(ENTRY_BLOCKED_TAG);
			runAsPlayer(player, "effect clear @s");
			// Inventories are cleared only for participants; blocked players and spectators keep
			// their items.
			if (session.participants.contains(player.method_5667()) || player.method_5752().contains(PARTICIPANT_TAG))
				runAsPlayer(player, "clear @s");
			// The game mode is changed only for players who had match state, so a player
			// spectating outside the match is left alone.
			if (hadMatchState && (player.method_7325() || player.method_5752().contains(SPECTATOR_TAG)))
				player.method_7336(class_1934.field_9215);
			player.method_5738(PARTICIPANT_TAG);
			player.method_5738(FINISHED_TAG);
			player.method_5738(ENTRY_BLOCKED_TAG);
			player.method_5738(SPECTATOR_TAG);
			removePlayerSlotTags(player);
		}
		session.resetRuntime();
		setState(server, session, State.LOBBY);
		// Reconciles choices only after the selections are cleared and LOBBY is set.
		ChoiceManager.reconcile(server);
		for (class_3222 player : online) {
			player.method_7353(class_2561.method_43471("escadona.mensagem.reset")
					.method_27695(class_124.field_1060, class_124.field_1067), true);
			runAsPlayer(player,
					"execute at @s run playsound minecraft:block.beacon.activate master @s ~ ~ ~ 1 1");
		}
		for (class_3222 player : online) {
			// The lobby point's dimension comes from config, with the player's own level as the
			// fallback when it names none; the spawn and vitals are set only if the teleport
			// happened.
			if (teleportToPoint(server, player, "lobby", player.method_51469())) {
				runAsPlayer(player, "spawnpoint @s");
				restoreLobbyVitals(player);
			}
		}
		if (!arenaOk)
			EscadonaUtils.LOGGER.warn("Reset 0.16 concluído com falha parcial ao limpar um ou mais slots.");
		EscadonaUtils.LOGGER.info("Reset nativo 0.16 concluído (emergency={}).", emergency);
	}

	/**
	 * Cleans up a player who joins during LOBBY while still carrying match or slot tags, such as
	 * someone who logged out mid-match; outside LOBBY the player is left to guardNonParticipants.
	 */
	public static void handleJoin(class_3222 player) {
		MinecraftServer server = player.method_5682();
		if (server == null || state(server) != State.LOBBY)
			return;
		boolean stale = player.method_5752().contains(PARTICIPANT_TAG) || player.method_5752().contains(FINISHED_TAG)
				|| player.method_5752().contains(SPECTATOR_TAG) || player.method_5752().contains(ENTRY_BLOCKED_TAG);
		for (String slot : SLOTS)
			stale |= player.method_5752().contains(PLAYER_SLOT_PREFIX + slot);
		if (!stale)
			return;
		runAsPlayer(player, "effect clear @s");
		// Clears the inventory on a participant or finished tag; unlike resetNow, session
		// membership plays no part here because the session is in LOBBY.
		if (player.method_5752().contains(PARTICIPANT_TAG) || player.method_5752().contains(FINISHED_TAG))
			runAsPlayer(player, "clear @s");
		if (player.method_7325() || player.method_5752().contains(SPECTATOR_TAG))
			player.method_7336(class_1934.field_9215);
		player.method_5738(PARTICIPANT_TAG);
		player.method_5738(FINISHED_TAG);
		player.method_5738(SPECTATOR_TAG);
		player.method_5738(ENTRY_BLOCKED_TAG);
		removePlayerSlotTags(player);
		if (teleportToPoint(server, player, "lobby", player.method_51469())) {
			runAsPlayer(player, "spawnpoint @s");
			restoreLobbyVitals(player);
		}
	}

	/**
	 * Only online players with a recorded slot appear, and the result is an unmodifiable copy.
	 */
	public static List<PlayerSlot> playerSlots(MinecraftServer server) {
		Session session = session(server);
		List<PlayerSlot> result = new ArrayList<>();
		for (class_3222 player : server.method_3760().method_14571()) {
			String slot = session.playerSlots.get(player.method_5667());
			if (slot != null)
				result.add(new PlayerSlot(player.method_7334().getName(), slot));
		}
		return List.copyOf(result);
	}

	/**
	 * A tick counter of -1 means the refresh is off. When the counter reaches 0 it refreshes,
	 * spends one attempt and re-arms for 10 ticks while attempts remain; otherwise it switches
	 * itself off.
	 */
	private static void tickArenaHologramRefresh(MinecraftServer server, Session session) {
		if (session.arenaHologramRefreshTicks < 0 || session.arenaHologramRefreshAttempts <= 0)
			return;
		if (session.arenaHologramRefreshTicks > 0) {
			session.arenaHologramRefreshTicks--;
			return;
		}

		class_3218 arenaLevel = resolveArenaLevel(server, session);
		refreshLoadedArenaHolograms(arenaLevel);

		session.arenaHologramRefreshAttempts--;
		session.arenaHologramRefreshTicks = session.arenaHologramRefreshAttempts > 0
				? ARENA_HOLOGRAM_REFRESH_RETRY_TICKS
				: -1;
	}

	/**
	 * Only slots whose loaded state has bounds are refreshed.
	 */
	private static void refreshLoadedArenaHolograms(class_3218 level) {
		for (String slot : SLOTS) {
			EscadonaConfig.LoadedState state = EscadonaUtils.CONFIG.get().loaded.get(slot);
			if (state != null && state.bounds() != null)
				EscadonaUtils.SCHEMATICS.refreshHolograms(level, slot);
		}
	}

	/**
	 * Decrements first and then acts, so a step armed with 20 fires on the 20th call. Each case
	 * shows a title, plays a ping and arms the next step; ONE clears effects, plays the start
	 * sound and sets RUNNING, after which tick stops calling here.
	 */
	private static void tickCountdown(MinecraftServer server, Session session) {
		if (session.phaseTicks > 0)
			session.phaseTicks--;
		if (session.phaseTicks > 0)
			return;
		switch (session.countdownPhase) {
			case READY_WAIT -> {
				titleParticipants(server, session, "escadona.contagem.preparar", "gold", true);
				pingParticipants(server, session);
				session.countdownPhase = CountdownPhase.PREPARE;
				session.phaseTicks = COUNTDOWN_STEP_TICKS;
			}
			case PREPARE -> {
				titleParticipants(server, session, "escadona.contagem.3", "red", true);
				pingParticipants(server, session);
				session.countdownPhase = CountdownPhase.THREE;
				session.phaseTicks = COUNTDOWN_STEP_TICKS;
			}
			case THREE -> {
				titleParticipants(server, session, "escadona.contagem.2", "gold", true);
				pingParticipants(server, session);
				session.countdownPhase = CountdownPhase.TWO;
				session.phaseTicks = COUNTDOWN_STEP_TICKS;
			}
			case TWO -> {
				titleParticipants(server, session, "escadona.contagem.1", "yellow", true);
				pingParticipants(server, session);
				session.countdownPhase = CountdownPhase.ONE;
				session.phaseTicks = COUNTDOWN_STEP_TICKS;
			}
			case ONE -> {
				forEachParticipant(server, session, player -> runAsPlayer(player, "effect clear @s"));
				titleParticipants(server, session, "escadona.contagem.inicio", "green", true);
				forEachParticipant(server, session,
						player -> runAsPlayer(player,
								"execute at @s run playsound minecraft:entity.ender_dragon.growl master @s ~ ~ ~ 1 1"));
				session.countdownPhase = CountdownPhase.NONE;
				setState(server, session, State.RUNNING);
			}
			default -> {
			}
		}
	}

	/**
	 * Walks all online players in every state except LOBBY. Participants get their tag back,
	 * spectating non-participants are tagged and sent once to the espectador point, and everyone
	 * else is blocked: sent to the lobby on the first tick and kept within 30 blocks of it
	 * afterwards.
	 */
	private static void guardNonParticipants(MinecraftServer server, Session session) {
		for (class_3222 player : server.method_3760().method_14571()) {
			if (session.participants.contains(player.method_5667())) {
				player.method_5780(PARTICIPANT_TAG);
				continue;
			}
			if (player.method_7325()) {
				// Dropping the blocked tag means that leaving spectator mode later counts as a
				// first block again.
				player.method_5738(ENTRY_BLOCKED_TAG);
				if (!player.method_5752().contains(SPECTATOR_TAG)) {
					player.method_5780(SPECTATOR_TAG);
					teleportToPoint(server, player, "espectador", player.method_51469());
				}
				continue;
			}
			// A player who leaves spectator mode loses that tag and is treated as newly blocked,
			// so they are sent to the lobby at once instead of waiting for the radius check.
			boolean wasSpectator = player.method_5752().contains(SPECTATOR_TAG);
			if (wasSpectator)
				player.method_5738(SPECTATOR_TAG);
			boolean firstBlock = !player.method_5752().contains(ENTRY_BLOCKED_TAG);
			if (!firstBlock && !wasSpectator) {
				keepNearPoint(server, player, "lobby", LOBBY_GUARD_RADIUS);
				continue;
			}
			player.method_5780(ENTRY_BLOCKED_TAG);
			player.method_7353(class_2561.method_43471("escadona.mensagem.entrada.bloqueada")
					.method_27695(class_124.field_1061, class_124.field_1067), true);
			teleportToPoint(server, player, "lobby", player.method_51469());
		}
	}

	/**
	 * Returns the first problem found, checked per choice in this order: choice config, slot
	 * (null, "-" or unknown), teleport, schematic, kit. null means every choice passed.
	 */
	private static SetupProblem setupProblem(MinecraftServer server, List<ChoiceManager.ChoiceSnapshot> activeChoices) {
		for (ChoiceManager.ChoiceSnapshot active : activeChoices) {
			String slot = active.slot();
			EscadonaConfig.ChoiceDefinition choice = EscadonaUtils.CONFIG.get().choices.get(active.id());
			if (choice == null)
				return new SetupProblem(active.id(), slot, "choice");
			choice.sanitize(active.id());
			if (slot == null || "-".equals(slot) || EscadonaUtils.CONFIG.get().slots.get(slot) == null)
				return new SetupProblem(active.id(), slot, "slot");
			if (EscadonaUtils.CONFIG.get().teleports.get(slot) == null)
				return new SetupProblem(active.id(), slot, "teleport");
			if (!EscadonaUtils.SCHEMATICS.hasSchematic(choice.schematic))
				return new SetupProblem(active.id(), slot, "schematic:" + choice.schematic);
			if (choice.kitId == null || !EscadonaUtils.CONFIG.get().kits.containsKey(choice.kitId))
				return new SetupProblem(active.id(), slot, "kit:" + choice.kitId);
		}
		return null;
	}

	/**
	 * Clears each slot that has a loaded state. Only WORLDEDIT_ERROR counts as a failure, and the
	 * loop keeps going past a failed slot.
	 */
	private static boolean clearLoadedArena(class_3218 level) {
		boolean ok = true;
		for (String slot : SLOTS) {
			if (EscadonaUtils.CONFIG.get().loaded.get(slot) != null) {
				SchematicService.SimpleResult result = EscadonaUtils.SCHEMATICS.clear(level, slot);
				if (result.status() == SchematicService.Status.WORLDEDIT_ERROR)
					ok = false;
			}
		}
		return ok;
	}

	/**
	 * Matches the stored id against every level; a blank or unmatched id falls back to the level
	 * from method_30002.
	 */
	private static class_3218 resolveArenaLevel(MinecraftServer server, Session session) {
		if (session.arenaDimension == null || session.arenaDimension.isBlank())
			return server.method_30002();
		for (class_3218 level : server.method_3738())
			if (level.method_27983().method_29177().toString().equals(session.arenaDimension))
				return level;
		return server.method_30002();
	}

	/**
	 * Records the ids of every class_1321 entity in all levels at match start.
	 */
	private static void snapshotPreexistingPets(MinecraftServer server, Session session) {
		session.preexistingPets.clear();
		for (class_3218 level : server.method_3738())
			for (class_1297 entity : level.method_27909())
				if (entity instanceof class_1321)
					session.preexistingPets.add(entity.method_5667());
	}

	/**
	 * Entities are collected first and removed after each level's scan, so the level's entity
	 * iteration is not changed while it is being walked.
	 */
	private static void cleanupMatchPets(MinecraftServer server, Session session) {
		for (class_3218 level : server.method_3738()) {
			List<class_1297> remove = new ArrayList<>();
			for (class_1297 entity : level.method_27909())
				// Wild animals and other players' pets, loaded at the snapshot or not, are kept.
				if (entity instanceof class_1321 pet && session.participants.contains(pet.method_6139())
						&& !session.preexistingPets.contains(entity.method_5667()))
					remove.add(entity);
			for (class_1297 entity : remove)
				entity.method_31472();
		}
	}

	/**
	 * Kills arena-tagged NPCs and arena hologram text displays by command.
	 */
	private static void cleanupArenaEntities(class_3218 level) {
		run(level, "kill @e[type=easy_npc:humanoid,tag=Escadona_Arena]");
		run(level, "kill @e[type=minecraft:text_display,tag=escadona_utils_hologram_arena]");
	}

	/**
	 * Rolls back a preparation that has started: clears slots, entities, ranking and participants'
	 * items, effects and tags, sets LOBBY, tells every online player, then sends the affected
	 * players to the lobby with the arena level as fallback.
	 */
	private static void failPreparation(MinecraftServer server, class_3218 arenaLevel, Session session,
			String detail) {
		EscadonaUtils.LOGGER.error("Falha na montagem nativa da Escadona 0.16: {}", detail);
		clearLoadedArena(arenaLevel);
		cleanupArenaEntities(arenaLevel);
		RankingManager.clear(server);
		List<class_3222> affected = new ArrayList<>();
		// Affected players are copied out before resetRuntime empties the participant set.
		forEachParticipant(server, session, affected::add);
		for (class_3222 player : affected) {
			runAsPlayer(player, "effect clear @s");
			runAsPlayer(player, "clear @s");
			if (player.method_7325())
				player.method_7336(class_1934.field_9215);
			player.method_5738(PARTICIPANT_TAG);
			player.method_5738(FINISHED_TAG);
			player.method_5738(ENTRY_BLOCKED_TAG);
			player.method_5738(SPECTATOR_TAG);
			removePlayerSlotTags(player);
		}
		session.resetRuntime();
		setState(server, session, State.LOBBY);
		for (class_3222 online : server.method_3760().method_14571())
			online.method_7353(class_2561.method_43471("escadona.mensagem.montagem.erro")
					.method_27695(class_124.field_1061, class_124.field_1067), true);
		for (class_3222 player : affected) {
			if (teleportToPoint(server, player, "lobby", arenaLevel)) {
				runAsPlayer(player, "spawnpoint @s");
				restoreLobbyVitals(player);
			}
		}
	}

	/**
	 * Sets health to the method_6063 value, food to 20 and saturation to 5.
	 */
	private static void restoreLobbyVitals(class_3222 player) {
		player.method_6033(player.method_6063());
		player.method_7344().method_7580(20);
		player.method_7344().method_7581(5.0F);
	}

	/**
	 * Removes every other match tag and slot tag before adding the participant tag and the new
	 * slot tag, so the player ends up with one slot tag.
	 */
	private static void prepareParticipant(class_3222 player, String slot) {
		player.method_5780(PARTICIPANT_TAG);
		player.method_5738(ENTRY_BLOCKED_TAG);
		player.method_5738(SPECTATOR_TAG);
		player.method_5738(FINISHED_TAG);
		removePlayerSlotTags(player);
		player.method_5780(PLAYER_SLOT_PREFIX + slot);
		if (player.method_7325())
			player.method_7336(class_1934.field_9215);
	}

	private static void removePlayerSlotTags(class_3222 player) {
		for (String slot : SLOTS)
			player.method_5738(PLAYER_SLOT_PREFIX + slot);
	}

	/**
	 * Slot targets are read from the config teleports, while named points below are read from the
	 * config points.
	 */
	private static boolean teleportToSlot(MinecraftServer server, class_3222 player, String slot,
			class_3218 fallback) {
		EscadonaConfig.TeleportPosition tp = EscadonaUtils.CONFIG.get().teleports.get(slot);
		return teleport(server, player, tp, fallback);
	}

	private static boolean teleportToPoint(MinecraftServer server, class_3222 player, String point,
			class_3218 fallback) {
		EscadonaConfig.TeleportPosition tp = EscadonaUtils.CONFIG.get().points.get(point);
		return teleport(server, player, tp, fallback);
	}

	/**
	 * Returns false when the entry is missing or its dimension cannot be resolved; no teleport
	 * happens in either case.
	 */
	private static boolean teleport(MinecraftServer server, class_3222 player, EscadonaConfig.TeleportPosition tp,
			class_3218 fallback) {
		if (tp == null)
			return false;
		class_3218 targetLevel = resolveLevel(server, tp, fallback);
		if (targetLevel == null)
			return false;
		player.method_14251(targetLevel, tp.x, tp.y, tp.z, tp.yaw, tp.pitch);
		return true;
	}

	/**
	 * A blank dimension uses the fallback, but a named dimension that matches no level returns
	 * null instead of the fallback.
	 */
	private static class_3218 resolveLevel(MinecraftServer server, EscadonaConfig.TeleportPosition tp,
			class_3218 fallback) {
		if (tp.dimension == null || tp.dimension.isBlank())
			return fallback;
		for (class_3218 level : server.method_3738())
			if (level.method_27983().method_29177().toString().equals(tp.dimension))
				return level;
		return null;
	}

	/**
	 * Teleports the player back only when they are in another level or outside the radius; for
	 * example, 31 blocks away gives 961 > 900.
	 */
	private static void keepNearPoint(MinecraftServer server, class_3222 player, String point, double radius) {
		EscadonaConfig.TeleportPosition tp = EscadonaUtils.CONFIG.get().points.get(point);
		if (tp == null)
			return;
		class_3218 targetLevel = resolveLevel(server, tp, player.method_51469());
		if (targetLevel == null)
			return;
		double dx = player.method_23317() - tp.x;
		double dy = player.method_23318() - tp.y;
		double dz = player.method_23321() - tp.z;
		boolean inside = player.method_51469() == targetLevel && dx * dx + dy * dy + dz * dz <= radius * radius;
		if (!inside) {
			player.method_14251(targetLevel, tp.x, tp.y, tp.z, tp.yaw, tp.pitch);
			player.method_7353(class_2561.method_43471("escadona.mensagem.entrada.bloqueada")
					.method_27695(class_124.field_1061, class_124.field_1067), true);
		}
	}

	private static void actionbarParticipants(MinecraftServer server, Session session, String key,
			class_124 color) {
		forEachParticipant(server, session,
				player -> player.method_7353(class_2561.method_43471(key)
						.method_27695(color, class_124.field_1067), true));
	}

	private static void titleParticipants(MinecraftServer server, Session session, String key, String color,
			boolean bold) {
		// Builds text component JSON, for example
		// {"translate":"escadona.contagem.3","color":"red","bold":true}.
		String json = "{\"translate\":\"" + key + "\",\"color\":\"" + color + "\",\"bold\":" + bold + "}";
		forEachParticipant(server, session, player -> {
			// The times 0 20 0 setting shows each title for 20 ticks with no fade, which matches
			// the length of a countdown step.
			runAsPlayer(player, "title @s times 0 20 0");
			runAsPlayer(player, "title @s title " + json);
		});
	}

	private static void pingParticipants(MinecraftServer server, Session session) {
		forEachParticipant(server, session, player -> runAsPlayer(player,
				"execute at @s run playsound minecraft:block.note_block.pling master @s ~ ~ ~ 1 1"));
	}

	private static void forEachParticipant(MinecraftServer server, Session session,
			Consumer<class_3222> consumer) {
		for (class_3222 player : server.method_3760().method_14571())
			if (session.participants.contains(player.method_5667()))
				consumer.accept(player);
	}

	private static void runAsPlayer(class_3222 player, String command) {
		MinecraftServer server = player.method_5682();
		if (server == null)
			return;
		class_2168 source = player.method_5671().method_9206(2).method_9217();
		server.method_3734().method_44252(source, command);
	}

	private static int run(MinecraftServer server, String command) {
		return server.method_3734().method_44252(server.method_3739().method_9217(), command);
	}

	/**
	 * Uses the first player found in the given level as the command source; if that level holds
	 * nobody, it falls back to the server source.
	 */
	private static int run(class_3218 level, String command) {
		MinecraftServer server = level.method_8503();
		for (class_3222 player : server.method_3760().method_14571())
			if (player.method_51469() == level)
				return server.method_3734().method_44252(player.method_5671().method_9206(2).method_9217(),
						command);
		return run(server, command);
	}

	/**
	 * Each state change is also written to the Global score in EstadoPartida, and the objective is
	 * created first if it is missing.
	 */
	private static void setState(MinecraftServer server, Session session, State state) {
		session.state = state;
		ensureLegacyStateObjective(server);
		run(server, "scoreboard players set Global EstadoPartida " + state.id);
	}

	private static void ensureLegacyStateObjective(MinecraftServer server) {
		if (server.method_3845().method_1170("EstadoPartida") == null)
			run(server, "scoreboard objectives add EstadoPartida dummy");
	}

	private static void cancelLegacyCountdownSchedules(MinecraftServer server) {
		run(server, "schedule clear escadona:partida/contagem/3");
		run(server, "schedule clear escadona:partida/contagem/2");
		run(server, "schedule clear escadona:partida/contagem/1");
		run(server, "schedule clear escadona:partida/contagem/comecou");
	}

	/**
	 * Creates one Session per server on first use; that first use also ensures the objective,
	 * cancels scheduled countdowns and writes 0, so the scoreboard matches LOBBY. These commands
	 * run while the lock is held.
	 */
	private static Session session(MinecraftServer server) {
		synchronized (SESSIONS) {
			Session existingSession = SESSIONS.get(server);
			if (existingSession == null) {
				existingSession = new Session();
				SESSIONS.put(server, existingSession);
				ensureLegacyStateObjective(server);
				cancelLegacyCountdownSchedules(server);
				run(server, "scoreboard players set Global EstadoPartida 0");
			}
			return existingSession;
		}
	}

	/**
	 * blockReason is 0 on success; preparation failures and setup problems both use 6, and other
	 * values come from the bridge.
	 */
	public record StartResult(boolean started, int blockReason) {
		static StartResult success() {
			return new StartResult(true, 0);
		}

		static StartResult blocked(int reason) {
			return new StartResult(false, reason);
		}

		static StartResult failed() {
			return new StartResult(false, 6);
		}
	}

	public record PlayerSlot(String playerName, String slot) {
	}

	/**
	 * Steps advance in declaration order from READY_WAIT to ONE, each handled in tickCountdown;
	 * NONE means no countdown is running.
	 */
	private enum CountdownPhase {
		NONE, READY_WAIT, PREPARE, THREE, TWO, ONE
	}

	private record SetupProblem(String choiceId, String slot, String reason) {
	}

	/**
	 * Mutable match state for one server; resetRuntime clears everything except state, which
	 * callers change through setState so the scoreboard stays in step.
	 */
	private static final class Session {
		State state = State.LOBBY;
		CountdownPhase countdownPhase = CountdownPhase.NONE;
		int phaseTicks;
		/**
		 * -1 means no hologram refresh is scheduled.
		 */
		int arenaHologramRefreshTicks = -1;
		int arenaHologramRefreshAttempts;
		String arenaDimension;
		final Set<UUID> participants = new HashSet<>();
		final Map<UUID, String> playerSlots = new HashMap<>();
		final Set<UUID> preexistingPets = new HashSet<>();

		void resetRuntime() {
			this.countdownPhase = CountdownPhase.NONE;
			this.phaseTicks = 0;
			this.arenaHologramRefreshTicks = -1;
			this.arenaHologramRefreshAttempts = 0;
			this.arenaDimension = null;
			this.participants.clear();
			this.playerSlots.clear();
			this.preexistingPets.clear();
		}
	}
}
