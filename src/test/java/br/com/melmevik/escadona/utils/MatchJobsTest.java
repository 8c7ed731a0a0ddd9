/*
 * Drives the mod's server jobs end to end by sending text lines to a host through the inherited
 * run method, then checking printed lines, the config, world blocks, entities, scoreboard scores
 * and player state. Each test gets a new server over an emptied config folder, so it builds its
 * own players, teams and arena first. Schematic tests write small gzipped NBT files with
 * writeSchematic before loading them into slots. Match tests go through startMatch (setup, two
 * players, two teams) and move time forward with wait lines.
 */
package br.com.melmevik.escadona.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.BinaryTagTypes;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;
import net.minecraft.class_1297;
import net.minecraft.class_1934;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Schematic slots, release setup, the match and the race, through the host and the WorldEdit replacement. */
class MatchJobsTest extends HostTestBase {
    @Test
    void schematicSlotsLoadReplaceUndoAndClear() throws Exception {
        // Two schematics of the same shape but different blocks, so a second load into the same
        // slot shows up as a replacement and undo has something to restore.
        writeSchematic("test/box", "minecraft:stone");
        writeSchematic("test/glass", "minecraft:glass");
        // Slot A takes Steve's position (10, 64, 10). The NPC at (12, 64, 12) has only a lobby
        // tag, so later it stands for infrastructure the slot does not own.
        run("join Steve op", "tp Steve 10 64 10", "Steve: /escadona setslot A",
                "summon easy_npc:humanoid 12 64 12 {Tags:[\"Escadona_LobbyNPC\"]}");
        assertPrinted(run("Steve: /escadona load A test/box"), "Loaded test/box into slot A.");
        // Offset (100, 60, 100) and WEOffset (-1, 0, -1): origin (101, 60, 101), so the 3x2x2 box
        // lands with its minimum corner at the slot minus (1, 0, 1).
        EscadonaConfig.LoadedState state = EscadonaUtils.CONFIG.get().loaded.get("A");
        // Traced: the minimum corner is (10, 64, 10) minus (1, 0, 1), which is (9, 64, 9). The
        // maximum adds the size minus one (width 3 on x, height 2, length 2 on z), giving (11, 65,
        // 10).
        assertEquals(List.of(9, 64, 9, 11, 65, 10), List.of(state.minX, state.minY, state.minZ, state.maxX, state.maxY, state.maxZ));
        assertEquals("minecraft:stone", world().getBlock(11, 65, 10));
        class_1297 anchor = anchors().get(0);
        // Besides the two tags written into the schematic, the pasted anchor carries a lower-case
        // tag that names its slot.
        assertTrue(anchor.method_5752().contains("escadona_utils_slot_a"), anchor.method_5752().toString());
        // The box's minimum x of 9 plus the schematic's Pos x of 1.5.
        assertEquals(10.5D, anchor.method_23317());
        assertTrue(state.entityUuids.contains(anchor.method_5667().toString()));

        // Reloading overwrites the minimum corner with glass and still leaves exactly one anchor,
        // so the old load's entities are not stacked.
        run("Steve: /escadona load A test/glass");
        assertEquals("minecraft:glass", world().getBlock(9, 64, 9));
        assertEquals(1, anchors().size());
        // Only the replacing load is undone, bringing back the stone and the test/box record. A
        // second undo then finds nothing.
        assertPrinted(run("Steve: /escadona undo A"), "Undid the last change in slot A.");
        assertEquals("minecraft:stone", world().getBlock(9, 64, 9));
        assertEquals("test/box", EscadonaUtils.CONFIG.get().loaded.get("A").schematic);
        assertEquals(1, anchors().size());
        assertPrinted(run("Steve: /escadona undo A"), "Nothing to undo in slot A.");

        // Clearing turns the box to air and removes the slot's anchor. A second clear reports that
        // there is nothing to clear.
        assertPrinted(run("Steve: /escadona clear A"), "Slot A cleared.");
        assertEquals(class_3218.AIR, world().getBlock(9, 64, 9));
        assertTrue(anchors().isEmpty());
        // Infrastructure that the slot does not own stays.
        assertEquals(1, world().entitiesIn(new class_238(12, 64, 12, 12, 64, 12)).size());
        assertPrinted(run("Steve: /escadona clear A"), "Slot A has nothing loaded.");
        // Slot B sits at (30, 64, 30), so its glass box has its minimum corner at (29, 64, 29),
        // which the clearall check reads.
        run("Steve: /escadona load A test/box", "tp Steve 30 64 30", "Steve: /escadona setslot B",
                "Steve: /escadona load B test/glass");
        assertPrinted(run("escadona clearall"), "Cleared 2 slot(s).");
        assertEquals(List.of(class_3218.AIR, class_3218.AIR), List.of(world().getBlock(9, 64, 9), world().getBlock(29, 64, 29)));
        assertPrinted(run("escadona clearall"), "No slot has anything loaded.");
        // A state saved without entity tracking purges its own box on clear, not a build 60 blocks away.
        run("Steve: /escadona load A test/box", "kill @e[tag=escadona_utils_slot_a]", "summon easy_npc:humanoid 70 64 10 {}");
        // Makes the record look as if it was saved without entity tracking. The slot's own anchor
        // was killed, and an unrelated NPC stands at x 70; it must survive the clear.
        EscadonaUtils.CONFIG.get().loaded.get("A").entityTrackingInitialized = false;
        assertPrinted(run("Steve: /escadona clear A"), "Slot A cleared.");
        assertEquals(1, world().entitiesIn(new class_238(70, 64, 10, 70, 64, 10)).size());
    }

    @Test
    void schematicNamesFilesAndFormatsAreChecked() throws Exception {
        // Five arbitrary bytes with the .schem extension, so load finds the file and must reject
        // it for its format rather than report it missing.
        Files.write(modDir().resolve("schematics/noise.schem"), new byte[]{1, 2, 3, 4, 5});
        run("join Steve op", "Steve: /escadona setslot A");
        // A parent-directory path and a drive-letter path are both refused as names before any
        // lookup.
        assertPrinted(run("Steve: /escadona load A ../x"), "Invalid schematic name.");
        assertPrinted(run("Steve: /escadona load A C:x"), "Invalid schematic name.");
        assertPrinted(run("Steve: /escadona load A nope"), "Schematic not found: nope");
        assertPrinted(run("Steve: /escadona load A noise"), "Unsupported schematic format: noise");
        // The azul schematic exists, but slot B never got a position, so the slot check is what
        // fails.
        assertPrinted(run("Steve: /escadona load B azul"), "Slot B has no position.");
        // A copy in the WorldEdit schematics folder joins the listing as "extra". The sorted count
        // of 9 covers the bundled files plus noise and extra.
        Files.createDirectories(RUN_DIR.resolve("config/worldedit/schematics"));
        Files.copy(modDir().resolve("schematics/azul.schem"), RUN_DIR.resolve("config/worldedit/schematics/extra.schem"));
        assertPrinted(run("escadona schematics"),
                "Schematics (9): azul, extra, final, lobby, noise, rosa, roxo, verde, vermelho");
        // Completions are filtered by the typed prefix "ve".
        assertPrinted(run("suggest Steve /escadona load A ve"), "[suggest] verde, vermelho");
        // A file already there is left alone on the next install.
        Files.writeString(modDir().resolve("schematics/azul.schem"), "mine");
        assertEquals(0, BundledSchematicManager.installMissing(EscadonaUtils.CONFIG));
        assertEquals("mine", Files.readString(modDir().resolve("schematics/azul.schem")));
    }

    @Test
    void releaseSetupPastesTheBuildsAndSetsSlotsAndPoints() {
        // Slot positions come from the original origins of the bundled builds. Teleports and
        // points are centred with +0.5, while slot coordinates are not.
        assertPrinted(run("escadona setup"), "Setup complete: 5 slot(s) set, 30 hologram display(s) built.");
        EscadonaConfig config = EscadonaUtils.CONFIG.get();
        assertEquals(EscadonaUtils.SCHEMATICS.originalOrigin("roxo").x, config.slots.get("A").x);
        assertEquals(EscadonaUtils.SCHEMATICS.originalOrigin("rosa").z + 0.5D, config.teleports.get("E").z);
        assertEquals(EscadonaUtils.SCHEMATICS.originalOrigin("lobby").x + 0.5D, config.points.get("lobby").x);
        assertTrue(config.points.containsKey("final") && config.points.containsKey("espectador"));
        // A box wide enough to contain the end marker that setup places.
        assertTrue(world().entitiesIn(new class_238(-200, 0, -300, 150, 300, 150)).stream()
                .anyMatch(entity -> entity.method_5752().contains("Escadona_Fim")));
        assertEquals(65, server.worldSpawn()[1]);
        // Setup again gives the same result instead of stacking anchors and displays.
        assertPrinted(run("escadona setup"), "30 hologram display(s) built.");
    }

    @Test
    void matchRunsFromStartThroughArrivalBackToTheLobby() {
        // Steve is assigned slot A and Alex slot B; the later status and checkpoint checks rely on
        // this.
        startMatch("vermelho", "azul");
        assertEquals(MatchManager.State.PREPARING, MatchManager.state(server));
        class_3222 steve = player("Steve");
        assertTrue(steve.method_5752().containsAll(List.of("Escadona_Participante", "Escadona_Slot_A")));
        assertEquals(EscadonaUtils.CONFIG.get().teleports.get("A").x, steve.method_23317());
        assertEquals("Vermelho Bow", steve.inventory.get(0).displayName().getString());
        assertEquals("vermelho", EscadonaUtils.CONFIG.get().loaded.get("A").schematic);
        // 130 ticks cover the whole countdown, from the "3" title to "Go!".
        List<String> countdown = run("wait 130");
        assertPrinted(countdown, "[title -> Alex] 3");
        assertPrinted(countdown, "[title -> Steve] Go!");
        List<String> status = run("escadona match status");
        assertPrinted(status, "Match state: Playing");
        assertPrinted(status, "Alex - slot B");

        // The checkpoint sets Steve's respawn to the block he stands on.
        run("tp Steve 201 66 3", "escadona checkpoint Steve");
        assertEquals(new class_3222.SpawnPoint("minecraft:overworld", 201, 66, 3), steve.spawnPoint());
        // With the default of one finalist, this single arrival ranks Alex first and moves the
        // match to FINISHING.
        List<String> arrival = run("escadona chegada Alex");
        assertPrinted(arrival, "[chat -> Steve] Alex finished in place #1!");
        assertEquals(class_1934.field_9219, player("Alex").gameMode());
        assertEquals(1, server.method_3845().score("Alex", "EscRank"));
        assertEquals(MatchManager.State.FINISHING, MatchManager.state(server));
        assertPrinted(run("escadona ranking"), "1. Alex Azul");

        // Still finishing after 159 ticks and back in the lobby after one more, so the finishing
        // phase lasts 160 ticks after the arrival.
        run("wait 159");
        assertEquals(MatchManager.State.FINISHING, MatchManager.state(server));
        run("wait 1");
        assertEquals(MatchManager.State.LOBBY, MatchManager.state(server));
        // Resetting strips each participant's tags, inventory and team and sends them to the lobby
        // point.
        for (class_3222 player : List.of(steve, player("Alex"))) {
            assertTrue(player.method_5752().isEmpty(), player.method_5752().toString());
            assertTrue(player.inventory.isEmpty());
            assertFalse(player.method_7325());
            assertEquals(EscadonaUtils.CONFIG.get().points.get("lobby").x, player.method_23317());
            assertNull(player.method_5781());
        }
        assertNull(EscadonaUtils.CONFIG.get().loaded.get("A"));
        assertPrinted(run("escadona match reset"), "Nothing to reset: already in the lobby.");
    }

    @Test
    void forceStartSkipsOnlyTheTeamCountAndEndAndResetReturnAtOnce() {
        // Both pick vermelho, so only one team has players. The first forcestart is refused
        // because Alex has no team yet.
        run("escadona setup", "join Steve op", "join Alex", "escadona select vermelho Steve");
        assertPrinted(run("escadona match forcestart"), "Every player must pick a team");
        run("escadona select vermelho Alex");
        assertPrinted(run("escadona match start"), "Exactly 2 teams need players to start.");
        assertPrinted(run("escadona match forcestart"), "Match force-started.");
        // End is refused while the match is still preparing, before wait 130.
        assertPrinted(run("escadona match end"), "There is no running match to end.");
        // A wild wolf and a wolf that Alex tamed during the match: the reset removes only Alex's.
        run("wait 130", "summon minecraft:wolf 0 65 0 {}", "summon minecraft:wolf 1 65 0 {Owner:" + intArray(player("Alex").method_5667()) + "}");
        assertPrinted(run("escadona match end"), "Match ended.");
        assertEquals(MatchManager.State.FINISHING, MatchManager.state(server));
        assertPrinted(run("escadona match reset"), "Match reset.");
        assertEquals(MatchManager.State.LOBBY, MatchManager.state(server));
        assertEquals(List.of(0.0D), world().entitiesIn(new class_238(-5, 60, -5, 5, 70, 5)).stream()
                .filter(entity -> entity.typeId().equals("minecraft:wolf")).map(class_1297::method_23317).toList());
        // Alex is back at the lobby point's x.
        assertEquals(0.5D, player("Alex").method_23317());
    }

    @Test
    void startIsBlockedWithEachReason() throws Exception {
        // Each step removes the previous block reason, so the next reason in the order shows.
        run("join Steve op", "join Alex");
        assertPrinted(run("escadona match start"), "Every player must pick a team");
        run("escadona select vermelho Steve", "escadona select azul Alex");
        assertPrinted(run("escadona match start"), "Arena setup is incomplete for 2 teams.");
        run("escadona setup");
        // Three finalists exceed the two players.
        EscadonaUtils.CONFIG.get().match.finalists = 3;
        assertPrinted(run("escadona match start"), "More finalists than players (2 teams).");
        EscadonaUtils.CONFIG.get().match.finalists = 1;
        EscadonaUtils.CONFIG.get().match.teamCount = 3;
        assertPrinted(run("escadona match start"), "Exactly 3 teams need players to start.");
        EscadonaUtils.CONFIG.get().match.teamCount = 2;
        run("leave Steve", "leave Alex");
        assertPrinted(run("escadona match start"), "No players online for a 2-team match.");
        // Once the match has started, a second start, setup and a theme change are all refused
        // until the reset.
        run("join Steve", "join Alex", "escadona select vermelho Steve", "escadona select azul Alex", "escadona match start");
        assertPrinted(run("escadona match start"), "A match is already running (2 teams set).");
        assertPrinted(run("escadona setup"), "Setup is not possible while a match is running.");
        assertPrinted(run("escadona theme set classic"), "The theme can only be changed in the lobby.");
        run("escadona match reset");
        // A theme with the single choice oak; both players pick it, so fewer than two teams exist.
        Files.writeString(modDir().resolve("themes/solo.json"), "{\"choices\": {\"oak\": {\"teamName\": \"Oak\"}}}");
        run("escadona reload", "escadona theme set solo", "escadona select oak Steve", "escadona select oak Alex");
        assertPrinted(run("escadona match start"), "The active theme has fewer than 2 teams.");
    }

    @Test
    void arrivalsArePlacedInOrderUntilTheFinalistsTarget() {
        // With two finalists, the first arrival leaves the match running and the second reaches
        // the target.
        EscadonaUtils.CONFIG.get().match.finalists = 2;
        startMatch("vermelho", "azul");
        run("join Bob", "wait 130");
        // Bob joined after the start, so he is not a participant and gets an action-bar refusal.
        assertPrinted(run("escadona chegada Bob"), "[actionbar -> Bob] You are not playing in this match.");
        run("escadona chegada Steve");
        assertPrinted(run("escadona chegada Steve"), "You have already finished.");
        assertEquals(MatchManager.State.RUNNING, MatchManager.state(server));
        assertPrinted(run("escadona chegada Alex"), "Alex finished in place #2!");
        assertEquals(2, server.method_3845().score("Alex", "EscRank"));
        assertEquals(MatchManager.State.FINISHING, MatchManager.state(server));
    }

    @Test
    void outsidersAreKeptNearTheLobbyDuringAMatch() {
        // Bob joins mid-match and gets the blocked-entry tag. He may stand at z 20, but at z 40 he
        // is pulled back to z 0.5.
        startMatch("vermelho", "azul");
        run("join Bob", "wait 1");
        class_3222 bob = player("Bob");
        assertTrue(bob.method_5752().contains("Escadona_EntradaBloqueada"));
        run("tp Bob 0.5 65 20", "wait 1");
        assertEquals(20.0D, bob.method_23321());
        run("tp Bob 0.5 65 40", "wait 1");
        assertEquals(0.5D, bob.method_23321());
        // A player in spectator mode is tagged and moved to the espectador point.
        run("join Eve", "gamemode spectator Eve", "wait 1");
        assertTrue(player("Eve").method_5752().contains("Escadona_Espectador"));
        assertEquals(EscadonaUtils.CONFIG.get().points.get("espectador").x, player("Eve").method_23317());
    }

    /**
     * Runs setup, joins Steve as op and Alex, and assigns their choices. It asserts that the start
     * was accepted, leaving the match in PREPARING.
     */
    private void startMatch(String steveChoice, String alexChoice) {
        run("escadona setup", "join Steve op", "join Alex", "escadona select " + steveChoice + " Steve",
                "escadona select " + alexChoice + " Alex");
        assertPrinted(run("escadona match start"), "Match starting. Preparing the arena...");
    }

    /**
     * All world checks here read the overworld.
     */
    private class_3218 world() {
        return server.method_30002();
    }

    /**
     * The box covers slot A near (10, 64, 10) and slot B near (30, 64, 30); only checkpoint-tagged
     * entities count.
     */
    private List<class_1297> anchors() {
        return world().entitiesIn(new class_238(0, 50, 0, 30, 80, 30)).stream()
                .filter(entity -> entity.method_5752().contains("Escadona_Checkpoint")).toList();
    }

    /**
     * Splits the UUID into four 32-bit ints, high word first, in the SNBT int-array syntax.
     */
    private static String intArray(UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        return "[I;" + (int) (most >> 32) + "," + (int) most + "," + (int) (least >> 32) + "," + (int) least + "]";
    }

    /** A 3x2x2 Sponge v2 schematic of one block type with a checkpoint anchor at Pos (1.5, 0, 1.5). */
    private static void writeSchematic(String name, String block) throws Exception {
        // Names may contain a slash, so test/box becomes schematics/test/box.schem and its parent
        // folder is created.
        Path file = modDir().resolve("schematics/" + name + ".schem");
        Files.createDirectories(file.getParent());
        // 3 × 2 × 2 = 12 block entries, each holding palette index 0, so every block is the single
        // palette entry.
        byte[] data = new byte[12];
        CompoundBinaryTag anchor = CompoundBinaryTag.builder()
                .putString("Id", "easy_npc:humanoid")
                .put("Pos", ListBinaryTag.from(List.of(DoubleBinaryTag.doubleBinaryTag(1.5), DoubleBinaryTag.doubleBinaryTag(0),
                        DoubleBinaryTag.doubleBinaryTag(1.5))))
                .put("Tags", ListBinaryTag.listBinaryTag(BinaryTagTypes.STRING, List.of(
                        StringBinaryTag.stringBinaryTag("Escadona_Arena"), StringBinaryTag.stringBinaryTag("Escadona_Checkpoint"))))
                .build();
        // A version 2 root carrying the Offset and WEOffset values that the first test traces to
        // the pasted corner.
        CompoundBinaryTag root = CompoundBinaryTag.builder()
                .putInt("Version", 2).putInt("DataVersion", 3465)
                .putShort("Width", (short) 3).putShort("Height", (short) 2).putShort("Length", (short) 2)
                .putIntArray("Offset", new int[]{100, 60, 100})
                .put("Metadata", CompoundBinaryTag.builder().putInt("WEOffsetX", -1).putInt("WEOffsetY", 0).putInt("WEOffsetZ", -1).build())
                .put("Palette", CompoundBinaryTag.builder().putInt(block, 0).build())
                .putInt("PaletteMax", 1)
                .putByteArray("BlockData", data)
                .put("Entities", ListBinaryTag.listBinaryTag(BinaryTagTypes.COMPOUND, List.of(anchor)))
                .build();
        // Written gzip-compressed.
        try (OutputStream out = Files.newOutputStream(file)) {
            BinaryTagIO.writer().write(root, out, BinaryTagIO.Compression.GZIP);
        }
    }
}
