/*
 * Rebuilds the release layout, but only while the match is in the lobby. It first looks up the
 * original origins of the lobby, final and five slot schematics, then clears loaded slots, kills
 * tagged NPC and hologram entities, and pastes lobby and final. Next it rewrites slot positions,
 * teleports and named points in the config and saves it. It returns a SetupResult at the first
 * failing step, and steps done before that failure stay in place. On success it reapplies world
 * defaults, reloads choices and rebuilds holograms near both origins.
 */
package br.com.melmevik.escadona.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public final class ReleaseSetupManager {
	/**
	 * Maps slot letters A to E to the schematic names whose original origins become the slot
	 * positions; the LinkedHashMap keeps this order for lookup, clearing and saving.
	 */
	private static final Map<String, String> SLOT_REFERENCES = new LinkedHashMap<>();

	static {
		SLOT_REFERENCES.put("A", "roxo");
		SLOT_REFERENCES.put("B", "verde");
		SLOT_REFERENCES.put("C", "vermelho");
		SLOT_REFERENCES.put("D", "azul");
		SLOT_REFERENCES.put("E", "rosa");
	}

	private ReleaseSetupManager() {
	}

	public static SetupResult setup(MinecraftServer server) {
		if (MatchManager.state(server) != MatchManager.State.LOBBY) {
			return SetupResult.matchActive();
		}

		BundledSchematicManager.installMissing(EscadonaUtils.CONFIG);
		class_3218 level = server.method_30002();
		var lobbyOrigin = EscadonaUtils.SCHEMATICS.originalOrigin("lobby");
		var finalOrigin = EscadonaUtils.SCHEMATICS.originalOrigin("final");
		if (lobbyOrigin == null) {
			return SetupResult.missing("lobby");
		}
		if (finalOrigin == null) {
			return SetupResult.missing("final");
		}

		Map<String, EscadonaConfig.SlotPosition> slotOrigins = new LinkedHashMap<>();
		for (Map.Entry<String, String> entry : SLOT_REFERENCES.entrySet()) {
			EscadonaConfig.SlotPosition origin = EscadonaUtils.SCHEMATICS.originalOrigin(entry.getValue());
			// Every origin is resolved before anything is cleared or pasted, so a missing
			// schematic returns before the world is changed.
			if (origin == null) {
				return SetupResult.missing(entry.getValue());
			}
			slotOrigins.put(entry.getKey(), origin);
		}

		for (String slot : SLOT_REFERENCES.keySet()) {
			// Only slots with a non-null loaded entry are cleared, and only a WORLDEDIT_ERROR
			// status aborts; any other clear status lets setup continue.
			if (EscadonaUtils.CONFIG.get().loaded.get(slot) != null) {
				SchematicService.SimpleResult clear = EscadonaUtils.SCHEMATICS.clear(level, slot);
				if (clear.status() == SchematicService.Status.WORLDEDIT_ERROR) {
					return SetupResult.worldEdit("clear:" + slot);
				}
			}
		}

		// Tagged NPCs and hologram displays are killed before the pastes and the hologram rebuild
		// below.
		run(level, "kill @e[type=easy_npc:humanoid,tag=Escadona_LobbyNPC]");
		run(level, "kill @e[type=easy_npc:humanoid,tag=Escadona_Fim]");
		run(level, "kill @e[type=minecraft:text_display,tag=escadona_utils_hologram]");
		run(level, "kill @e[type=minecraft:item_display,tag=escadona_utils_hologram]");

		SchematicService.PasteResult lobbyPaste = EscadonaUtils.SCHEMATICS.pasteOriginal(level, "lobby");
		if (lobbyPaste.status() != SchematicService.Status.SUCCESS) {
			return SetupResult.worldEdit("lobby");
		}
		SchematicService.PasteResult finalPaste = EscadonaUtils.SCHEMATICS.pasteOriginal(level, "final");
		if (finalPaste.status() != SchematicService.Status.SUCCESS) {
			return SetupResult.worldEdit("final");
		}

		var config = EscadonaUtils.CONFIG.get();
		String dimension = level.method_27983().method_29177().toString();
		for (var entry : slotOrigins.entrySet()) {
			String slot = entry.getKey();
			EscadonaConfig.SlotPosition origin = entry.getValue();
			config.slots.put(slot, new EscadonaConfig.SlotPosition(origin.x, origin.y, origin.z));
			// The teleport targets the block centre. Example: origin (10, 64, -3) gives (10.5, 64,
			// -3.5), with yaw 180 and pitch 0.
			config.teleports.put(slot, new EscadonaConfig.TeleportPosition(
					origin.x + 0.5D,
					origin.y,
					origin.z + 0.5D,
					180.0F,
					0.0F,
					dimension));
			// Setting loaded to null means the next setup skips clearing this slot.
			config.loaded.put(slot, null);
		}

		EscadonaConfig.TeleportPosition lobbyPoint = new EscadonaConfig.TeleportPosition(
				lobbyOrigin.x + 0.5D,
				lobbyOrigin.y,
				lobbyOrigin.z + 0.5D,
				180.0F,
				0.0F,
				dimension);
		config.points.put("lobby", lobbyPoint);
		config.points.put("final", new EscadonaConfig.TeleportPosition(11.48D, 186.0D, -145.51D, -179.4F, -2.1F, dimension));
		// putIfAbsent keeps an existing spectator point; only a config without one gets a copy of
		// the lobby point.
		config.points.putIfAbsent("espectador", new EscadonaConfig.TeleportPosition(
				lobbyPoint.x,
				lobbyPoint.y,
				lobbyPoint.z,
				lobbyPoint.yaw,
				lobbyPoint.pitch,
				lobbyPoint.dimension));
		EscadonaUtils.CONFIG.save();
		EscadonaUtils.SCHEMATICS.clearUndoHistory();

		WorldSetupManager.applyDefaults(server);
		ChoiceManager.reload(server);

		HologramManager.RebuildSummary lobbyHolograms = HologramManager.rebuildNearby(level,
				new class_243(lobbyOrigin.x + 0.5D, lobbyOrigin.y, lobbyOrigin.z + 0.5D));
		HologramManager.RebuildSummary finalHolograms = HologramManager.rebuildNearby(level,
				new class_243(finalOrigin.x + 0.5D, finalOrigin.y, finalOrigin.z + 0.5D));
		// displays sums both rebuilds, and slots is the number of resolved slots, which is 5
		// whenever this line is reached.
		return SetupResult.success(lobbyHolograms.displays() + finalHolograms.displays(), slotOrigins.size());
	}

	/**
	 * Runs the command against the given level and returns its int result, which the callers in
	 * setup ignore.
	 */
	private static int run(class_3218 level, String command) {
		return level.method_8503().method_3734().method_44252(
				level.method_8503().method_3739().method_9206(4).method_9217().method_9227(level),
				command);
	}

	public enum Status {
		SUCCESS,
		MATCH_ACTIVE,
		MISSING_SCHEMATIC,
		WORLDEDIT_ERROR
	}

	public record SetupResult(Status status, String detail, int displays, int slots) {
		static SetupResult success(int displays, int slots) {
			return new SetupResult(Status.SUCCESS, "", displays, slots);
		}

		static SetupResult matchActive() {
			return new SetupResult(Status.MATCH_ACTIVE, "", 0, 0);
		}

		static SetupResult missing(String schematic) {
			return new SetupResult(Status.MISSING_SCHEMATIC, schematic, 0, 0);
		}

		static SetupResult worldEdit(String detail) {
			return new SetupResult(Status.WORLDEDIT_ERROR, detail, 0, 0);
		}
	}
}
