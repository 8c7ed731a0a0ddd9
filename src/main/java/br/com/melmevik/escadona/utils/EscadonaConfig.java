/*
 * Holds one settings object for a game built from five lettered slots (A to E), together with team
 * choices, themes, kits, match limits and creator links, and it supplies the built-in defaults for
 * all of these. Each nested definition type has a sanitize method that repairs blank or
 * out-of-range fields in place. Themes name choice ids, choices name kit ids through kitId, and
 * kits hold the chat commands that hand out items. ThemeDefinition.sanitize removes choice ids
 * missing from the map it is given, so the choice map should be settled before themes are checked.
 * LoadedState and BlockBounds record the block region and entity ids tied to a slot.
 */
package br.com.melmevik.escadona.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class EscadonaConfig {
    /**
     * Keyed by slot letter; the constructor fills keys A to E with null, so an unset slot has a
     * key with a null value rather than no key.
     */
    public Map<String, SlotPosition> slots = new LinkedHashMap<>();
    public Map<String, TeleportPosition> teleports = new LinkedHashMap<>();
    /**
     * Per-slot record of the schematic placed there, its region and its tracked entities, also
     * null until set.
     */
    public Map<String, LoadedState> loaded = new LinkedHashMap<>();
    /**
     * Named teleport points with free-form keys; unlike the three maps above, the constructor adds
     * no keys here.
     */
    public Map<String, TeleportPosition> points = new LinkedHashMap<>();
    public MatchSettings match = new MatchSettings();
    public CreatorLinks creatorLinks = new CreatorLinks();
    /**
     * Matches the only key that defaultThemes creates.
     */
    public String activeTheme = "classic";
    /**
     * Each field initializer calls a factory, so every instance gets its own mutable maps and
     * edits to one config never reach another.
     */
    public Map<String, ThemeDefinition> themes = defaultThemes();
    public Map<String, ChoiceDefinition> choices = defaultChoices();
    public Map<String, KitDefinition> kits = defaultKits();

    public EscadonaConfig() {
        // The LinkedHashMap keeps insertion order, so iterating these maps yields A, B, C, D, E.
        for (String slot : new String[]{"A", "B", "C", "D", "E"}) {
            slots.put(slot, null);
            teleports.put(slot, null);
            loaded.put(slot, null);
        }
    }

    public static Map<String, ThemeDefinition> defaultThemes() {
        Map<String, ThemeDefinition> themes = new LinkedHashMap<>();
        // Every id in this list is a key from defaultChoices, so sanitizing the theme against
        // those choices keeps all five.
        themes.put("classic", new ThemeDefinition(
                "escadona_utils.theme.classic.name",
                "escadona_utils.theme.classic.description",
                0xF6C344,
                List.of("vermelho", "azul", "verde", "roxo", "rosa")
        ));
        return themes;
    }

    public static Map<String, ChoiceDefinition> defaultChoices() {
        Map<String, ChoiceDefinition> choices = new LinkedHashMap<>();
        // Arguments follow the constructor order: name key, description key, kit key, team name,
        // schematic, select command, kit id, team color and RGB. No sign key is passed, so
        // signNameKey stays null until ChoiceDefinition.sanitize fills it.
        choices.put("vermelho", new ChoiceDefinition(
                "escadona.time.vermelho", "escadona_utils.choice.description.classic", "escadona_utils.choice.kit.classic",
                "Vermelho", "vermelho", "", "classic_vermelho", "red", 0xFF5555
        ));
        choices.put("azul", new ChoiceDefinition(
                "escadona.time.azul", "escadona_utils.choice.description.classic", "escadona_utils.choice.kit.classic",
                "Azul", "azul", "", "classic_azul", "blue", 0x5555FF
        ));
        choices.put("verde", new ChoiceDefinition(
                "escadona.time.verde", "escadona_utils.choice.description.classic", "escadona_utils.choice.kit.classic",
                "Verde", "verde", "", "classic_verde", "green", 0x55FF55
        ));
        choices.put("roxo", new ChoiceDefinition(
                "escadona.time.roxo", "escadona_utils.choice.description.classic", "escadona_utils.choice.kit.classic",
                "Roxo", "roxo", "", "classic_roxo", "dark_purple", 0xAA00AA
        ));
        choices.put("rosa", new ChoiceDefinition(
                "escadona.time.rosa", "escadona_utils.choice.description.classic", "escadona_utils.choice.kit.classic",
                "Rosa", "rosa", "", "classic_rosa", "light_purple", 0xFF55FF
        ));
        return choices;
    }

    /**
     * Kit ids match the kitId values given to the default choices, for example "classic_vermelho".
     */
    public static Map<String, KitDefinition> defaultKits() {
        Map<String, KitDefinition> kits = new LinkedHashMap<>();
        kits.put("classic_vermelho", classicTeamKit("vermelho", "red"));
        kits.put("classic_azul", classicTeamKit("azul", "blue"));
        kits.put("classic_verde", classicTeamKit("verde", "green"));
        kits.put("classic_roxo", classicTeamKit("roxo", "dark_purple"));
        kits.put("classic_rosa", classicTeamKit("rosa", "light_purple"));
        return kits;
    }

    private static KitDefinition classicTeamKit(String teamId, String minecraftColor) {
        int bowModel = bowModelData(teamId);
        int pickaxeModel = pickaxeModelData(teamId);
        return new KitDefinition(
                "escadona_utils.choice.kit.classic",
                true,
                List.of(
                        "give @s escadona_utils:bow{CustomModelData:" + bowModel + ",Enchantments:[{id:\"minecraft:infinity\",lvl:1s}],Unbreakable:1b,HideFlags:4} 1",
                        "give @s minecraft:arrow 1",
                        "give @s escadona_utils:pickaxe{CustomModelData:" + pickaxeModel + ",Unbreakable:1b,HideFlags:4} 1"
                )
        );
    }

    /**
     * Maps the five default team ids to 1101 through 1105 in order, so "azul" gives 1102; any
     * other id gives 1199.
     */
    private static int bowModelData(String teamId) {
        return switch (teamId) {
            case "vermelho" -> 1101;
            case "azul" -> 1102;
            case "verde" -> 1103;
            case "roxo" -> 1104;
            case "rosa" -> 1105;
            default -> 1199;
        };
    }

    /**
     * Uses the same pattern in the 1200 range, so "roxo" gives 1204 and an unknown id gives 1299.
     */
    private static int pickaxeModelData(String teamId) {
        return switch (teamId) {
            case "vermelho" -> 1201;
            case "azul" -> 1202;
            case "verde" -> 1203;
            case "roxo" -> 1204;
            case "rosa" -> 1205;
            default -> 1299;
        };
    }

    /**
     * Builds vanilla bow and diamond pickaxe commands that carry model data and a translated,
     * colored display name. The name is JSON text wrapped in single quotes inside the NBT. For
     * example, "verde" with "green" yields the key "escadona_utils.item.bow.verde" with color
     * "green".
     */
    static List<String> legacyCustomModelDataKitCommands(String teamId, String minecraftColor) {
        String bowName = "'{\"translate\":\"escadona_utils.item.bow." + teamId + "\",\"color\":\"" + minecraftColor + "\",\"bold\":true,\"italic\":false}'";
        String pickaxeName = "'{\"translate\":\"escadona_utils.item.pickaxe." + teamId + "\",\"color\":\"" + minecraftColor + "\",\"bold\":true,\"italic\":false}'";
        int bowModel = bowModelData(teamId);
        int pickaxeModel = pickaxeModelData(teamId);
        return List.of(
                "give @s minecraft:bow{CustomModelData:" + bowModel + ",display:{Name:" + bowName + "},Enchantments:[{id:\"minecraft:infinity\",lvl:1s}],Unbreakable:1b,HideFlags:4} 1",
                "give @s minecraft:arrow 1",
                "give @s minecraft:diamond_pickaxe{CustomModelData:" + pickaxeModel + ",display:{Name:" + pickaxeName + "},Unbreakable:1b,HideFlags:4} 1"
        );
    }

    /**
     * Produces the same commands as the method above but without CustomModelData, so the items
     * keep their vanilla models.
     */
    static List<String> legacyColoredKitCommands(String teamId, String minecraftColor) {
        String bowName = "'{\"translate\":\"escadona_utils.item.bow." + teamId + "\",\"color\":\"" + minecraftColor + "\",\"bold\":true,\"italic\":false}'";
        String pickaxeName = "'{\"translate\":\"escadona_utils.item.pickaxe." + teamId + "\",\"color\":\"" + minecraftColor + "\",\"bold\":true,\"italic\":false}'";
        return List.of(
                "give @s minecraft:bow{display:{Name:" + bowName + "},Enchantments:[{id:\"minecraft:infinity\",lvl:1s}],Unbreakable:1b,HideFlags:4} 1",
                "give @s minecraft:arrow 1",
                "give @s minecraft:diamond_pickaxe{display:{Name:" + pickaxeName + "},Unbreakable:1b,HideFlags:4} 1"
        );
    }

    public static final class KitDefinition {
        public String nameKey;
        public boolean clearInventory = true;
        public List<String> commands = new ArrayList<>();

        public KitDefinition() {
        }

        public KitDefinition(String nameKey, boolean clearInventory, List<String> commands) {
            this.nameKey = nameKey;
            this.clearInventory = clearInventory;
            // Copies into an ArrayList so that removeIf in sanitize can change the list even when
            // an immutable List.of is passed in. A null argument becomes an empty list.
            this.commands = new ArrayList<>(commands == null ? List.of() : commands);
        }

        /**
         * The id builds the fallback key, so "classic_azul" gives
         * "escadona_utils.choice.kit.classic_azul".
         */
        public void sanitize(String id) {
            if (nameKey == null || nameKey.isBlank()) {
                nameKey = "escadona_utils.choice.kit." + id;
            }
            if (commands == null) {
                commands = new ArrayList<>();
            }
            // Drops null and blank entries while keeping order, so [" ", null, "give @s
            // minecraft:arrow 1"] leaves only the give command.
            commands.removeIf(command -> command == null || command.isBlank());
        }
    }

    public static final class ThemeDefinition {
        public String nameKey;
        public String descriptionKey;
        public int color = 0xF6C344;
        public List<String> choices = new ArrayList<>();

        public ThemeDefinition() {
        }

        public ThemeDefinition(String nameKey, String descriptionKey, int color, List<String> choices) {
            this.nameKey = nameKey;
            this.descriptionKey = descriptionKey;
            this.color = color;
            this.choices = new ArrayList<>(choices == null ? List.of() : choices);
        }

        public void sanitize(String id, Map<String, ChoiceDefinition> availableChoices) {
            if (nameKey == null || nameKey.isBlank()) {
                nameKey = "escadona_utils.theme.fallback_name";
            }
            if (descriptionKey == null || descriptionKey.isBlank()) {
                descriptionKey = "escadona_utils.theme.fallback_description";
            }
            // Keeps only the low 24 RGB bits, so 0xFF112233 becomes 0x112233, and a negative int
            // also ends in that range.
            color &= 0xFFFFFF;
            if (choices == null) {
                choices = new ArrayList<>();
            }
            List<String> clean = new ArrayList<>();
            for (String rawChoice : choices) {
                if (rawChoice == null) {
                    continue;
                }
                // Locale.ROOT keeps lower-casing the same on every system locale, and the trim
                // happens after it, so " AZUL " becomes "azul".
                String choiceId = rawChoice.toLowerCase(Locale.ROOT).trim();
                // Accepts 1 to 64 characters from lowercase letters, digits, underscore and
                // hyphen; an id left empty after trimming fails here.
                if (!choiceId.matches("[a-z0-9_-]{1,64}")) {
                    continue;
                }
                // A null map turns off the existence check, so only format and duplicates are
                // filtered then.
                if (availableChoices != null && !availableChoices.containsKey(choiceId)) {
                    continue;
                }
                // Duplicates keep their first position, so [" Azul", "azul", "x!"] with azul
                // available becomes ["azul"].
                if (!clean.contains(choiceId)) {
                    clean.add(choiceId);
                }
            }
            // Replaces the field with a new list, leaving the original list object unchanged.
            choices = clean;
        }
    }

    public static final class ChoiceDefinition {
        public String nameKey;
        public String signNameKey;
        public String descriptionKey;
        public String kitKey;
        public String teamName;
        public String schematic;
        public String selectCommand;
        /**
         * These defaults apply only to the no-arg constructor; the full constructor overwrites
         * them with its arguments, even null ones.
         */
        public String kitId = "classic";
        public String teamColor = "white";
        public int color;

        public ChoiceDefinition() {
        }

        public ChoiceDefinition(String nameKey, String descriptionKey, String kitKey, String teamName, String schematic, String selectCommand, String kitId, String teamColor, int color) {
            this.nameKey = nameKey;
            this.descriptionKey = descriptionKey;
            this.kitKey = kitKey;
            this.teamName = teamName;
            this.schematic = schematic;
            this.selectCommand = selectCommand;
            this.kitId = kitId;
            this.teamColor = teamColor;
            this.color = color;
        }

        public void sanitize(String id) {
            if (nameKey == null || nameKey.isBlank()) {
                nameKey = "escadona_utils.choice.fallback_name";
            }
            if (signNameKey == null || signNameKey.isBlank()) {
                // The five default ids get their hologram keys. Any other id falls back to
                // nameKey, which the step above has already made non-blank, so the two checks must
                // stay in this order.
                signNameKey = switch (id) {
                    case "vermelho" -> "escadona_utils.hologram.choice.vermelho";
                    case "azul" -> "escadona_utils.hologram.choice.azul";
                    case "verde" -> "escadona_utils.hologram.choice.verde";
                    case "roxo" -> "escadona_utils.hologram.choice.roxo";
                    case "rosa" -> "escadona_utils.hologram.choice.rosa";
                    default -> nameKey;
                };
            }
            if (descriptionKey == null || descriptionKey.isBlank()) {
                descriptionKey = "escadona_utils.choice.description.classic";
            }
            if (kitKey == null || kitKey.isBlank()) {
                kitKey = "escadona_utils.choice.kit.classic";
            }
            // Unlike the other text fields, teamName and selectCommand only lose null, so an empty
            // or blank value stays as it is.
            if (teamName == null) {
                teamName = "";
            }
            // A blank schematic defaults to the choice id itself, for example "rosa".
            if (schematic == null || schematic.isBlank()) {
                schematic = id;
            }
            if (selectCommand == null) {
                selectCommand = "";
            }
            if (kitId == null || kitId.isBlank()) {
                kitId = "classic";
            }
            // "white" counts as unset, so a choice "azul" stored with "white" becomes "blue",
            // while an unknown id keeps "white".
            if (teamColor == null || teamColor.isBlank() || "white".equals(teamColor)) {
                teamColor = switch (id) {
                    case "vermelho" -> "red";
                    case "azul" -> "blue";
                    case "verde" -> "green";
                    case "roxo" -> "dark_purple";
                    case "rosa" -> "light_purple";
                    default -> "white";
                };
            }
            color &= 0xFFFFFF;
        }
    }

    public static final class CreatorLinks {
        public String creatorName = "Example Creator";
        public String tutorialChannelName = "Example Creator";
        public String tutorialChannelUrl = "https://www.youtube.com/@examplecreator";
        public String liveChannelName = "Example Creator Lives";
        public String liveChannelUrl = "https://www.youtube.com/@examplecreatorlive";

        /**
         * Each name and URL has its own fallback, used whenever cleaning rejects the stored value.
         */
        public void sanitize() {
            creatorName = cleanName(creatorName, "Example Creator");
            tutorialChannelName = cleanName(tutorialChannelName, "Example Creator");
            liveChannelName = cleanName(liveChannelName, "Example Creator Lives");
            tutorialChannelUrl = cleanUrl(tutorialChannelUrl, "https://www.youtube.com/@examplecreator");
            liveChannelUrl = cleanUrl(liveChannelUrl, "https://www.youtube.com/@examplecreatorlive");
        }

        private static String cleanName(String value, String fallback) {
            if (value == null || value.isBlank()) {
                return fallback;
            }
            String clean = value.trim();
            // Trims first and then cuts to 64 characters, so a 70-character name keeps its first
            // 64.
            return clean.length() > 64 ? clean.substring(0, 64) : clean;
        }

        private static String cleanUrl(String value, String fallback) {
            if (value == null || value.isBlank()) {
                return fallback;
            }
            String clean = value.trim();
            if (!clean.startsWith("https://") && !clean.startsWith("http://")) {
                return fallback;
            }
            return clean.length() > 512 ? clean.substring(0, 512) : clean;
        }
    }

    public static final class MatchSettings {
        public int teamCount = 2;
        public int finalists = 1;

        public void sanitize() {
            // The two values are clamped independently: teamCount 7 becomes 5 and 0 becomes 2,
            // while finalists 0 becomes 1 and 9 becomes 5.
            teamCount = Math.max(2, Math.min(5, teamCount));
            finalists = Math.max(1, Math.min(5, finalists));
        }
    }

    /**
     * Whole-block coordinates for a slot.
     */
    public static final class SlotPosition {
        public int x;
        public int y;
        public int z;

        public SlotPosition() {
        }

        public SlotPosition(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Exact position plus view rotation; dimension may be null, and the five-argument constructor
     * always leaves it null.
     */
    public static final class TeleportPosition {
        public double x;
        public double y;
        public double z;
        public float yaw;
        public float pitch;
        public String dimension;

        public TeleportPosition() {
        }

        public TeleportPosition(double x, double y, double z, float yaw, float pitch) {
            this(x, y, z, yaw, pitch, null);
        }

        public TeleportPosition(double x, double y, double z, float yaw, float pitch, String dimension) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.dimension = dimension;
        }
    }

    /**
     * Stores the region as six flat ints rather than a BlockBounds, and bounds() rebuilds the
     * object.
     */
    public static final class LoadedState {
        public String schematic;
        public int minX;
        public int minY;
        public int minZ;
        public int maxX;
        public int maxY;
        public int maxZ;
        public List<String> entityUuids = new ArrayList<>();
        /**
         * False after the no-arg constructor and set to true by the bounds constructor, so it
         * tells objects built from bounds apart from blank ones.
         */
        public boolean entityTrackingInitialized;

        public LoadedState() {
        }

        public LoadedState(String schematic, BlockBounds bounds) {
            this(schematic, bounds, List.of());
        }

        public LoadedState(String schematic, BlockBounds bounds, List<String> entityUuids) {
            this.schematic = schematic;
            // BlockBounds has already ordered its corners, so each min field here is at most its
            // max; a null bounds argument throws a NullPointerException.
            this.minX = bounds.minX;
            this.minY = bounds.minY;
            this.minZ = bounds.minZ;
            this.maxX = bounds.maxX;
            this.maxY = bounds.maxY;
            this.maxZ = bounds.maxZ;
            this.entityUuids = new ArrayList<>(entityUuids == null ? List.of() : entityUuids);
            this.entityTrackingInitialized = true;
        }

        /**
         * Gives the copy a new UUID list so later changes to either object's list do not affect
         * the other; every other field is an immutable String or a primitive.
         */
        public LoadedState copy() {
            LoadedState copy = new LoadedState();
            copy.schematic = schematic;
            copy.minX = minX;
            copy.minY = minY;
            copy.minZ = minZ;
            copy.maxX = maxX;
            copy.maxY = maxY;
            copy.maxZ = maxZ;
            copy.entityUuids = new ArrayList<>(entityUuids == null ? List.of() : entityUuids);
            copy.entityTrackingInitialized = entityTrackingInitialized;
            return copy;
        }

        /**
         * Reordering happens again in the BlockBounds constructor, so swapped min and max fields
         * still give a valid box.
         */
        public BlockBounds bounds() {
            return new BlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    public static final class BlockBounds {
        public final int minX;
        public final int minY;
        public final int minZ;
        public final int maxX;
        public final int maxY;
        public final int maxZ;

        /**
         * Each axis is ordered, so the corners (5, 0, -3) and (1, 10, 2) give min (1, 0, -3) and
         * max (5, 10, 2).
         */
        public BlockBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = Math.min(minX, maxX);
            this.minY = Math.min(minY, maxY);
            this.minZ = Math.min(minZ, maxZ);
            this.maxX = Math.max(minX, maxX);
            this.maxY = Math.max(minY, maxY);
            this.maxZ = Math.max(minZ, maxZ);
        }

        /**
         * Returns the smallest box that holds both boxes, and returns this unchanged for null. For
         * example, (0,0,0)-(2,2,2) with (1,-1,1)-(4,1,3) gives (0,-1,0)-(4,2,3).
         */
        public BlockBounds union(BlockBounds other) {
            if (other == null) {
                return this;
            }
            return new BlockBounds(
                    Math.min(minX, other.minX),
                    Math.min(minY, other.minY),
                    Math.min(minZ, other.minZ),
                    Math.max(maxX, other.maxX),
                    Math.max(maxY, other.maxY),
                    Math.max(maxZ, other.maxZ)
            );
        }
    }
}
