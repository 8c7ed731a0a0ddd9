/*
 * Loads, repairs, migrates and saves the mod's JSON config in an "escadona-utils" folder under the
 * loader's config directory, which also holds schematics and themes subfolders. load reads
 * config.json, backs up files that still embed themes, choices or kits, and deserializes the rest
 * with Gson. It then fills gaps through repairConfig, swaps in the theme registry from
 * ThemePackManager, settles the active theme and saves. save writes every field except themes,
 * choices and kits. The config field is the state all these steps mutate; get loads it lazily on
 * first use.
 */
package br.com.melmevik.escadona.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class ConfigManager {
    /**
     * Pretty printing keeps config.json multi-line and readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path MOD_DIR = FabricLoader.getInstance().getConfigDir().resolve("escadona-utils");
    private static final Path CONFIG_FILE = MOD_DIR.resolve("config.json");
    private static final Path SCHEMATICS_DIR = MOD_DIR.resolve("schematics");
    private static final Path THEMES_DIR = MOD_DIR.resolve("themes");
    /**
     * Shared by every ConfigManager instance; loadOrMigrate reads the theme packs in THEMES_DIR
     * and gets the just-repaired config for migration.
     */
    private static final ThemePackManager THEME_PACKS = new ThemePackManager(THEMES_DIR);

    /**
     * Null until load runs; get relies on that to trigger the first load.
     */
    private EscadonaConfig config;
    /**
     * Set by load from the parsed JSON before repairConfig runs, and cleared by repairConfig once
     * the classic theme has been built.
     */
    private boolean migrateAllChoicesIntoClassicTheme;

    public void load() {
        try {
            // Directories are created before any read so that a first run, and the theme pack
            // manager, find them in place.
            Files.createDirectories(MOD_DIR);
            Files.createDirectories(SCHEMATICS_DIR);
            Files.createDirectories(THEMES_DIR);

            // On a first run there is nothing to parse, so defaults go through the same repair,
            // registry and save steps, which writes a new config.json.
            if (Files.notExists(CONFIG_FILE)) {
                config = new EscadonaConfig();
                repairConfig();
                applyThemeRegistry(THEME_PACKS.loadOrMigrate(config));
                ensureActiveTheme();
                save();
                return;
            }

            JsonObject root;
            try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }

            // Any one of these keys marks a file that still embeds the registry; save strips all
            // three, so this check is normally true only before the first save.
            boolean legacyEmbeddedRegistry = root.has("themes") || root.has("choices") || root.has("kits");
            if (legacyEmbeddedRegistry) {
                Path backup = MOD_DIR.resolve("config-0.18-backup.json");
                // The backup is written once and later loads never overwrite it, so it keeps the
                // first embedded-registry file it saw.
                if (Files.notExists(backup)) {
                    Files.copy(CONFIG_FILE, backup);
                }
            }
            // A config without "themes" had every choice implicitly active, so repairConfig folds
            // all choices into a single "classic" theme once.
            migrateAllChoicesIntoClassicTheme = !root.has("themes");

            config = GSON.fromJson(root, EscadonaConfig.class);
            // Falls back to defaults if Gson yields no object, so repairConfig never sees a null
            // config.
            if (config == null) {
                config = new EscadonaConfig();
            }
            repairConfig();
            // The loaded registry replaces the themes, choices and kits that repairConfig just
            // repaired, so those maps only feed the pack migration.
            applyThemeRegistry(THEME_PACKS.loadOrMigrate(config));
            ensureActiveTheme();
            save();
        } catch (IOException | JsonParseException | IllegalStateException exception) {
            EscadonaUtils.LOGGER.error("Falha ao carregar config do Escadona Utils", exception);
            // On an I/O failure, malformed JSON or a non-object root the in-memory config falls
            // back to defaults and is not saved, so a damaged file stays on disk for inspection.
            config = new EscadonaConfig();
        }
    }

    /**
     * Normalizes a freshly loaded or default config in place: missing maps become empty
     * LinkedHashMaps that keep key order, nested settings are sanitized, entries with a null or
     * blank key or a null value are dropped, old kit data is upgraded, and slots A to E are always
     * present.
     */
    private void repairConfig() {
        if (config.slots == null) {
            config.slots = new LinkedHashMap<>();
        }
        if (config.teleports == null) {
            config.teleports = new LinkedHashMap<>();
        }
        if (config.loaded == null) {
            config.loaded = new LinkedHashMap<>();
        }
        if (config.points == null) {
            config.points = new LinkedHashMap<>();
        }
        if (config.match == null) {
            config.match = new EscadonaConfig.MatchSettings();
        }
        config.match.sanitize();
        if (config.creatorLinks == null) {
            config.creatorLinks = new EscadonaConfig.CreatorLinks();
        }
        config.creatorLinks.sanitize();
        // A missing or empty choices map is replaced whole by the defaults, so the classic theme
        // below never lists zero choices.
        if (config.choices == null || config.choices.isEmpty()) {
            config.choices = EscadonaConfig.defaultChoices();
        }
        // Bad entries are removed before sanitize runs, so sanitize never gets a null choice.
        config.choices.entrySet().removeIf(entry -> entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null);
        config.choices.forEach((id, choice) -> choice.sanitize(id));

        // Example: a file with choices "vermelho" and "azul" but no "themes" key sets the flag, so
        // this branch builds a classic theme listing [vermelho, azul] in map order and forces it
        // active.
        if (migrateAllChoicesIntoClassicTheme || config.themes == null || config.themes.isEmpty()) {
            config.themes = new LinkedHashMap<>();
            config.themes.put("classic", new EscadonaConfig.ThemeDefinition(
                    "escadona_utils.theme.classic.name",
                    "escadona_utils.theme.classic.description",
                    0xF6C344,
                    new ArrayList<>(config.choices.keySet())
            ));
            config.activeTheme = "classic";
            migrateAllChoicesIntoClassicTheme = false;
        }
        config.themes.entrySet().removeIf(entry -> entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null);
        // Themes are sanitized against the already cleaned choices map, so choices must be
        // repaired first.
        config.themes.forEach((id, theme) -> theme.sanitize(id, config.choices));
        // Prefers "classic", else the first theme in insertion order; if the map is empty the
        // result is "classic" even though no such theme exists.
        if (config.activeTheme == null || config.activeTheme.isBlank() || !config.themes.containsKey(config.activeTheme)) {
            config.activeTheme = config.themes.containsKey("classic") ? "classic" : config.themes.keySet().stream().findFirst().orElse("classic");
        }

        if (config.kits == null) {
            config.kits = new LinkedHashMap<>();
        }
        // putIfAbsent adds only default kits whose ids are missing, so kits the user edited are
        // kept.
        EscadonaConfig.defaultKits().forEach(config.kits::putIfAbsent);
        config.kits.entrySet().removeIf(entry -> entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null);
        config.kits.forEach((id, kit) -> kit.sanitize(id));
        // Each of these calls replaces a classic_<choice> kit with its default only when its
        // commands match a legacy list exactly, so hand-edited kits survive.
        migrateLegacyCustomModelDataKit("vermelho", "red");
        migrateLegacyCustomModelDataKit("azul", "blue");
        migrateLegacyCustomModelDataKit("verde", "green");
        migrateLegacyCustomModelDataKit("roxo", "dark_purple");
        migrateLegacyCustomModelDataKit("rosa", "light_purple");
        migrateLegacyColoredKit("vermelho", "red");
        migrateLegacyColoredKit("azul", "blue");
        migrateLegacyColoredKit("verde", "green");
        migrateLegacyColoredKit("roxo", "dark_purple");
        migrateLegacyColoredKit("rosa", "light_purple");
        // Example: choice "azul" with kitId "classic" or blank is pointed at "classic_azul", so
        // the shared classic kit can be dropped below.
        migrateLegacyClassicKit("vermelho");
        migrateLegacyClassicKit("azul");
        migrateLegacyClassicKit("verde");
        migrateLegacyClassicKit("roxo");
        migrateLegacyClassicKit("rosa");
        EscadonaConfig.KitDefinition legacyClassic = config.kits.get("classic");
        // The shared kit is removed only if it is still the exact old default: clearInventory set
        // and these three commands in this order.
        if (isLegacyDefaultClassicKit(legacyClassic)) {
            config.kits.remove("classic");
        }
        // Copies each kit's nameKey into its choice as kitKey, leaving kitKey unchanged when the
        // kit is missing or its nameKey is blank.
        config.choices.forEach((id, choice) -> {
            var kit = config.kits.get(choice.kitId);
            if (kit != null && kit.nameKey != null && !kit.nameKey.isBlank()) {
                choice.kitKey = kit.nameKey;
            }
        });

        // Each of the five slots gets a key in slots, teleports and loaded, with a null value when
        // none existed.
        for (String slot : new String[]{"A", "B", "C", "D", "E"}) {
            config.slots.putIfAbsent(slot, null);
            config.teleports.putIfAbsent(slot, null);
            config.loaded.putIfAbsent(slot, null);
            EscadonaConfig.LoadedState state = config.loaded.get(slot);
            // A loaded state without entityUuids gets an empty list, so code that reads it can
            // iterate without a null check.
            if (state != null && state.entityUuids == null) {
                state.entityUuids = new ArrayList<>();
            }
        }
    }

    /**
     * Does nothing when the kit or its commands are missing, or when defaultKits has no entry for
     * the id.
     */
    private void migrateLegacyCustomModelDataKit(String choiceId, String minecraftColor) {
        String kitId = "classic_" + choiceId;
        var current = config.kits.get(kitId);
        if (current == null || current.commands == null) {
            return;
        }
        if (current.commands.equals(EscadonaConfig.legacyCustomModelDataKitCommands(choiceId, minecraftColor))) {
            var replacement = EscadonaConfig.defaultKits().get(kitId);
            if (replacement != null) {
                config.kits.put(kitId, replacement);
            }
        }
    }

    private void migrateLegacyColoredKit(String choiceId, String minecraftColor) {
        String kitId = "classic_" + choiceId;
        var current = config.kits.get(kitId);
        if (current == null || current.commands == null) {
            return;
        }
        if (current.commands.equals(EscadonaConfig.legacyColoredKitCommands(choiceId, minecraftColor))) {
            var replacement = EscadonaConfig.defaultKits().get(kitId);
            if (replacement != null) {
                config.kits.put(kitId, replacement);
            }
        }
    }

    private boolean isLegacyDefaultClassicKit(EscadonaConfig.KitDefinition kit) {
        if (kit == null || !kit.clearInventory || kit.commands == null) {
            return false;
        }
        return kit.commands.equals(List.of(
                "give @s minecraft:bow{Enchantments:[{id:\"minecraft:infinity\",lvl:1s}],Unbreakable:1b} 1",
                "give @s minecraft:arrow 1",
                "give @s minecraft:cooked_beef 16"
        ));
    }

    private void migrateLegacyClassicKit(String choiceId) {
        var choice = config.choices.get(choiceId);
        if (choice == null) {
            return;
        }
        if (choice.kitId == null || choice.kitId.isBlank() || "classic".equals(choice.kitId)) {
            choice.kitId = "classic_" + choiceId;
        }
    }

    /**
     * Copies the registry's maps into new LinkedHashMaps owned by the config, then sanitizes each
     * choice and refreshes its kitKey from the registry's kits.
     */
    private void applyThemeRegistry(ThemePackManager.Registry registry) {
        config.themes = new LinkedHashMap<>(registry.themes());
        config.choices = new LinkedHashMap<>(registry.choices());
        config.kits = new LinkedHashMap<>(registry.kits());
        config.choices.forEach((id, choice) -> {
            choice.sanitize(id);
            var kit = config.kits.get(choice.kitId);
            if (kit != null && kit.nameKey != null && !kit.nameKey.isBlank()) {
                choice.kitKey = kit.nameKey;
            }
        });
    }

    /**
     * Runs after the registry swap, which may leave no themes; defaultThemes then fills the map
     * before the same active-theme choice as in repairConfig.
     */
    private void ensureActiveTheme() {
        if (config.themes == null || config.themes.isEmpty()) {
            config.themes = EscadonaConfig.defaultThemes();
        }
        if (config.activeTheme == null || config.activeTheme.isBlank() || !config.themes.containsKey(config.activeTheme)) {
            config.activeTheme = config.themes.containsKey("classic")
                    ? "classic"
                    : config.themes.keySet().stream().findFirst().orElse("classic");
        }
    }

    /**
     * Rewrites config.json in full without the three registry keys, which live in the theme packs;
     * an I/O failure is only logged.
     */
    public void save() {
        try {
            Files.createDirectories(MOD_DIR);
            Files.createDirectories(SCHEMATICS_DIR);
            Files.createDirectories(THEMES_DIR);
            JsonObject root = GSON.toJsonTree(config).getAsJsonObject();
            root.remove("themes");
            root.remove("choices");
            root.remove("kits");
            try (Writer writer = Files.newBufferedWriter(CONFIG_FILE)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException exception) {
            EscadonaUtils.LOGGER.error("Falha ao salvar config do Escadona Utils", exception);
        }
    }

    /**
     * load always leaves config non-null, even when loading fails, so this returns a usable
     * object.
     */
    public EscadonaConfig get() {
        if (config == null) {
            load();
        }
        return config;
    }

    public Path getSchematicsDir() {
        return SCHEMATICS_DIR;
    }

    public Path getThemesDir() {
        return THEMES_DIR;
    }

    /**
     * Resolved on each call in the loader's config directory, outside MOD_DIR, and not created by
     * load or save.
     */
    public Path getWorldEditSchematicsDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("worldedit").resolve("schematics");
    }
}
