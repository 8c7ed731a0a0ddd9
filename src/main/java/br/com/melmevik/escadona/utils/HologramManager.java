/*
 * Rebuilds floating text and logo displays around anchor entities that are marked by tags. The
 * public methods scan a box: an arena's block bounds plus a 128-block margin, or a 96-block cube
 * around a point. Each non-player entity in the box is classified by its lowercased tags. For each
 * recognized anchor, the code removes the displays that anchor owned before and then runs summon
 * commands through the server's command manager. Every display gets the shared hologram tag, an
 * owner tag built from the anchor's UUID, a role tag, a scope tag and, when one is known, a slot
 * tag; later rebuilds and clearNearby use these tags to find the displays again. Choice anchors
 * also depend on ThemeManager.activeChoices().
 */
package br.com.melmevik.escadona.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;

public final class HologramManager {
	/**
	 * Shared tag carried by every display this class summons; clearNearby and the UUID snapshot
	 * select displays by it.
	 */
	public static final String HOLOGRAM_TAG = "escadona_utils_hologram";
	/**
	 * Displays with this tag are removed by removeExistingAround whatever their owner, but they
	 * are never recreated.
	 */
	private static final String LEGACY_HOLOGRAM_TAG = "Escadona_Holograma";
	private static final String SLOT_TAG_PREFIX = "escadona_utils_slot_";
	private static final String OWNER_TAG_PREFIX = "escadona_utils_holo_owner_";

	private static final double LEGACY_CLEAN_RADIUS = 3.25D;
	private static final double REBUILD_RADIUS = 96.0D;
	private static final double ARENA_ANCHOR_SCAN_MARGIN = 128.0D;
	private static final double OWNER_HOLOGRAM_SCAN_UP = 18.0D;

	/**
	 * The Y values below are offsets above the anchor's position, passed as relative ~ coordinates
	 * in the summon commands; the scales apply equally to all three axes.
	 */
	private static final double ARENA_TITLE_Y = 2.45D;
	private static final double ARENA_DESC_Y = 2.23D;
	private static final float ARENA_TITLE_SCALE = 1.00F;
	private static final float ARENA_DESC_SCALE = 0.95F;
	private static final double MENU_TITLE_Y = 2.38D;
	private static final double MENU_DESC_Y = 2.13D;
	private static final float MENU_TITLE_SCALE = 1.02F;
	private static final float MENU_DESC_SCALE = 0.95F;
	private static final double CHOICE_CLICK_Y = 2.12D;
	private static final float CHOICE_CLICK_SCALE = 0.95F;
	/**
	 * Choice signs sit 6.5 blocks up at scale 4, and each is shifted 1.45 along the anchor's
	 * facing axis (see summon).
	 */
	private static final double CHOICE_SIGN_Y = 6.50D;
	private static final float CHOICE_SIGN_SCALE = 4.00F;
	private static final double CHOICE_SIGN_BACK_OFFSET = 1.45D;

	/**
	 * The logo is the highest display at 14.90, which is why OWNER_HOLOGRAM_SCAN_UP stretches the
	 * owner scan box upward by 18.
	 */
	private static final double LOBBY_LOGO_Y = 14.90D;
	private static final float LOBBY_LOGO_SCALE = 14.00F;
	private static final double LOBBY_LOGO_FACE_OFFSET = 0.035D;

	private HologramManager() {
	}

	/**
	 * Only anchors whose raw tag list contains the lowercased slot tag exactly are rebuilt, so an
	 * anchor tagged with uppercase letters in its slot name does not match here. Returns the UUID
	 * strings of all displays spawned across those anchors.
	 */
	public static List<String> rebuildArenaSlot(class_3218 level, String slotName, EscadonaConfig.BlockBounds bounds) {
		String slotTag = slotTag(slotName);
		class_238 scan = entityBox(bounds).method_1014(ARENA_ANCHOR_SCAN_MARGIN);
		List<String> spawned = new ArrayList<>();

		// The match list is copied before the loop because rebuildAnchor removes and adds entities
		// while iterating.
		List<class_1297> anchors = new ArrayList<>(level.method_8333(null, scan, entity ->
			!(entity instanceof class_1657) && entity.method_5752().contains(slotTag) && isArenaAnchor(entity)
		));

		for (class_1297 anchor : anchors) {
			spawned.addAll(rebuildAnchor(level, anchor, slotTag));
		}
		return spawned;
	}

	/**
	 * The anchor count in the summary covers every recognized anchor in the cube, including those
	 * whose rebuild produced nothing. The per-kind counters only count anchors that spawned at
	 * least one display.
	 */
	public static RebuildSummary rebuildNearby(class_3218 level, class_243 center) {
		class_238 scan = new class_238(center.field_1352 - REBUILD_RADIUS, center.field_1351 - REBUILD_RADIUS, center.field_1350 - REBUILD_RADIUS,
			center.field_1352 + REBUILD_RADIUS, center.field_1351 + REBUILD_RADIUS, center.field_1350 + REBUILD_RADIUS);
		List<class_1297> anchors = new ArrayList<>(level.method_8333(null, scan, entity ->
			!(entity instanceof class_1657) && isRecognizedAnchor(entity)
		));

		int displays = 0;
		int checkpoint = 0;
		int finalNpc = 0;
		int menu = 0;
		int choices = 0;
		for (class_1297 anchor : anchors) {
			// The slot tag comes from the anchor's own tags, so a lobby anchor with no slot tag
			// yields null and its displays are summoned without one.
			String slotTag = findSlotTag(anchor);
			List<String> created = rebuildAnchor(level, anchor, slotTag);
			if (created.isEmpty()) {
				continue;
			}
			displays += created.size();
			AnchorKind kind = kind(anchor);
			if (kind == AnchorKind.CHECKPOINT) checkpoint++;
			if (kind == AnchorKind.FINAL) finalNpc++;
			// MENU and FIM anchors share the menus counter.
			if (kind == AnchorKind.MENU || kind == AnchorKind.FIM) menu++;
			if (kind == AnchorKind.CHOICE) choices++;
		}
		return new RebuildSummary(anchors.size(), displays, checkpoint, finalNpc, menu, choices);
	}

	/**
	 * Removes only displays carrying HOLOGRAM_TAG, so legacy-tagged displays in the cube are left
	 * in place. Returns how many were removed.
	 */
	public static int clearNearby(class_3218 level, class_243 center) {
		class_238 scan = new class_238(center.field_1352 - REBUILD_RADIUS, center.field_1351 - REBUILD_RADIUS, center.field_1350 - REBUILD_RADIUS,
			center.field_1352 + REBUILD_RADIUS, center.field_1351 + REBUILD_RADIUS, center.field_1350 + REBUILD_RADIUS);
		List<class_1297> holograms = new ArrayList<>(level.method_8333(null, scan, entity ->
			isManagedDisplay(entity) && entity.method_5752().contains(HOLOGRAM_TAG)
		));
		for (class_1297 entity : holograms) {
			entity.method_31472();
		}
		return holograms.size();
	}

	/**
	 * Order matters here. Old displays owned by this anchor, plus any legacy ones, are removed
	 * first. The hologram UUIDs still present are then recorded, and only after that are new
	 * displays summoned. The final rescan reports displays that carry this owner tag and are not
	 * in the snapshot, so displays of neighbouring anchors that fall inside the same box are not
	 * counted as new.
	 */
	private static List<String> rebuildAnchor(class_3218 level, class_1297 anchor, String slotTag) {
		AnchorKind kind = kind(anchor);
		if (kind == AnchorKind.NONE) {
			return List.of();
		}

		String ownerTag = ownerTag(anchor);
		removeExistingAround(level, anchor, ownerTag);
		Set<UUID> before = nearbyHologramUuids(level, anchor);

		if (kind == AnchorKind.CHOICE) {
			rebuildChoiceAnchor(level, anchor, ownerTag, slotTag);
		} else if (kind == AnchorKind.MENU) {
			rebuildMenuAnchor(level, anchor, ownerTag, slotTag);
		} else {
			// FIM, CHECKPOINT and FINAL all take this branch. styleFor returns null only for kinds
			// without a text style, in which case nothing is removed-and-recreated beyond the
			// cleanup already done.
			AnchorStyle style = styleFor(anchor);
			if (style == null) {
				return List.of();
			}
			rebuildStandardAnchor(level, anchor, style, ownerTag, slotTag);
		}

		List<String> result = new ArrayList<>();
		// The box is the anchor's bounding box grown by 5 on every side, with its top then raised
		// by 18 more. It must match the boxes in removeExistingAround and nearbyHologramUuids, or
		// the snapshot would miss displays that the rescan finds.
		class_238 box = anchor.method_5829().method_1014(5.0D).method_1012(0.0D, OWNER_HOLOGRAM_SCAN_UP, 0.0D);
		for (class_1297 entity : level.method_8333(null, box, candidate ->
			isManagedDisplay(candidate) && candidate.method_5752().contains(HOLOGRAM_TAG) && candidate.method_5752().contains(ownerTag)
		)) {
			if (!before.contains(entity.method_5667())) {
				result.add(entity.method_5667().toString());
			}
		}
		return result;
	}

	/**
	 * Summons a title and a description twice, once facing the anchor's yaw and once turned 180
	 * degrees, so the text reads from both sides. For example, yaw 90 gives a back yaw of -90. The
	 * description colour is always white.
	 */
	private static void rebuildStandardAnchor(class_3218 level, class_1297 anchor, AnchorStyle style, String ownerTag, String slotTag) {
		float frontYaw = anchor.method_36454();
		float backYaw = wrapDegrees(frontYaw + 180.0F);
		String scopeTag = isArenaAnchor(anchor) ? HOLOGRAM_TAG + "_arena" : HOLOGRAM_TAG + "_lobby";

		summon(level, anchor, style.titleY, frontYaw, style.titleKey, style.titleColor, true, style.titleScale, ownerTag, style.roleTag, scopeTag, slotTag);
		summon(level, anchor, style.descriptionY, frontYaw, style.descriptionKey, "white", false, style.descriptionScale, ownerTag, style.roleTag, scopeTag, slotTag);
		summon(level, anchor, style.titleY, backYaw, style.titleKey, style.titleColor, true, style.titleScale, ownerTag, style.roleTag, scopeTag, slotTag);
		summon(level, anchor, style.descriptionY, backYaw, style.descriptionKey, "white", false, style.descriptionScale, ownerTag, style.roleTag, scopeTag, slotTag);
	}

	/**
	 * A menu anchor gets the standard text pair plus two logo item displays. The front logo is
	 * offset by -0.035 and the back logo by +0.035 along the facing axis, so the two faces sit
	 * 0.07 apart instead of overlapping.
	 */
	private static void rebuildMenuAnchor(class_3218 level, class_1297 anchor, String ownerTag, String slotTag) {
		AnchorStyle style = styleFor(anchor);
		if (style == null) {
			return;
		}

		rebuildStandardAnchor(level, anchor, style, ownerTag, slotTag);

		float frontYaw = anchor.method_36454();
		float backYaw = wrapDegrees(frontYaw + 180.0F);
		String scopeTag = HOLOGRAM_TAG + "_lobby";
		String roleTag = HOLOGRAM_TAG + "_lobby_logo";
		summonLogo(level, anchor, LOBBY_LOGO_Y, frontYaw, LOBBY_LOGO_SCALE, ownerTag, roleTag, scopeTag, slotTag, -LOBBY_LOGO_FACE_OFFSET);
		summonLogo(level, anchor, LOBBY_LOGO_Y, backYaw, LOBBY_LOGO_SCALE, ownerTag, roleTag, scopeTag, slotTag, LOBBY_LOGO_FACE_OFFSET);
	}

	/**
	 * If no active choice matches the anchor's tags, nothing is summoned. The role tags include
	 * the sanitized choice id, so displays from different choices can be told apart.
	 */
	private static void rebuildChoiceAnchor(class_3218 level, class_1297 anchor, String ownerTag, String slotTag) {
		ChoiceAnchor choiceAnchor = choiceFor(anchor);
		if (choiceAnchor == null) {
			return;
		}

		float frontYaw = anchor.method_36454();
		float backYaw = wrapDegrees(frontYaw + 180.0F);
		String scopeTag = HOLOGRAM_TAG + "_lobby";
		String safeId = safeTagPart(choiceAnchor.id);
		String clickRole = HOLOGRAM_TAG + "_choice_click_" + safeId;
		summon(level, anchor, CHOICE_CLICK_Y, frontYaw, "escadona_utils.hologram.choice.desc", "white", false, CHOICE_CLICK_SCALE, ownerTag, clickRole, scopeTag, slotTag);
		summon(level, anchor, CHOICE_CLICK_Y, backYaw, "escadona_utils.hologram.choice.desc", "white", false, CHOICE_CLICK_SCALE, ownerTag, clickRole, scopeTag, slotTag);

		String signRole = HOLOGRAM_TAG + "_choice_sign_" + safeId;
		// The team colour is reduced to a named chat colour. Anything else, such as a hex value,
		// becomes white.
		String color = sanitizeColor(choiceAnchor.choice.teamColor);
		summon(level, anchor, CHOICE_SIGN_Y, frontYaw, choiceAnchor.choice.signNameKey, color, true, CHOICE_SIGN_SCALE, ownerTag, signRole, scopeTag, slotTag, CHOICE_SIGN_BACK_OFFSET);
		summon(level, anchor, CHOICE_SIGN_Y, backYaw, choiceAnchor.choice.signNameKey, color, true, CHOICE_SIGN_SCALE, ownerTag, signRole, scopeTag, slotTag, CHOICE_SIGN_BACK_OFFSET);
	}

	private static void summon(class_3218 level, class_1297 anchor, double yOffset, float yaw, String translationKey, String color, boolean bold, float scale, String ownerTag, String roleTag, String scopeTag, String slotTag) {
		summon(level, anchor, yOffset, yaw, translationKey, color, bold, scale, ownerTag, roleTag, scopeTag, slotTag, 0.0D);
	}

	/**
	 * The text is a JSON translatable component placed inside a single-quoted NBT string. Only
	 * backslashes and double quotes are escaped, so a single quote in the key or colour would end
	 * that string early.
	 */
	private static void summon(class_3218 level, class_1297 anchor, double yOffset, float yaw, String translationKey, String color, boolean bold, float scale, String ownerTag, String roleTag, String scopeTag, String slotTag, double backOffset) {
		StringBuilder tags = new StringBuilder();
		appendNbtTag(tags, HOLOGRAM_TAG);
		appendNbtTag(tags, ownerTag);
		appendNbtTag(tags, roleTag);
		appendNbtTag(tags, scopeTag);
		if (slotTag != null && !slotTag.isBlank()) {
			appendNbtTag(tags, slotTag);
		}

		String json = "{\"translate\":\"" + escapeJson(translationKey) + "\",\"color\":\"" + escapeJson(color) + "\",\"bold\":" + bold + ",\"italic\":false}";
		// The shift is computed from the anchor's yaw, not from the yaw argument, so the front and
		// back copies are moved to the same point. With a yaw of 0 and an offset of 1.45 this
		// gives x 0 and z -1.45; with a yaw of 90 it gives x 1.45 and z about 0.
		double yawRadians = Math.toRadians(anchor.method_36454());
		double xOffset = Math.sin(yawRadians) * backOffset;
		double zOffset = -Math.cos(yawRadians) * backOffset;
		// Locale.ROOT keeps the decimal separator a dot, which the command parser needs; some
		// locales would otherwise format 2.45 as 2,45.
		String command = String.format(Locale.ROOT,
			"summon minecraft:text_display ~%.3f ~%.2f ~%.3f {Tags:[%s],billboard:\"fixed\",Rotation:[%.3ff,0f],shadow:1b,background:0,brightness:{sky:15,block:15},text:'%s',transformation:{translation:[0f,0f,0f],left_rotation:[0f,0f,0f,1f],scale:[%.3ff,%.3ff,%.3ff],right_rotation:[0f,0f,0f,1f]}}",
			xOffset, yOffset, zOffset, tags, yaw, json, scale, scale, scale);

		// Runs with permission level 2 and without feedback output
		class_2168 source = anchor.method_5671().method_9206(2).method_9217();
		level.method_8503().method_3734().method_44252(source, command);
	}


	/**
	 * This is the same command path as summon, but it creates an item display showing the lobby
	 * logo item, with a short view range and no text.
	 */
	private static void summonLogo(class_3218 level, class_1297 anchor, double yOffset, float yaw, float scale, String ownerTag, String roleTag, String scopeTag, String slotTag, double faceOffset) {
		StringBuilder tags = new StringBuilder();
		appendNbtTag(tags, HOLOGRAM_TAG);
		appendNbtTag(tags, ownerTag);
		appendNbtTag(tags, roleTag);
		appendNbtTag(tags, scopeTag);
		if (slotTag != null && !slotTag.isBlank()) {
			appendNbtTag(tags, slotTag);
		}

		double yawRadians = Math.toRadians(anchor.method_36454());
		double xOffset = Math.sin(yawRadians) * faceOffset;
		double zOffset = -Math.cos(yawRadians) * faceOffset;
		String command = String.format(Locale.ROOT,
			"summon minecraft:item_display ~%.3f ~%.2f ~%.3f {Tags:[%s],billboard:\"fixed\",Rotation:[%.3ff,0f],brightness:{sky:15,block:15},view_range:1.5f,item_display:\"none\",item:{id:\"escadona_utils:lobby_logo\",Count:1b},transformation:{translation:[0f,0f,0f],left_rotation:[0f,0f,0f,1f],scale:[%.3ff,%.3ff,%.3ff],right_rotation:[0f,0f,0f,1f]}}",
			xOffset, yOffset, zOffset, tags, yaw, scale, scale, scale);

		class_2168 source = anchor.method_5671().method_9206(2).method_9217();
		level.method_8503().method_3734().method_44252(source, command);
	}

	/**
	 * Builds a comma-separated list of quoted tags, for example "a","b", for the Tags field of the
	 * summon command.
	 */
	private static void appendNbtTag(StringBuilder builder, String tag) {
		if (builder.length() > 0) {
			builder.append(',');
		}
		builder.append('"').append(escapeNbt(tag)).append('"');
	}

	/**
	 * Removal matches the owner tag or the legacy tag without requiring HOLOGRAM_TAG. This lets
	 * old displays that carry only the legacy tag be cleared as well.
	 */
	private static void removeExistingAround(class_3218 level, class_1297 anchor, String ownerTag) {
		class_238 box = anchor.method_5829().method_1014(5.0D).method_1012(0.0D, OWNER_HOLOGRAM_SCAN_UP, 0.0D);
		List<class_1297> displays = new ArrayList<>(level.method_8333(null, box, entity ->
			isManagedDisplay(entity) && (entity.method_5752().contains(ownerTag) || entity.method_5752().contains(LEGACY_HOLOGRAM_TAG))
		));
		for (class_1297 display : displays) {
			display.method_31472();
		}
	}

	/**
	 * The snapshot includes displays of every owner, not just this anchor, because the later
	 * filter in rebuildAnchor also checks the owner tag.
	 */
	private static Set<UUID> nearbyHologramUuids(class_3218 level, class_1297 anchor) {
		Set<UUID> result = new HashSet<>();
		class_238 box = anchor.method_5829().method_1014(5.0D).method_1012(0.0D, OWNER_HOLOGRAM_SCAN_UP, 0.0D);
		for (class_1297 entity : level.method_8333(null, box, candidate -> isManagedDisplay(candidate) && candidate.method_5752().contains(HOLOGRAM_TAG))) {
			result.add(entity.method_5667());
		}
		return result;
	}

	/**
	 * The style depends only on the anchor kind; CHOICE and NONE have no style.
	 */
	private static AnchorStyle styleFor(class_1297 anchor) {
		AnchorKind kind = kind(anchor);
		return switch (kind) {
			case CHECKPOINT -> new AnchorStyle("escadona.npc.checkpoint", "escadona.npc.checkpoint.desc", "white", HOLOGRAM_TAG + "_checkpoint", ARENA_TITLE_Y, ARENA_DESC_Y, ARENA_TITLE_SCALE, ARENA_DESC_SCALE);
			case FINAL -> new AnchorStyle("escadona.npc.victory", "escadona.npc.victory.desc", "white", HOLOGRAM_TAG + "_final", ARENA_TITLE_Y, ARENA_DESC_Y, ARENA_TITLE_SCALE, ARENA_DESC_SCALE);
			case MENU -> new AnchorStyle("escadona_utils.hologram.menu.title", "escadona_utils.hologram.menu.desc", "gold", HOLOGRAM_TAG + "_menu", MENU_TITLE_Y, MENU_DESC_Y, MENU_TITLE_SCALE, MENU_DESC_SCALE);
			case FIM -> new AnchorStyle("escadona_utils.hologram.end.title", "escadona_utils.hologram.end.desc", "gold", HOLOGRAM_TAG + "_end", MENU_TITLE_Y, MENU_DESC_Y, MENU_TITLE_SCALE, MENU_DESC_SCALE);
			case CHOICE -> null; // handled by rebuildChoiceAnchor
			default -> null;
		};
	}

	/**
	 * The first active choice whose tag the anchor carries wins, in the map's iteration order. The
	 * definition has sanitize called with its id before it is returned.
	 */
	private static ChoiceAnchor choiceFor(class_1297 anchor) {
		Set<String> lowerTags = lowerTags(anchor);
		for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : ThemeManager.activeChoices().entrySet()) {
			String id = entry.getKey();
			String expected = ("escadona_choice_" + id).toLowerCase(Locale.ROOT);
			if (!lowerTags.contains(expected)) {
				continue;
			}
			EscadonaConfig.ChoiceDefinition choice = entry.getValue();
			choice.sanitize(id);
			return new ChoiceAnchor(id, choice);
		}
		return null;
	}

	/**
	 * The checks run in a fixed order, so an anchor tagged both checkpoint and final counts as
	 * CHECKPOINT, and lobbynpc plus menu wins over fim. FIM needs only its own tag. A choice NPC
	 * whose id matches no active choice is NONE and gets no displays.
	 */
	private static AnchorKind kind(class_1297 entity) {
		Set<String> tags = lowerTags(entity);
		if (tags.contains("escadona_arena") && tags.contains("escadona_checkpoint")) {
			return AnchorKind.CHECKPOINT;
		}
		if (tags.contains("escadona_arena") && tags.contains("escadona_final")) {
			return AnchorKind.FINAL;
		}
		if (tags.contains("escadona_lobbynpc") && tags.contains("escadona_menu")) {
			return AnchorKind.MENU;
		}
		if (tags.contains("escadona_fim")) {
			return AnchorKind.FIM;
		}
		if (tags.contains("escadona_lobbynpc") && tags.contains("escadona_choice")) {
			return choiceStyleExists(tags) ? AnchorKind.CHOICE : AnchorKind.NONE;
		}
		return AnchorKind.NONE;
	}

	private static boolean choiceStyleExists(Set<String> lowerTags) {
		for (String id : ThemeManager.activeChoices().keySet()) {
			if (lowerTags.contains(("escadona_choice_" + id).toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides the arena or lobby scope tag in rebuildStandardAnchor and filters anchors in
	 * rebuildArenaSlot.
	 */
	private static boolean isArenaAnchor(class_1297 entity) {
		AnchorKind kind = kind(entity);
		return kind == AnchorKind.CHECKPOINT || kind == AnchorKind.FINAL;
	}

	private static boolean isRecognizedAnchor(class_1297 entity) {
		return kind(entity) != AnchorKind.NONE;
	}

	/**
	 * Returns the first tag with the slot prefix in the tag set's iteration order, lowercased, or
	 * null when there is none.
	 */
	private static String findSlotTag(class_1297 anchor) {
		for (String tag : anchor.method_5752()) {
			String lower = tag.toLowerCase(Locale.ROOT);
			if (lower.startsWith(SLOT_TAG_PREFIX)) {
				return lower;
			}
		}
		return null;
	}

	private static Set<String> lowerTags(class_1297 entity) {
		Set<String> result = new HashSet<>();
		for (String tag : entity.method_5752()) {
			result.add(tag.toLowerCase(Locale.ROOT));
		}
		return result;
	}

	/**
	 * For example, the slot name "A1" becomes escadona_utils_slot_a1.
	 */
	private static String slotTag(String slotName) {
		return SLOT_TAG_PREFIX + slotName.toLowerCase(Locale.ROOT);
	}

	/**
	 * Uses the UUID with its four hyphens removed, which leaves 32 hex characters after the
	 * prefix, so each anchor owns a distinct tag.
	 */
	private static String ownerTag(class_1297 entity) {
		return OWNER_TAG_PREFIX + entity.method_5667().toString().replace("-", "");
	}

	/**
	 * Lowercases the id and replaces any character outside a-z, 0-9, underscore and hyphen. For
	 * example, "Red Team!" becomes red_team_.
	 */
	private static String safeTagPart(String raw) {
		return raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
	}

	/**
	 * Accepts only the sixteen named chat colours, in any case ("GOLD" gives gold). A null or
	 * unknown value falls back to white.
	 */
	private static String sanitizeColor(String raw) {
		if (raw == null) {
			return "white";
		}
		String color = raw.toLowerCase(Locale.ROOT);
		return switch (color) {
			case "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white" -> color;
			default -> "white";
		};
	}

	private static boolean isTextDisplay(class_1297 entity) {
		return entity.method_5864() == class_1299.field_42457;
	}

	/**
	 * True for the two entity types treated as managed displays. Every scan that removes or counts
	 * holograms filters by this check first.
	 */
	private static boolean isManagedDisplay(class_1297 entity) {
		return entity.method_5864() == class_1299.field_42457 || entity.method_5864() == class_1299.field_42456;
	}

	/**
	 * Block bounds are inclusive, so the far edges are pushed out by one. For example, a minX of 0
	 * and a maxX of 9 give a box from 0 to 10.
	 */
	private static class_238 entityBox(EscadonaConfig.BlockBounds bounds) {
		return new class_238(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX + 1.0D, bounds.maxY + 1.0D, bounds.maxZ + 1.0D);
	}

	/**
	 * Maps an angle into the range -180 to just under 180. For example, 270 gives -90 and -190
	 * gives 170. Java's % keeps the sign of the dividend, which is why both corrections are
	 * needed.
	 */
	private static float wrapDegrees(float degrees) {
		float value = degrees % 360.0F;
		if (value >= 180.0F) {
			value -= 360.0F;
		}
		if (value < -180.0F) {
			value += 360.0F;
		}
		return value;
	}

	private static String escapeJson(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static String escapeNbt(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private enum AnchorKind {
		NONE,
		CHECKPOINT,
		FINAL,
		MENU,
		FIM,
		CHOICE
	}

	/**
	 * Text layout for one anchor kind: the translation keys, the title colour, the role tag, and
	 * the height and scale of each line.
	 */
	private record AnchorStyle(String titleKey, String descriptionKey, String titleColor, String roleTag, double titleY, double descriptionY, float titleScale, float descriptionScale) {
	}

	/**
	 * Pairs the config key with its choice definition, so the id can be reused when building role
	 * tags.
	 */
	private record ChoiceAnchor(String id, EscadonaConfig.ChoiceDefinition choice) {
	}

	/**
	 * Counts returned by rebuildNearby: anchors scanned, displays created, and how many anchors of
	 * each kind produced displays.
	 */
	public record RebuildSummary(int anchors, int displays, int checkpoints, int finals, int menus, int choices) {
	}
}
