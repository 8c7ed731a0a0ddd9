/*
 * Drives the mod's server-side commands end to end through the host. Each test feeds script lines
 * to run: player joins, teleports, waits, console commands and "Name: /command" lines typed by a
 * player. It then checks the printed lines, player state, scoreboard values and the files under
 * modDir(). Only the first test carries an order, so the rest run after it in no fixed order, and
 * most of them start by joining their own players and setting their own points. The private score
 * helper reads a team's place in the choice order.
 */
package br.com.melmevik.escadona.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import standin.Host;

/** The server-side jobs, each started as the host starts it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest extends HostTestBase {
    /** First in this class's own JVM, so it checks what the mod's entrypoint wrote, not the test base. */
    @Test
    @Order(1)
    void modStartRegistersItemsWritesFilesAndCommands() throws Exception {
        // Each of the three ids is looked up under the escadona_utils namespace, and the id
        // doubles as the assertion message so a missing entry is named.
        for (String item : List.of("bow", "pickaxe", "lobby_logo")) {
            assertNotNull(class_7923.field_41178.get(new class_2960("escadona_utils", item)), item);
        }
        assertTrue(Files.isRegularFile(modDir().resolve("config.json")));
        assertTrue(Files.isRegularFile(modDir().resolve("themes/classic.json")));
        try (var files = Files.list(modDir().resolve("schematics"))) {
            // Only files ending in .schem are counted, so any other file in the schematics folder
            // does not change the expected seven.
            assertEquals(7, files.filter(path -> path.toString().endsWith(".schem")).count());
        }
        assertPrinted(run("escadona themes"), "classic: Classic, 5 choice(s) (active)");
    }

    @Test
    void serverStartSetsGameRulesAndSyncsSpawnToLobbyPoint() {
        // Game rule values come back as strings, hence "true" and "0" rather than a boolean and an
        // int.
        assertEquals("true", server.gameRules().get("keepInventory"));
        assertEquals("0", server.gameRules().get("spawnRadius"));
        // Steve must be an op for setpoint, and the lobby point is taken from where he stands,
        // including his yaw of 90.
        run("join Steve op", "tp Steve 12.7 70 -3.2 90 0", "Steve: /escadona setpoint lobby");
        // A second host is started on the same RUN_DIR, so the lobby point has to carry over into
        // the new server's spawn.
        Host restarted = Host.start(RUN_DIR, output::add, false);
        // The spawn is the block holding the point: 12.7, 70, -3.2 becomes 12, 70, -4, because the
        // floor of -3.2 is -4, not -3.
        assertEquals(List.of(12, 70, -4), List.of(restarted.server.worldSpawn()[0], restarted.server.worldSpawn()[1],
                restarted.server.worldSpawn()[2]));
        assertEquals(90.0F, restarted.server.worldSpawnAngle());
    }

    @Test
    void positionsAreSavedListedAndRefused() throws Exception {
        run("join Steve op");
        // The lower-case a is accepted and reported as A, at the block Steve stands in.
        assertPrinted(run("Steve: /escadona setslot a"), "Slot A set at 0, 64, 0.");
        // The point is typed as Arena_2 but later listed and saved as arena_2, so point names are
        // lower-cased.
        run("Steve: /escadona settp A", "Steve: /escadona setpoint lobby", "tp Steve 5 70 5",
                "Steve: /escadona setpoint Arena_2");
        // The lower-case b is still refused because it matches slot B, so the slot-name check
        // ignores case.
        assertPrinted(run("Steve: /escadona setpoint b"), "B is a slot name and cannot be used as a point.");
        assertPrinted(run("Steve: /escadona setpoint bad.name"), "Point names use 1-32 characters");
        assertPrinted(run("Steve: /escadona setslot F"), "Invalid slot.");
        assertPrinted(run("Steve: /escadona delpoint nope"), "No point named nope.");
        // The same spot is shown as the block 0, 64, 0 for the slot position and as the exact
        // 0.50, 64.00, 0.50 for the teleport set by settp.
        assertPrinted(run("Steve: /escadona slots"), "A: position 0, 64, 0 | teleport 0.50, 64.00, 0.50");
        List<String> points = run("Steve: /escadona points");
        assertPrinted(points, "arena_2: 5.00, 70.00, 5.00");
        assertPrinted(points, "lobby: 0.50, 64.00, 0.50");
        // Points are written to config.json under their names as keys, and deleting one rewrites
        // the file without it.
        String config = Files.readString(modDir().resolve("config.json"));
        assertTrue(config.contains("\"arena_2\"") && config.contains("\"lobby\""), config);
        assertPrinted(run("Steve: /escadona delpoint arena_2"), "Point arena_2 deleted.");
        assertFalse(Files.readString(modDir().resolve("config.json")).contains("arena_2"));
    }

    @Test
    void teleportsMoveTargetsAndRefuseUnknownPlaces() {
        // far is set at x 100 and lobby at x 7, so Alex runs /escadona lobby from x 40 and must
        // end at x 7.
        run("join Steve op", "join Alex", "tp Steve 100 64 100", "Steve: /escadona setpoint far", "tp Steve 7 64 0",
                "Steve: /escadona setpoint lobby", "tp Steve 0 64 0", "tp Alex 40 64 40", "Alex: /escadona lobby");
        assertEquals(7.0D, player("Alex").method_23317());
        // From the console the target player is named after the destination, and the reply counts
        // the players moved.
        assertPrinted(run("escadona tp far Steve"), "Teleported 1 player(s) to far.");
        assertEquals(100.0D, player("Steve").method_23317());
        // A slot letter without a teleport never falls through to a point.
        assertPrinted(run("escadona tp A Steve"), "Unknown destination, or no teleport set: A");
        // Steve stands on far at x 100. With radius 3, Alex at 102, 64, 100 is 2 blocks away and
        // stays put. At 110 he is 10 away and is pulled back, so exactly one "brought back" line
        // appears.
        List<String> kept = run("tp Alex 102 64 100", "escadona keepnear far 3 Steve Alex", "tp Alex 110 64 100",
                "escadona keepnear far 3 Alex");
        assertTrue(kept.stream().filter(line -> line.contains("You were brought back to far")).count() == 1, String.join("\n", kept));
        assertEquals(100.0D, player("Alex").method_23317());
        // The in-memory point is edited directly, without a reload, to give it a dimension the
        // server does not have.
        EscadonaUtils.CONFIG.get().points.get("far").dimension = "minecraft:nowhere";
        assertPrinted(run("escadona tp far Steve"), "Dimension not loaded: minecraft:nowhere");
        // A radius of 0 is refused before the command runs, by the argument's lower bound of 0.1.
        assertPrinted(run("escadona keepnear far 0 Steve"), "Double must not be less than 0.1");
    }

    @Test
    void teamChoiceJoinsTeamsAndKeepsOrderGapFree() {
        run("join Steve op", "join Alex", "join Bob");
        // Alex joined without op, so the select branch is hidden from him and he gets the
        // dispatcher's generic unknown-command reply.
        assertPrinted(run("Alex: /escadona select azul"), "[error chat -> Alex] Unknown or incomplete command");
        assertPrinted(run("escadona select nope Alex"), "Unknown or inactive choice: nope");
        // After the wait, choices are numbered in selection order and given slots A, B and C in
        // that order.
        run("escadona select azul Alex", "escadona select verde Steve", "escadona select rosa Bob", "wait 25");
        List<String> choices = run("escadona choices");
        assertPrinted(choices, "1. Azul (slot A)");
        assertPrinted(choices, "2. Verde (slot B)");
        assertPrinted(choices, "3. Rosa (slot C)");
        assertEquals("Azul", player("Alex").method_5781().method_1197());
        // Steve held place 2. Once he leaves, Rosa moves from 3 to 2, and the next-slot counter
        // reads 3, one past the two remaining places.
        run("leave Steve", "wait 20");
        assertEquals(2, score("Rosa"));
        assertEquals(3, score(ChoiceManager.NEXT_SLOT_SCORE));
        // A reselect of the same team only repeats the feedback.
        assertPrinted(run("escadona select azul Alex"), "Set choice azul for 1 player(s).");
        // Azul keeps place 1, so the repeated select neither added a place nor moved it.
        assertEquals(1, score("Azul"));
        // A non-op player may open choose only for himself, so naming Bob is refused.
        assertPrinted(run("Alex: /escadona choose verde Bob"), "You can only open this for yourself.");
    }

    @Test
    void themePacksReloadSwitchAndSkipBadFiles() throws Exception {
        // Four new theme files: forest is valid with format 1, future declares format 2, one is
        // empty and one is not JSON. The reload must still succeed.
        Files.writeString(modDir().resolve("themes/forest.json"), """
                {"format": 1, "nameKey": "Forest", "color": 3066993,
                 "choices": {"oak": {"nameKey": "Oak", "teamName": "Oak", "teamColor": "green", "kitId": "oak_kit"}},
                 "kits": {"oak_kit": {"commands": ["give @s minecraft:bread 2"]}}}""");
        Files.writeString(modDir().resolve("themes/future.json"), "{\"format\": 2, \"nameKey\": \"Future\"}");
        Files.writeString(modDir().resolve("themes/empty.json"), "");
        Files.writeString(modDir().resolve("themes/broken.json"), "{not json");
        run("join Steve op", "escadona select azul Steve");
        assertPrinted(run("escadona reload"), "Configuration reloaded.");
        List<String> themes = run("escadona themes");
        // Only classic and forest are loaded, so the unsupported format, the empty file and the
        // broken file are all skipped.
        assertPrinted(themes, "Themes (2):");
        assertPrinted(themes, "forest: Forest, 1 choice(s) (inactive)");
        assertPrinted(run("escadona theme set forest"), "Theme changed to Forest (forest).");
        // Switching themes takes Steve out of the azul team he had joined under classic.
        assertNull(player("Steve").method_5781());
        assertPrinted(run("escadona theme"), "Active theme: Forest (forest), 1 choice(s).");
        run("escadona select oak Steve");
        assertEquals("Oak", player("Steve").method_5781().method_1197());
        // The forest kit file gives no nameKey, so one is filled in from the kit id.
        assertEquals("escadona_utils.choice.kit.oak_kit", EscadonaUtils.CONFIG.get().kits.get("oak_kit").nameKey);
        assertPrinted(run("escadona theme set forest"), "is already the active theme.");
    }

    @Test
    void legacyConfigIsBackedUpOnceAndMovedIntoThemePacks() throws Exception {
        // With the themes folder gone, only the legacy config.json can supply themes.
        delete(modDir().resolve("themes"));
        String legacy = """
                {"activeTheme": "summer", "points": {},
                 "themes": {"summer": {"nameKey": "Summer", "choices": ["sun", "ghost"]}},
                 "choices": {"sun": {"nameKey": "Sun", "teamName": "Sun", "kitId": "classic"}},
                 "kits": {"classic": {"clearInventory": true, "commands": ["give @s minecraft:bow{Enchantments:[{id:\\"minecraft:infinity\\",lvl:1s}],Unbreakable:1b} 1",
                   "give @s minecraft:arrow 1", "give @s minecraft:cooked_beef 16"]}}}""";
        Files.writeString(modDir().resolve("config.json"), legacy);
        run("escadona reload");
        // The backup holds the legacy text exactly as written.
        assertEquals(legacy, Files.readString(modDir().resolve("config-0.18-backup.json")));
        String rewritten = Files.readString(modDir().resolve("config.json"));
        // The themes, choices and kits sections leave config.json and move into one pack per
        // theme.
        assertFalse(rewritten.contains("\"themes\"") || rewritten.contains("\"choices\"") || rewritten.contains("\"kits\""));
        String pack = Files.readString(modDir().resolve("themes/summer.json"));
        // summer lists ghost, but no choice named ghost is defined, so only sun reaches the pack.
        assertTrue(pack.contains("\"sun\"") && !pack.contains("ghost"), pack);
        assertEquals("summer", ThemeManager.activeThemeId());
        // A second legacy file never overwrites the first backup.
        Files.writeString(modDir().resolve("config.json"), "{\"kits\": {}}");
        run("escadona reload");
        assertEquals(legacy, Files.readString(modDir().resolve("config-0.18-backup.json")));
        // A config.json that is not a JSON object loads the defaults and stays on disk untouched.
        Files.writeString(modDir().resolve("config.json"), "[1, 2]");
        assertPrinted(run("escadona reload"), "Configuration reloaded.");
        assertEquals("classic", ThemeManager.activeThemeId());
        assertEquals("[1, 2]", Files.readString(modDir().resolve("config.json")));
    }

    @Test
    void kitsRunAsThePlayerAndCountResults() {
        run("join Steve op", "join Alex");
        // The classic_azul kit runs three commands.
        assertPrinted(run("escadona kit list"), "classic_azul - Classic kit (3 command(s))");
        // Alex is given 5 stone first. With only the three kit items left afterwards, the stone
        // has been cleared before the kit's commands ran.
        run("give Alex minecraft:stone 5");
        assertPrinted(run("escadona kit give classic_azul Alex"), "Gave kit classic_azul to 1 player(s).");
        List<class_1799> inventory = player("Alex").inventory;
        assertEquals(3, inventory.size());
        // The kit items arrive in command order: the bow first and the pickaxe third.
        assertEquals("Azul Bow", inventory.get(0).displayName().getString());
        assertEquals(1102, inventory.get(0).method_7969().method_10550("CustomModelData"));
        assertFalse(inventory.get(0).item().method_7886(inventory.get(0)));
        assertEquals("Azul Pickaxe", inventory.get(2).displayName().getString());
        assertPrinted(run("escadona kit give nope Alex"), "Unknown kit: nope");
        run("tag Alex add Escadona_Participante", "tag Steve add Escadona_Participante", "escadona select rosa Alex");
        // Both players carry the participant tag. Alex, with rosa chosen, gets a kit, and Steve,
        // with no choice, is counted under "No choice or kit".
        assertPrinted(run("escadona kit match"), "Kits given: 1. No choice or kit: 1, failed: 0.");
    }

    @Test
    void hologramsAreBuiltAroundAnchorsAndCleared() {
        // Three NPCs are summoned: a menu anchor, a choice anchor for azul and a choice anchor for
        // the unknown choice nope.
        run("join Steve op", "summon easy_npc:humanoid 0 64 0 {Tags:[\"Escadona_LobbyNPC\",\"Escadona_Menu\"]}",
                "summon easy_npc:humanoid 4 64 0 {Tags:[\"Escadona_LobbyNPC\",\"Escadona_Choice\",\"Escadona_Choice_azul\"]}",
                "summon easy_npc:humanoid 8 64 0 {Tags:[\"Escadona_LobbyNPC\",\"Escadona_Choice\",\"Escadona_Choice_nope\"]}");
        // Only 2 anchors are counted, the menu and azul, so the choice NPC naming nope is passed
        // over.
        assertPrinted(run("Steve: /escadona holograms rebuild"), "Scanned 2 anchor(s), built 10 display(s): 0 checkpoint, 0 final, 1 menu, 1 choice.");
        // Rebuilding replaces the anchors' own displays instead of stacking them.
        assertPrinted(run("Steve: /escadona holograms rebuild"), "built 10 display(s)");
        // The second clear finds nothing, so the first one removed every display the rebuild made.
        assertPrinted(run("Steve: /escadona holograms clear"), "Removed 10 hologram(s).");
        assertPrinted(run("Steve: /escadona holograms clear"), "No holograms found nearby.");
    }

    @Test
    void raceCommandsRefuseOutsideAMatchAndJoinClearsStaleTags() {
        run("join Steve op");
        // These replies come from the console with no match started, which is the lobby state
        // reported below.
        assertPrinted(run("escadona checkpoint Steve"), "Checkpoints only work during a match.");
        assertPrinted(run("escadona chegada Steve"), "No match is running.");
        assertPrinted(run("escadona ranking"), "No arrivals yet.");
        assertPrinted(run("escadona match status"), "Match state: In lobby");
        // Steve leaves carrying race state: participant and slot tags, spectator mode, a stone and
        // a position at x 50. The lobby point is set first, at his join spot.
        run("Steve: /escadona setpoint lobby", "tp Steve 50 64 50", "tag Steve add Escadona_Participante",
                "tag Steve add Escadona_Slot_B", "gamemode spectator Steve", "give Steve minecraft:stone", "leave Steve",
                "join Steve");
        class_3222 steve = player("Steve");
        // On rejoining, his tags and inventory are emptied and he is moved back to the lobby
        // point's x of 0.5.
        assertTrue(steve.method_5752().isEmpty(), steve.method_5752().toString());
        assertTrue(steve.inventory.isEmpty());
        assertFalse(steve.method_7325());
        assertEquals(0.5D, steve.method_23317());
    }

    @Test
    void messagesAreEnglishWithTheirArgumentsInPlace() {
        // The whole run below is checked for message keys or placeholders left untranslated.
        List<String> printed = run("join Steve op", "join Alex vanilla", "tp Steve 3 70 -8",
                "Steve: /escadona setslot A", "Steve: /escadona settp A", "escadona select azul Alex",
                "escadona select verde Steve", "wait 20", "escadona choices", "escadona kit give classic_azul Alex",
                "escadona themes", "escadona theme", "escadona match status", "escadona menu Alex",
                "escadona match start", "escadona kit match", "escadona clearall", "escadona ranking");
        assertPrinted(printed, "[chat -> Steve] [Escadona] Slot A set at 3, 70, -8.");
        assertPrinted(printed, "[console] [Escadona] 2. Verde (slot B)");
        assertPrinted(printed, "gave 1 [Azul Bow] to Alex");
        for (String line : printed) {
            // Lines starting with "[cmd " or "> " are skipped, since they only repeat commands
            // that were typed.
            if (!line.startsWith("[cmd ") && !line.startsWith("> ")) {
                // A leftover key such as escadona_utils.match.start would match the pattern, and
                // any "%" would mark an unfilled argument.
                assertFalse(line.matches(".*\\bescadona(_utils)?\\.[a-z_.]+.*") || line.contains("%"), line);
            }
        }
    }

    /**
     * The score is the holder's place in the choice order, as in Azul at 1 and Rosa at 2 in the
     * team test.
     */
    private int score(String holder) {
        return server.method_3845().score(holder, ChoiceManager.ORDER_OBJECTIVE);
    }
}
