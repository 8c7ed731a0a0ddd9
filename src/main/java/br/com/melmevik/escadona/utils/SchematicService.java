/*
 * Pastes WorldEdit schematics into named arena slots of a level, records which entities each paste
 * created, and lets a slot be cleared or its last change undone. paste and clear first snapshot
 * the affected block region, store that snapshot with a copy of the prior LoadedState in
 * undoBySlot, and then write the new state into configManager's loaded map and save it. Entity
 * ownership is kept in two forms: UUID strings in LoadedState.entityUuids and a per-slot tag, and
 * removeOwnedEntities checks both. Undo history lives only in memory, at most one entry per slot.
 * Chunks are requested before each edit or entity scan.
 */
package br.com.melmevik.escadona.utils;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.fabric.FabricAdapter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_3218;

/**
 * Keeps no world state of its own except undoBySlot. Slot positions and loaded states are read
 * from configManager.get() and changed in place before each save.
 */
public final class SchematicService {
    /**
     * entityTag appends the lower-cased slot name, so slot "A" gives "escadona_utils_slot_a".
     * currentSlotTag reverses this by stripping the prefix and upper-casing, which gives "A" back.
     */
    private static final String ENTITY_TAG_PREFIX = "escadona_utils_slot_";
    // WorldEdit copia as entidades do schematic ao colar, mas não registra os UUIDs gerados.
    // Por isso rastreamos a região colada imediatamente após o paste e vinculamos as entidades novas ao slot.
    // A margem amplia a caixa de busca só um bloco além da região colada, onde ficam as entidades do schematic.
    private static final double ENTITY_TRACKING_MARGIN = 1.0D;

    // Carrega também os chunks vizinhos à área da arena.
    private static final int ENTITY_CHUNK_PADDING = 1;

    // Margem da limpeza de entidades temporárias próximas; a infraestrutura persistente é preservada.
    private static final double RUNTIME_ENTITY_CLEANUP_MARGIN = 24.0D;

    private final ConfigManager configManager;
    /**
     * Holds one entry per slot. Each paste or clear overwrites it and a successful undo removes
     * it, so only a single step can be undone. It is never saved, and clearUndoHistory empties it.
     */
    private final Map<String, UndoEntry> undoBySlot = new ConcurrentHashMap<>();

    public SchematicService(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Returns INVALID_NAME or the loadSchematic failure status before the world is touched. After
     * that, only an exception prevents SUCCESS.
     */
    public PasteResult paste(class_3218 level, String slotName, String rawName, EscadonaConfig.SlotPosition slot) {
        String name = normalizeName(rawName);
        if (name == null) return PasteResult.invalidName(rawName);
        LoadedSchematic loaded = loadSchematic(name);
        if (loaded.status != Status.SUCCESS) return new PasteResult(loaded.status, name);

        // Works on a copy of the old state, so the undo entry stays apart from the map value that
        // is replaced below.
        EscadonaConfig.LoadedState previousState = copyState(configManager.get().loaded.get(slotName));
        EscadonaConfig.BlockBounds newBounds = destinationBounds(loaded.clipboard, slot);
        EscadonaConfig.BlockBounds affectedBounds = newBounds;
        // The snapshot, the air fill and the chunk loading cover the previous arena as well as the
        // new one, so leftovers of a larger old schematic are included.
        if (previousState != null) affectedBounds = affectedBounds.union(previousState.bounds());

        try {
            ensureArenaChunksLoaded(level, affectedBounds);
            // The snapshot is taken before any entity removal or block change, so undo can put the
            // old blocks back. It holds blocks only.
            Clipboard snapshot = snapshot(level, affectedBounds);
            // Old slot entities are removed before entitiesBefore is captured. Otherwise they
            // would stay in the world next to the newly pasted ones.
            removeOwnedEntities(level, slotName, previousState);

            // Any non-class_1657 entity that is in the box after the paste but not in this set is
            // treated as pasted into this slot.
            Set<UUID> entitiesBefore = entityUuidsInBounds(level, newBounds);
            try (EditSession editSession = WorldEdit.getInstance().newEditSession(FabricAdapter.adapt(level))) {
                clearRegion(editSession, affectedBounds);
                // The region is filled with air and then pasted with air included and entities
                // copied, so the schematic fully replaces what was there.
                pasteClipboard(editSession, loaded.clipboard, slot, true, false);
            }
            // Chunks are requested again after the edit session closes, before the box is scanned
            // for new entities.
            ensureArenaChunksLoaded(level, newBounds);

            List<String> pastedEntityUuids = trackNewEntities(level, slotName, newBounds, entitiesBefore);
            // Hologram UUID strings go into the same list, so a later clear, re-paste or undo
            // removes them along with the schematic entities.
            pastedEntityUuids.addAll(HologramManager.rebuildArenaSlot(level, slotName, newBounds));

            // The undo entry and the config are written only after the paste succeeds. The catch
            // below records neither.
            undoBySlot.put(slotName, new UndoEntry(snapshot, affectedBounds, previousState));
            configManager.get().loaded.put(slotName, new EscadonaConfig.LoadedState(name, newBounds, pastedEntityUuids));
            configManager.save();

            return PasteResult.success(name);
        } catch (Exception e) {
            EscadonaUtils.LOGGER.error("Falha ao substituir/colar schematic {} no slot {}", loaded.path, slotName, e);
            return PasteResult.worldEditError(name);
        }
    }

    /**
     * Returns NOTHING_LOADED when the slot has no state. Otherwise it snapshots the slot's bounds,
     * removes entities, and fills the bounds with air.
     */
    public SimpleResult clear(class_3218 level, String slotName) {
        EscadonaConfig.LoadedState currentState = configManager.get().loaded.get(slotName);
        if (currentState == null) return SimpleResult.nothingLoaded();
        EscadonaConfig.BlockBounds bounds = currentState.bounds();

        try {
            ensureArenaChunksLoaded(level, bounds);
            Clipboard snapshot = snapshot(level, bounds);
            // Remove entidades temporárias próximas da área, exceto a infraestrutura persistente.
            removeRuntimeEntities(level, bounds);
            // Runs after the wide runtime cleanup, which skips only the three infrastructure tags.
            // This call then removes the slot's own tracked or tagged entities.
            removeOwnedEntities(level, slotName, currentState);

            try (EditSession editSession = WorldEdit.getInstance().newEditSession(FabricAdapter.adapt(level))) {
                clearRegion(editSession, bounds);
            }

            // Stores a copy of the cleared state, so undo can paste that schematic again to bring
            // back its entities.
            undoBySlot.put(slotName, new UndoEntry(snapshot, bounds, currentState.copy()));
            // The slot key is kept with a null value. Code that reads it with get sees null and
            // treats the slot as empty.
            configManager.get().loaded.put(slotName, null);
            configManager.save();

            return SimpleResult.success();
        } catch (Exception e) {
            EscadonaUtils.LOGGER.error("Falha ao limpar slot {}", slotName, e);
            return SimpleResult.worldEditError();
        }
    }

    /**
     * Returns NO_UNDO when there is no entry. Otherwise it pastes the block snapshot back and, if
     * the slot was loaded before, pastes that schematic again to recreate its entities, since the
     * snapshot holds no entities.
     */
    public SimpleResult undo(class_3218 level, String slotName) {
        UndoEntry undo = undoBySlot.get(slotName);
        if (undo == null) return SimpleResult.noUndo();

        try {
            EscadonaConfig.LoadedState currentState = configManager.get().loaded.get(slotName);
            if (currentState != null) ensureArenaChunksLoaded(level, currentState.bounds());
            ensureArenaChunksLoaded(level, undo.bounds);
            // The current state's entities are removed first. Its chunks and those of the undo
            // region are requested before that.
            removeOwnedEntities(level, slotName, currentState);

            try (EditSession editSession = WorldEdit.getInstance().newEditSession(FabricAdapter.adapt(level))) {
                // The snapshot origin was set to its minimum corner when it was captured, so
                // pasting at undo.bounds' minimum puts each block back where it came from. Air is
                // included so that it wipes out the current content.
                Operation operation = new ClipboardHolder(undo.snapshot)
                        .createPaste(editSession)
                        .to(BlockVector3.at(undo.bounds.minX, undo.bounds.minY, undo.bounds.minZ))
                        .ignoreAirBlocks(false)
                        .copyEntities(false)
                        .build();
                Operations.complete(operation);
            }

            // A null value means the undone action had pasted into an empty slot. In that case the
            // slot is stored as null and ends up empty.
            EscadonaConfig.LoadedState restoredState = copyState(undo.previousState);
            if (restoredState != null) {
                EscadonaConfig.SlotPosition slot = configManager.get().slots.get(slotName);
                LoadedSchematic loaded = loadSchematic(restoredState.schematic);
                // The schematic is pasted again at the slot position from the current config,
                // while the scan uses the saved bounds. Besides recreating entities, this paste
                // also rewrites the schematic's blocks over the restored snapshot.
                if (slot != null && loaded.status == Status.SUCCESS) {
                    ensureArenaChunksLoaded(level, restoredState.bounds());
                    Set<UUID> entitiesBefore = entityUuidsInBounds(level, restoredState.bounds());
                    try (EditSession editSession = WorldEdit.getInstance().newEditSession(FabricAdapter.adapt(level))) {
                        pasteClipboard(editSession, loaded.clipboard, slot, true, false);
                    }
                    restoredState.entityUuids = trackNewEntities(level, slotName, restoredState.bounds(), entitiesBefore);
                    // Recria os hologramas deste slot e registra seus UUIDs.
                    restoredState.entityUuids.addAll(HologramManager.rebuildArenaSlot(level, slotName, restoredState.bounds()));
                    restoredState.entityTrackingInitialized = true;
                } else {
                    EscadonaUtils.LOGGER.warn("Undo do slot {} restaurou os blocos, mas não conseguiu restaurar as entidades do schematic {}", slotName, restoredState.schematic);
                    restoredState.entityUuids = new ArrayList<>();
                    restoredState.entityTrackingInitialized = true;
                }
            }

            configManager.get().loaded.put(slotName, restoredState);
            configManager.save();
            // The entry is dropped only on success, so a second undo in a row returns NO_UNDO.
            undoBySlot.remove(slotName);
            return SimpleResult.success();
        } catch (Exception e) {
            EscadonaUtils.LOGGER.error("Falha ao desfazer última alteração do slot {}", slotName, e);
            return SimpleResult.worldEditError();
        }
    }

    /**
     * Recria somente a mecânica de hologramas para uma corrida já colada.
     */
    public List<String> refreshHolograms(class_3218 level, String slotName) {
        EscadonaConfig.LoadedState state = configManager.get().loaded.get(slotName);
        // Returns an immutable empty list when the slot has no state or no bounds.
        if (state == null || state.bounds() == null) return List.of();
        ensureArenaChunksLoaded(level, state.bounds());
        // Reatribui checkpoint/final ao slot correto antes de recriar os hologramas.
        reconcileArenaAnchorOwnership(level);
        List<String> created = HologramManager.rebuildArenaSlot(level, slotName, state.bounds());
        // Created UUIDs are merged without duplicates. The config is saved here only when
        // something was created; reconcileArenaAnchorOwnership may already have saved on its own.
        if (!created.isEmpty()) {
            if (state.entityUuids == null) state.entityUuids = new ArrayList<>();
            for (String uuid : created) {
                if (!state.entityUuids.contains(uuid)) state.entityUuids.add(uuid);
            }
            state.entityTrackingInitialized = true;
            configManager.save();
        }
        return created;
    }

    // Garante que checkpoint/final pertençam sempre à corrida mais próxima.
    private void reconcileArenaAnchorOwnership(class_3218 level) {
        // Scans the combined bounds of all loaded slots for arena anchor entities. Each one is
        // moved to its nearest slot: its slot tags are rewritten to exactly one, and its UUID is
        // moved between the entityUuids lists. The config is saved only when a tag or list
        // changed.
        Map<String, EscadonaConfig.LoadedState> loadedStates = new LinkedHashMap<>();
        EscadonaConfig.BlockBounds union = null;
        // Only these five slot names are checked. The LinkedHashMap keeps this order, and
        // nearestLoadedSlot relies on that order to break ties.
        for (String slot : List.of("A", "B", "C", "D", "E")) {
            EscadonaConfig.LoadedState state = configManager.get().loaded.get(slot);
            if (state == null || state.bounds() == null) continue;
            loadedStates.put(slot, state);
            ensureArenaChunksLoaded(level, state.bounds());
            union = union == null ? state.bounds() : union.union(state.bounds());
        }
        if (loadedStates.isEmpty() || union == null) return;

        boolean changed = false;
        class_238 scan = toEntityBox(union);
        for (class_1297 entity : level.method_8333(null, scan, e -> !(e instanceof class_1657))) {
            Set<String> tags = candidateTagsLower(entity);
            if (!isArenaAnchor(tags)) continue;
            String bestSlot = nearestLoadedSlot(entity, loadedStates);
            if (bestSlot == null) continue;
            String expectedTag = entityTag(bestSlot);

            // The prefix is matched case-insensitively, but the original tag strings are kept, so
            // method_5738 gets the exact stored strings.
            List<String> oldSlotTags = entity.method_5752().stream()
                    .filter(tag -> tag.toLowerCase(Locale.ROOT).startsWith(ENTITY_TAG_PREFIX))
                    .toList();
            // A tag counts as correct only when it is the single slot tag and equals the expected
            // string exactly. For example, with tags for both a and b and best slot A, both are
            // dropped and the A tag is added again.
            boolean tagAlreadyCorrect = oldSlotTags.size() == 1 && oldSlotTags.contains(expectedTag);
            if (!tagAlreadyCorrect) {
                for (String tag : oldSlotTags) entity.method_5738(tag);
                entity.method_5780(expectedTag);
                changed = true;
            }
            String uuid = entity.method_5667().toString();
            // The UUID is added to the best slot's list and removed from every other loaded slot's
            // list. A list that is null is replaced with an empty one first.
            for (Map.Entry<String, EscadonaConfig.LoadedState> entry : loadedStates.entrySet()) {
                EscadonaConfig.LoadedState state = entry.getValue();
                if (state.entityUuids == null) state.entityUuids = new ArrayList<>();
                if (entry.getKey().equals(bestSlot)) {
                    if (!state.entityUuids.contains(uuid)) {
                        state.entityUuids.add(uuid);
                        changed = true;
                    }
                } else if (state.entityUuids.remove(uuid)) {
                    changed = true;
                }
            }
        }
        if (changed) configManager.save();
    }

    /**
     * The first entry always beats the infinite starting distance. A later slot wins only if it is
     * closer by more than 1e-6. On a tie, the earlier slot is kept unless the later one matches
     * the entity's current tag. Example: an entity inside both A and B (distance 0 to each) and
     * tagged B goes to B.
     */
    private String nearestLoadedSlot(class_1297 entity, Map<String, EscadonaConfig.LoadedState> loadedStates) {
        String taggedSlot = currentSlotTag(entity);
        String bestSlot = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Map.Entry<String, EscadonaConfig.LoadedState> entry : loadedStates.entrySet()) {
            double distance = squaredDistanceToBounds(entity, entry.getValue().bounds());
            if (distance < bestDistance - 1.0E-6D) {
                bestDistance = distance;
                bestSlot = entry.getKey();
            } else if (Math.abs(distance - bestDistance) <= 1.0E-6D) {
                // Empate: preserva o slot já taggeado para evitar troca instável entre scans.
                if (entry.getKey().equalsIgnoreCase(taggedSlot)) bestSlot = entry.getKey();
            }
        }
        return bestSlot;
    }

    /**
     * Returns the suffix of the first matching tag in iteration order, upper-cased. For example,
     * "Escadona_Utils_Slot_c" gives "C". Returns null when no tag has the prefix.
     */
    private String currentSlotTag(class_1297 entity) {
        for (String tag : entity.method_5752()) {
            String lower = tag.toLowerCase(Locale.ROOT);
            if (lower.startsWith(ENTITY_TAG_PREFIX)) return lower.substring(ENTITY_TAG_PREFIX.length()).toUpperCase(Locale.ROOT);
        }
        return null;
    }

    /**
     * Inclusive block bounds are widened to max + 1 on each axis. Example: x bounds 0..9 span
     * 0..10, so an entity at x 12.5 that is inside on y and z gives 2.5² = 6.25.
     */
    private static double squaredDistanceToBounds(class_1297 entity, EscadonaConfig.BlockBounds bounds) {
        double dx = axisDistance(entity.method_23317(), bounds.minX, bounds.maxX + 1.0D);
        double dy = axisDistance(entity.method_23318(), bounds.minY, bounds.maxY + 1.0D);
        double dz = axisDistance(entity.method_23321(), bounds.minZ, bounds.maxZ + 1.0D);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Returns zero anywhere within [min, max], edges included.
     */
    private static double axisDistance(double value, double min, double max) {
        if (value < min) return min - value;
        if (value > max) return value - max;
        return 0.0D;
    }

    private static Set<String> candidateTagsLower(class_1297 entity) {
        Set<String> tags = new HashSet<>();
        for (String tag : entity.method_5752()) tags.add(tag.toLowerCase(Locale.ROOT));
        return tags;
    }

    /**
     * Expects lower-cased tags. It needs escadona_arena plus at least one of escadona_checkpoint
     * or escadona_final.
     */
    private static boolean isArenaAnchor(Set<String> tags) {
        if (!tags.contains("escadona_arena")) return false;
        return tags.contains("escadona_checkpoint") || tags.contains("escadona_final");
    }

    public void clearUndoHistory() {
        undoBySlot.clear();
    }

    /**
     * Checks only that the name passes normalizeName and that a file exists in one of the two
     * directories. The file is not parsed.
     */
    public boolean hasSchematic(String rawName) {
        String name = normalizeName(rawName);
        return name != null && findSchematic(name) != null;
    }

    /**
     * Reads and parses the whole file just to get the clipboard origin. Returns null on a bad name
     * or a failed load.
     */
    public EscadonaConfig.SlotPosition originalOrigin(String rawName) {
        String name = normalizeName(rawName);
        if (name == null) return null;
        LoadedSchematic loaded = loadSchematic(name);
        if (loaded.status != Status.SUCCESS || loaded.clipboard == null) return null;
        BlockVector3 origin = loaded.clipboard.getOrigin();
        return new EscadonaConfig.SlotPosition(origin.getBlockX(), origin.getBlockY(), origin.getBlockZ());
    }

    /**
     * Pastes at the clipboard's own origin, so the offset is zero and blocks land at their
     * recorded coordinates. It uses no slot and records no undo entry, config state or entity
     * tracking.
     */
    public PasteResult pasteOriginal(class_3218 level, String rawName) {
        String name = normalizeName(rawName);
        if (name == null) return PasteResult.invalidName(rawName);
        LoadedSchematic loaded = loadSchematic(name);
        if (loaded.status != Status.SUCCESS) return new PasteResult(loaded.status, name);

        BlockVector3 origin = loaded.clipboard.getOrigin();
        EscadonaConfig.SlotPosition target = new EscadonaConfig.SlotPosition(origin.getBlockX(), origin.getBlockY(), origin.getBlockZ());
        EscadonaConfig.BlockBounds bounds = destinationBounds(loaded.clipboard, target);
        try {
            ensureArenaChunksLoaded(level, bounds);
            try (EditSession editSession = WorldEdit.getInstance().newEditSession(FabricAdapter.adapt(level))) {
                pasteClipboard(editSession, loaded.clipboard, target, true, false);
            }
            ensureArenaChunksLoaded(level, bounds);
            return PasteResult.success(name);
        } catch (Exception e) {
            EscadonaUtils.LOGGER.error("Falha ao colar schematic {} na origem original", loaded.path, e);
            return PasteResult.worldEditError(name);
        }
    }

    /**
     * Names from both directories are merged without duplicates and then sorted. Each name is a
     * relative path with forward slashes and no extension, so "races/hard.schem" becomes
     * "races/hard".
     */
    public List<String> listSchematics() {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        collectSchematics(configManager.getSchematicsDir(), names);
        collectSchematics(configManager.getWorldEditSchematicsDir(), names);
        return names.stream().sorted(Comparator.naturalOrder()).toList();
    }

    private void collectSchematics(Path root, LinkedHashSet<String> names) {
        // A missing directory adds nothing. A walk failure is logged, and names collected before
        // it are kept.
        if (!Files.isDirectory(root)) return;
        try (Stream<Path> stream = Files.walk(root)) {
            stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".schem"))
                    .forEach(path -> {
                        String relative = root.relativize(path).toString().replace('\\', '/');
                        names.add(relative.substring(0, relative.length() - ".schem".length()));
                    });
        } catch (Exception e) {
            EscadonaUtils.LOGGER.warn("Não foi possível listar schematics em {}", root, e);
        }
    }

    private Clipboard snapshot(class_3218 level, EscadonaConfig.BlockBounds bounds) throws Exception {
        CuboidRegion region = toRegion(bounds);
        BlockArrayClipboard clipboard = new BlockArrayClipboard(region);
        // The origin is set to the minimum corner so that undo can paste the snapshot back with
        // that corner as the target.
        clipboard.setOrigin(region.getMinimumPoint());
        ForwardExtentCopy copy = new ForwardExtentCopy(FabricAdapter.adapt(level), region, clipboard, region.getMinimumPoint());
        copy.setCopyingEntities(false);
        Operations.complete(copy);
        return clipboard;
    }

    /**
     * The clipboard's origin is placed at the slot position, which matches the footprint computed
     * by destinationBounds. Every caller passes copyEntities true and ignoreAir false.
     */
    private void pasteClipboard(EditSession editSession, Clipboard clipboard, EscadonaConfig.SlotPosition slot, boolean copyEntities, boolean ignoreAir) throws Exception {
        Operation operation = new ClipboardHolder(clipboard)
                .createPaste(editSession)
                .to(BlockVector3.at(slot.x, slot.y, slot.z))
                .ignoreAirBlocks(ignoreAir)
                .copyEntities(copyEntities)
                .build();
        Operations.complete(operation);
    }

    private void clearRegion(EditSession editSession, EscadonaConfig.BlockBounds bounds) throws Exception {
        // Sets every block in the inclusive bounds to the default air state. Entities are left
        // alone.
        editSession.setBlocks(toRegion(bounds), BlockTypes.AIR.getDefaultState());
    }

    private CuboidRegion toRegion(EscadonaConfig.BlockBounds bounds) {
        return new CuboidRegion(BlockVector3.at(bounds.minX, bounds.minY, bounds.minZ), BlockVector3.at(bounds.maxX, bounds.maxY, bounds.maxZ));
    }

    private void ensureArenaChunksLoaded(class_3218 level, EscadonaConfig.BlockBounds bounds) {
        // Example: minX -5 and maxX 20 give chunk columns floorDiv(-5,16) - 1 = -2 through
        // floorDiv(20,16) + 1 = 2, so five columns on x.
        int minChunkX = Math.floorDiv(bounds.minX, 16) - ENTITY_CHUNK_PADDING;
        int maxChunkX = Math.floorDiv(bounds.maxX, 16) + ENTITY_CHUNK_PADDING;
        int minChunkZ = Math.floorDiv(bounds.minZ, 16) - ENTITY_CHUNK_PADDING;
        int maxChunkZ = Math.floorDiv(bounds.maxZ, 16) + ENTITY_CHUNK_PADDING;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                level.method_8497(chunkX, chunkZ);
            }
        }
    }

    /**
     * Example: x bounds 0..9 become 0..10 and then, with the margin, -1..11. The same box is used
     * for before/after comparison, tag removal and the untracked fallback.
     */
    private class_238 toEntityBox(EscadonaConfig.BlockBounds bounds) {
        // The max side gets +1 because bounds are inclusive block coordinates. The box is then
        // grown by the one-block margin on every side, so it holds the arena's own entities only.
        return new class_238(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX + 1.0D, bounds.maxY + 1.0D, bounds.maxZ + 1.0D)
                .method_1014(ENTITY_TRACKING_MARGIN);
    }

    private Set<UUID> entityUuidsInBounds(class_3218 level, EscadonaConfig.BlockBounds bounds) {
        Set<UUID> uuids = new HashSet<>();
        // Records the UUIDs of every entity in the box except class_1657 instances.
        for (class_1297 entity : level.method_8333(null, toEntityBox(bounds), e -> !(e instanceof class_1657))) {
            uuids.add(entity.method_5667());
        }
        return uuids;
    }

    /**
     * Tags each entity in the box whose UUID was not there before, and returns their UUID strings
     * in a mutable ArrayList so that callers can add hologram UUIDs to it.
     */
    private List<String> trackNewEntities(class_3218 level, String slotName, EscadonaConfig.BlockBounds bounds, Set<UUID> entitiesBefore) {
        List<String> result = new ArrayList<>();
        String slotTag = entityTag(slotName);
        for (class_1297 entity : level.method_8333(null, toEntityBox(bounds), e -> !(e instanceof class_1657))) {
            if (entitiesBefore.contains(entity.method_5667())) continue;
            entity.method_5780(slotTag);
            result.add(entity.method_5667().toString());
        }
        return result;
    }

    private void removeRuntimeEntities(class_3218 level, EscadonaConfig.BlockBounds bounds) {
        // Example: x bounds 0..9 give a cleanup box from -24 to 34. The matches are copied into a
        // new list before any of them is removed.
        class_238 cleanupBox = new class_238(bounds.minX, bounds.minY, bounds.minZ, bounds.maxX + 1.0D, bounds.maxY + 1.0D, bounds.maxZ + 1.0D)
                .method_1014(RUNTIME_ENTITY_CLEANUP_MARGIN);
        List<class_1297> entities = new ArrayList<>(level.method_8333(null, cleanupBox,
                e -> !(e instanceof class_1657) && !isPersistentEscadonaInfrastructure(e)));
        for (class_1297 entity : entities) {
            entity.method_31472();
        }
    }

    // Entidades com estas tags são infraestrutura persistente e não entram na limpeza.
    private boolean isPersistentEscadonaInfrastructure(class_1297 entity) {
        // Compares each tag case-insensitively against three exact names; a prefix match does not
        // count.
        Set<String> tags = entity.method_5752();
        for (String rawTag : tags) {
            String tag = rawTag.toLowerCase(Locale.ROOT);
            if (tag.equals("escadona_lobbynpc")) return true;
            if (tag.equals("escadona_fim")) return true;
            if (tag.equals("escadona_utils_hologram_lobby")) return true;
        }
        return false;
    }

    /**
     * Does nothing for a null state. It removes entities in three passes: by stored UUID, by exact
     * slot tag inside the tracking box, and, only for states whose tracking was never initialized
     * and where nothing else matched, every non-class_1657 entity in the box.
     */
    private void removeOwnedEntities(class_3218 level, String slotName, EscadonaConfig.LoadedState state) {
        if (state == null) return;
        boolean removedByUuid = false;
        if (state.entityUuids != null) {
            for (String rawUuid : state.entityUuids) {
                try {
                    // A malformed UUID string throws IllegalArgumentException, which is skipped so
                    // the remaining UUIDs are still processed.
                    class_1297 entity = level.method_14190(UUID.fromString(rawUuid));
                    if (entity != null && !(entity instanceof class_1657)) {
                        entity.method_31472();
                        removedByUuid = true;
                    }
                } catch (IllegalArgumentException ignored) {
                    // UUID inválido no config: ignorado.
                }
            }
        }

        // Matching is exact, which works because entityTag and trackNewEntities both use the
        // lower-cased form.
        String slotTag = entityTag(slotName);
        for (class_1297 entity : level.method_8333(null, toEntityBox(state.bounds()), e -> !(e instanceof class_1657))) {
            if (entity.method_5752().contains(slotTag)) {
                entity.method_31472();
                removedByUuid = true;
            }
        }

        // The flag is also set by the tag pass, so a tag match alone is enough to skip this
        // fallback.
        if (!removedByUuid && !state.entityTrackingInitialized) {
            // Estado sem rastreamento de entidades: limpa todas as entidades não-jogador na caixa.
            for (class_1297 entity : level.method_8333(null, toEntityBox(state.bounds()), e -> !(e instanceof class_1657))) {
                entity.method_31472();
            }
        }
    }

    private String entityTag(String slotName) {
        return ENTITY_TAG_PREFIX + slotName.toLowerCase(Locale.ROOT);
    }

    /**
     * Shifts the clipboard region by (slot - origin). Example: origin (10,64,10), region
     * (5,60,5)..(20,70,20) and slot (100,64,200) give offset (90,0,190) and bounds
     * (95,60,195)..(110,70,210).
     */
    private EscadonaConfig.BlockBounds destinationBounds(Clipboard clipboard, EscadonaConfig.SlotPosition slot) {
        BlockVector3 target = BlockVector3.at(slot.x, slot.y, slot.z);
        BlockVector3 offset = target.subtract(clipboard.getOrigin());
        BlockVector3 min = clipboard.getRegion().getMinimumPoint().add(offset);
        BlockVector3 max = clipboard.getRegion().getMaximumPoint().add(offset);
        return new EscadonaConfig.BlockBounds(min.getBlockX(), min.getBlockY(), min.getBlockZ(), max.getBlockX(), max.getBlockY(), max.getBlockZ());
    }

    /**
     * Returns MISSING when no file is found, INVALID_FORMAT when WorldEdit recognises no format,
     * and WORLDEDIT_ERROR when opening or reading the file throws.
     */
    private LoadedSchematic loadSchematic(String name) {
        Path schematic = findSchematic(name);
        if (schematic == null) return LoadedSchematic.error(Status.MISSING);
        File file = schematic.toFile();
        ClipboardFormat format = ClipboardFormats.findByFile(file);
        if (format == null) return LoadedSchematic.error(Status.INVALID_FORMAT);
        try (FileInputStream input = new FileInputStream(file); ClipboardReader reader = format.getReader(input)) {
            return LoadedSchematic.success(schematic, reader.read());
        } catch (Exception e) {
            EscadonaUtils.LOGGER.error("Falha ao ler schematic {}", schematic, e);
            return LoadedSchematic.error(Status.WORLDEDIT_ERROR);
        }
    }

    /**
     * Adds .schem if it is missing and prefers the local directory. The normalize and startsWith
     * checks return null for any resolved path that ends up outside its directory.
     */
    private Path findSchematic(String name) {
        String fileName = name.endsWith(".schem") ? name : name + ".schem";
        Path local = configManager.getSchematicsDir().resolve(fileName).normalize();
        if (local.startsWith(configManager.getSchematicsDir()) && Files.isRegularFile(local)) return local;

        Path worldEditDir = configManager.getWorldEditSchematicsDir();
        Path worldEdit = worldEditDir.resolve(fileName).normalize();
        if (worldEdit.startsWith(worldEditDir) && Files.isRegularFile(worldEdit)) return worldEdit;
        return null;
    }

    /**
     * Example: " Races\\Hard.SCHEM " becomes "races/hard". Returns null for blank names, "..", a
     * leading "/", ":" or any character outside the allowed set.
     */
    private String normalizeName(String raw) {
        if (raw == null) return null;
        String name = raw.trim().toLowerCase(Locale.ROOT).replace('\\', '/');
        if (name.endsWith(".schem")) name = name.substring(0, name.length() - ".schem".length());
        if (name.isBlank() || name.contains("..") || name.startsWith("/") || name.contains(":")) return null;
        if (!name.matches("[a-z0-9_./-]+")) return null;
        return name;
    }

    /**
     * A null state stays null, which the rest of the class reads as an empty slot.
     */
    private EscadonaConfig.LoadedState copyState(EscadonaConfig.LoadedState state) {
        return state == null ? null : state.copy();
    }

    /**
     * Shared by PasteResult and SimpleResult. NOTHING_LOADED and NO_UNDO come only from
     * SimpleResult.
     */
    public enum Status {
        SUCCESS,
        INVALID_NAME,
        MISSING,
        INVALID_FORMAT,
        WORLDEDIT_ERROR,
        NOTHING_LOADED,
        NO_UNDO
    }

    /**
     * path and clipboard are null unless status is SUCCESS.
     */
    private record LoadedSchematic(Status status, Path path, Clipboard clipboard) {
        static LoadedSchematic success(Path path, Clipboard clipboard) {
            return new LoadedSchematic(Status.SUCCESS, path, clipboard);
        }

        static LoadedSchematic error(Status status) {
            return new LoadedSchematic(status, null, null);
        }
    }

    /**
     * The snapshot's origin is its minimum corner, which equals bounds' minimum. A null
     * previousState means the slot was empty before the change.
     */
    private record UndoEntry(Clipboard snapshot, EscadonaConfig.BlockBounds bounds, EscadonaConfig.LoadedState previousState) {
    }

    /**
     * schematic holds the normalized name, or the raw input when the status is INVALID_NAME.
     */
    public record PasteResult(Status status, String schematic) {
        static PasteResult success(String schematic) { return new PasteResult(Status.SUCCESS, schematic); }
        static PasteResult invalidName(String schematic) { return new PasteResult(Status.INVALID_NAME, schematic); }
        static PasteResult worldEditError(String schematic) { return new PasteResult(Status.WORLDEDIT_ERROR, schematic); }
    }

    /**
     * Carries only a status, for clear and undo.
     */
    public record SimpleResult(Status status) {
        static SimpleResult success() { return new SimpleResult(Status.SUCCESS); }
        static SimpleResult nothingLoaded() { return new SimpleResult(Status.NOTHING_LOADED); }
        static SimpleResult noUndo() { return new SimpleResult(Status.NO_UNDO); }
        static SimpleResult worldEditError() { return new SimpleResult(Status.WORLDEDIT_ERROR); }
    }
}
