/*
 * Picks the active theme from config and exposes the choices it offers. activeThemeId falls back
 * when the configured id is invalid or unknown. activeChoices and themes read the config and
 * sanitize entries as they go. setActiveTheme changes the theme only in the lobby, clearing every
 * selection before saving and reloading choices.
 */
package br.com.melmevik.escadona.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/** Resolve o tema ativo e as escolhas que ele oferece. */
public final class ThemeManager {
	private ThemeManager() {
	}

	public static String activeThemeId() {
		var config = EscadonaUtils.CONFIG.get();
		String id = normalizeId(config.activeTheme);
		if (id != null && config.themes.containsKey(id)) {
			return id;
		}
		// Fallback order is "classic" if present, otherwise the first key in iteration order. With
		// no themes at all, "classic" is still returned and activeTheme then yields null.
		return config.themes.containsKey("classic") ? "classic" : config.themes.keySet().stream().findFirst().orElse("classic");
	}

	public static EscadonaConfig.ThemeDefinition activeTheme() {
		return EscadonaUtils.CONFIG.get().themes.get(activeThemeId());
	}

	public static Map<String, EscadonaConfig.ChoiceDefinition> activeChoices() {
		var config = EscadonaUtils.CONFIG.get();
		EscadonaConfig.ThemeDefinition theme = activeTheme();
		Map<String, EscadonaConfig.ChoiceDefinition> result = new LinkedHashMap<>();
		// A null theme or null choice list gives an empty map, which MatchBridge counts as zero
		// available choices.
		if (theme == null || theme.choices == null) {
			return result;
		}
		for (String choiceId : theme.choices) {
			EscadonaConfig.ChoiceDefinition choice = config.choices.get(choiceId);
			// Theme entries with no definition in config.choices are skipped, and the result keeps
			// the theme's list order.
			if (choice != null) {
				choice.sanitize(choiceId);
				result.put(choiceId, choice);
			}
		}
		return result;
	}

	public static boolean isChoiceActive(String rawChoiceId) {
		String choiceId = normalizeId(rawChoiceId);
		return choiceId != null && activeChoices().containsKey(choiceId);
	}

	public static ChoiceVisual choiceVisualByTeam(String rawTeamName) {
		if (rawTeamName == null || rawTeamName.isBlank()) {
			return null;
		}
		for (var entry : EscadonaUtils.CONFIG.get().choices.entrySet()) {
			EscadonaConfig.ChoiceDefinition choice = entry.getValue();
			if (choice == null) {
				continue;
			}
			choice.sanitize(entry.getKey());
			if (rawTeamName.equalsIgnoreCase(choice.teamName)) {
				// The first choice whose teamName matches, ignoring case, wins. Its color is
				// masked to the low 24 bits, e.g. 0xFF112233 gives 0x112233.
				return new ChoiceVisual(entry.getKey(), choice.nameKey, choice.color & 0xFFFFFF);
			}
		}
		return null;
	}

	public static List<ThemeSnapshot> themes() {
		var config = EscadonaUtils.CONFIG.get();
		String active = activeThemeId();
		List<ThemeSnapshot> result = new ArrayList<>();
		for (var entry : config.themes.entrySet()) {
			EscadonaConfig.ThemeDefinition theme = entry.getValue();
			if (theme == null) {
				continue;
			}
			// sanitize receives the choice map, and choiceCount is read only after sanitizing.
			theme.sanitize(entry.getKey(), config.choices);
			result.add(new ThemeSnapshot(entry.getKey(), theme.nameKey, theme.descriptionKey,
					theme.color & 0xFFFFFF, theme.choices.size(), entry.getKey().equals(active)));
		}
		return result;
	}

	public static SetResult setActiveTheme(MinecraftServer server, String rawThemeId) {
		String themeId = normalizeId(rawThemeId);
		if (themeId == null || !EscadonaUtils.CONFIG.get().themes.containsKey(themeId)) {
			return SetResult.MISSING;
		}
		// Checks run in this order: id validity, lobby lock, then same theme. An unknown theme
		// therefore reports MISSING even outside the lobby.
		if (MatchManager.state(server) != MatchManager.State.LOBBY) {
			return SetResult.LOCKED;
		}
		if (themeId.equals(activeThemeId())) {
			return SetResult.ALREADY_ACTIVE;
		}
		// Selections are cleared before the new theme is stored and saved, and choices are
		// reloaded afterwards.
		ChoiceManager.clearAllSelections(server);
		EscadonaUtils.CONFIG.get().activeTheme = themeId;
		EscadonaUtils.CONFIG.save();
		ChoiceManager.reload(server);
		return SetResult.CHANGED;
	}

	public static String normalizeId(String raw) {
		if (raw == null) {
			return null;
		}
		String id = raw.toLowerCase(Locale.ROOT).trim();
		// Same rules as KitManager.normalizeId: lower-cased, trimmed, and 1 to 64 characters of
		// a-z, 0-9, underscore or hyphen, otherwise null.
		return id.matches("[a-z0-9_-]{1,64}") ? id : null;
	}

	public enum SetResult {
		CHANGED,
		ALREADY_ACTIVE,
		LOCKED,
		MISSING
	}

	public record ThemeSnapshot(String id, String nameKey, String descriptionKey, int color, int choiceCount, boolean active) {
	}

	public record ChoiceVisual(String id, String nameKey, int color) {
	}
}
