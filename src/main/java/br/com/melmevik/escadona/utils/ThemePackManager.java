/*
 * Loads theme packs from a directory of .json files into one Registry, creating pack files first
 * when none exist. loadOrMigrate is the entry point: it converts the legacy runtime config into
 * one file per theme only when the directory has no .json files, then calls load, and writes a
 * default classic.json and reloads if nothing valid came out. load reads files in case-insensitive
 * name order and merges each pack's choices and kits into shared maps where the first definition
 * wins. It also builds one ThemeDefinition per file, keyed by the file name.
 */
package br.com.melmevik.escadona.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public final class ThemePackManager {
    /**
     * Packs with a higher format are skipped by load; written packs are stamped with it.
     */
    public static final int FORMAT_VERSION = 1;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path themesDir;

    public ThemePackManager(Path themesDir) {
        this.themesDir = themesDir;
    }

    public Path directory() {
        return themesDir;
    }

    /**
     * Migration runs only on a directory with no .json files, so packs already on disk are never
     * regenerated from the legacy config. If loading then yields no theme, classic.json is
     * rewritten over any existing file of that name and loaded again; e.g. a directory holding
     * only an unparseable classic.json ends up with the default one.
     */
    public Registry loadOrMigrate(EscadonaConfig legacyRuntime) throws IOException {
        Files.createDirectories(themesDir);
        if (!hasPackFiles()) {
            migrateRuntime(legacyRuntime);
        }
        Registry registry = load();
        if (!registry.themes().isEmpty()) {
            return registry;
        }
        EscadonaUtils.LOGGER.warn("Nenhum Theme Pack válido encontrado. Recriando classic.json padrão.");
        writeDefaultClassic();
        return load();
    }

    /**
     * Only regular files ending in .json in any letter case count, so a subdirectory named x.json
     * does not.
     */
    public boolean hasPackFiles() throws IOException {
        if (Files.notExists(themesDir)) return false;
        try (Stream<Path> stream = Files.list(themesDir)) {
            return stream.anyMatch(this::isJsonFile);
        }
    }

    /**
     * A file with a bad name, a parse failure, empty content or too new a format is logged and
     * skipped without stopping the others.
     */
    public Registry load() throws IOException {
        Files.createDirectories(themesDir);

        Map<String, EscadonaConfig.ThemeDefinition> themes = new LinkedHashMap<>();
        Map<String, EscadonaConfig.ChoiceDefinition> choices = new LinkedHashMap<>();
        Map<String, EscadonaConfig.KitDefinition> kits = new LinkedHashMap<>();
        List<String> loadedFiles = new ArrayList<>();

        List<Path> files;
        try (Stream<Path> stream = Files.list(themesDir)) {
            // Sorting by lower-cased name makes the load order, and so which duplicate choice or
            // kit wins, independent of the listing order; e.g. Adventure.json loads before
            // classic.json.
            files = stream
                    .filter(this::isJsonFile)
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .toList();
        }

        for (Path file : files) {
            // The theme id comes from the file name, not the pack contents, so renaming a file
            // renames the theme.
            String themeId = normalizeFileId(file);
            if (themeId == null) {
                EscadonaUtils.LOGGER.warn("Theme Pack ignorado por nome inválido: {}", file.getFileName());
                continue;
            }

            ThemePack pack;
            try (Reader reader = Files.newBufferedReader(file)) {
                // Fields missing from the JSON keep ThemePack's initializer values, while an
                // explicit null overrides them and is repaired by sanitize.
                pack = GSON.fromJson(reader, ThemePack.class);
            } catch (IOException | JsonParseException exception) {
                EscadonaUtils.LOGGER.error("Falha ao ler Theme Pack {}", file.getFileName(), exception);
                continue;
            }
            if (pack == null) {
                EscadonaUtils.LOGGER.warn("Theme Pack vazio ignorado: {}", file.getFileName());
                continue;
            }

            if (pack.format > FORMAT_VERSION) {
                EscadonaUtils.LOGGER.warn(
                        "Theme Pack {} usa formato {} (máximo suportado: {}). Arquivo ignorado.",
                        file.getFileName(), pack.format, FORMAT_VERSION
                );
                continue;
            }

            // Must run before the loops below, which iterate pack.choices and pack.kits.
            pack.sanitize(themeId);

            List<String> themeChoices = new ArrayList<>();
            for (Map.Entry<String, EscadonaConfig.ChoiceDefinition> entry : pack.choices.entrySet()) {
                String choiceId = ThemeManager.normalizeId(entry.getKey());
                EscadonaConfig.ChoiceDefinition choice = entry.getValue();
                if (choiceId == null || choice == null) continue;

                choice.sanitize(choiceId);
                // First definition wins across packs: a later pack naming the same choice id keeps
                // the earlier object, yet the id is still listed in this theme, so the theme
                // shares the earlier definition.
                EscadonaConfig.ChoiceDefinition previous = choices.putIfAbsent(choiceId, choice);
                if (previous != null) {
                    EscadonaUtils.LOGGER.warn(
                            "Choice '{}' aparece em mais de um Theme Pack. A primeira definição carregada será reutilizada em '{}'.",
                            choiceId, themeId
                    );
                }

                // Two keys in one pack can normalize to the same id; this keeps it listed once.
                if (!themeChoices.contains(choiceId)) {
                    themeChoices.add(choiceId);
                }
            }

            for (Map.Entry<String, EscadonaConfig.KitDefinition> entry : pack.kits.entrySet()) {
                String kitId = ThemeManager.normalizeId(entry.getKey());
                EscadonaConfig.KitDefinition kit = entry.getValue();
                if (kitId == null || kit == null) continue;
                kit.sanitize(kitId);
                if (kits.putIfAbsent(kitId, kit) != null) {
                    EscadonaUtils.LOGGER.warn(
                            "Kit '{}' aparece em mais de um Theme Pack. A primeira definição carregada será reutilizada.",
                            kitId
                    );
                }
            }

            EscadonaConfig.ThemeDefinition theme = new EscadonaConfig.ThemeDefinition(
                    pack.nameKey,
                    pack.descriptionKey,
                    pack.color,
                    themeChoices
            );
            // Receives the shared choices map, which now holds choices from this file and every
            // earlier one.
            theme.sanitize(themeId, choices);
            themes.put(themeId, theme);
            // Only files reaching this point are recorded, so Registry.files lists loaded packs
            // rather than every file seen.
            loadedFiles.add(file.getFileName().toString());
        }

        // Copia o nome do kit associado para cada choice.
        choices.forEach((choiceId, choice) -> {
            // Runs after all files so a choice can take the name of a kit defined in a later file;
            // a missing kit or blank name leaves kitKey as it was.
            EscadonaConfig.KitDefinition kit = kits.get(choice.kitId);
            if (kit != null && kit.nameKey != null && !kit.nameKey.isBlank()) {
                choice.kitKey = kit.nameKey;
            }
        });

        return new Registry(themes, choices, kits, loadedFiles);
    }

    /**
     * Writes one pack per legacy theme holding only the choices it lists and their kits, so a kit
     * used by two themes is copied into both files. Legacy definitions are sanitized in place. If
     * every theme entry was skipped, nothing was written and the classic default is written
     * instead.
     */
    private void migrateRuntime(EscadonaConfig config) throws IOException {
        Map<String, EscadonaConfig.ThemeDefinition> sourceThemes = config.themes;
        Map<String, EscadonaConfig.ChoiceDefinition> sourceChoices = config.choices;
        Map<String, EscadonaConfig.KitDefinition> sourceKits = config.kits;

        if (sourceThemes == null || sourceThemes.isEmpty()) {
            writeDefaultClassic();
            return;
        }

        for (Map.Entry<String, EscadonaConfig.ThemeDefinition> entry : sourceThemes.entrySet()) {
            String themeId = ThemeManager.normalizeId(entry.getKey());
            EscadonaConfig.ThemeDefinition theme = entry.getValue();
            if (themeId == null || theme == null) continue;

            theme.sanitize(themeId, sourceChoices);
            ThemePack pack = new ThemePack();
            pack.format = FORMAT_VERSION;
            pack.nameKey = theme.nameKey;
            pack.descriptionKey = theme.descriptionKey;
            pack.color = theme.color;

            for (String choiceId : theme.choices) {
                EscadonaConfig.ChoiceDefinition choice = sourceChoices == null ? null : sourceChoices.get(choiceId);
                if (choice == null) continue;
                choice.sanitize(choiceId);
                pack.choices.put(choiceId, choice);

                EscadonaConfig.KitDefinition kit = sourceKits == null ? null : sourceKits.get(choice.kitId);
                // containsKey keeps a single copy when several choices in the theme share a kit.
                if (kit != null && !pack.kits.containsKey(choice.kitId)) {
                    kit.sanitize(choice.kitId);
                    pack.kits.put(choice.kitId, kit);
                }
            }

            write(themeId, pack);
        }

        if (!hasPackFiles()) {
            writeDefaultClassic();
        }
        EscadonaUtils.LOGGER.info("Temas da 0.18 migrados para {}", themesDir.toAbsolutePath());
    }

    /**
     * The classic theme comes from defaultThemes, its choices and kits from a freshly constructed
     * EscadonaConfig.
     */
    private void writeDefaultClassic() throws IOException {
        EscadonaConfig defaults = new EscadonaConfig();
        EscadonaConfig.ThemeDefinition classic = EscadonaConfig.defaultThemes().get("classic");
        ThemePack pack = new ThemePack();
        pack.format = FORMAT_VERSION;
        pack.nameKey = classic.nameKey;
        pack.descriptionKey = classic.descriptionKey;
        pack.color = classic.color;

        for (String choiceId : classic.choices) {
            EscadonaConfig.ChoiceDefinition choice = defaults.choices.get(choiceId);
            if (choice == null) continue;
            pack.choices.put(choiceId, choice);
            EscadonaConfig.KitDefinition kit = defaults.kits.get(choice.kitId);
            if (kit != null) pack.kits.put(choice.kitId, kit);
        }
        write("classic", pack);
    }

    private void write(String themeId, ThemePack pack) throws IOException {
        Files.createDirectories(themesDir);
        // load turns this file name back into the same id.
        Path file = themesDir.resolve(themeId + ".json");
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(pack, writer);
        }
    }

    private boolean isJsonFile(Path path) {
        return Files.isRegularFile(path) && path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".json");
    }

    /**
     * Strips the last five characters, the .json suffix in any case; e.g. Classic.JSON gives
     * normalizeId("Classic"), and a null result makes load skip the file.
     */
    private String normalizeFileId(Path path) {
        String name = path.getFileName().toString();
        if (!name.toLowerCase(Locale.ROOT).endsWith(".json")) return null;
        return ThemeManager.normalizeId(name.substring(0, name.length() - 5));
    }

    /**
     * Maps keep the sorted file order; files holds only the names of packs that loaded.
     */
    public record Registry(
            Map<String, EscadonaConfig.ThemeDefinition> themes,
            Map<String, EscadonaConfig.ChoiceDefinition> choices,
            Map<String, EscadonaConfig.KitDefinition> kits,
            List<String> files
    ) {
    }

    public static final class ThemePack {
        public int format = FORMAT_VERSION;
        public String nameKey = "escadona_utils.theme.fallback_name";
        public String descriptionKey = "escadona_utils.theme.fallback_description";
        public int color = 0xFFC400;
        public Map<String, EscadonaConfig.ChoiceDefinition> choices = new LinkedHashMap<>();
        public Map<String, EscadonaConfig.KitDefinition> kits = new LinkedHashMap<>();

        public void sanitize(String themeId) {
            // Only raises zero or negative formats; load rejects formats above FORMAT_VERSION
            // before this runs.
            if (format <= 0) format = 1;
            if (nameKey == null || nameKey.isBlank()) nameKey = "escadona_utils.theme.fallback_name";
            if (descriptionKey == null || descriptionKey.isBlank()) descriptionKey = "escadona_utils.theme.fallback_description";
            // Keeps the low 24 bits, e.g. 0xFF123456 becomes 0x123456.
            color = color & 0x00FFFFFF;
            if (choices == null) choices = new LinkedHashMap<>();
            if (kits == null) kits = new LinkedHashMap<>();
        }
    }
}
