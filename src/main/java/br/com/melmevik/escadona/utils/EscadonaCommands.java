/*
 * Builds the "escadona" Brigadier command tree and carries out each subcommand as a static handler
 * whose int result is passed back to Brigadier as the command result. Handlers read and change the
 * shared config in EscadonaUtils.CONFIG and save it after each edit. World, match, theme, choice,
 * kit, ranking and hologram work is handed to the manager classes. Raw text arguments go through
 * normalizeSlot, normalizePoint or normalizeChoice before any map lookup, and slot or point names
 * are turned into a Destination for the teleport commands. Messages back to the command source are
 * built by the styling helpers at the end, so they all share one prefix.
 */
package br.com.melmevik.escadona.utils;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5250;

/**
 * Has only static members; the private constructor below keeps it from being instantiated.
 */
public final class EscadonaCommands {
    /**
     * The fixed slot ids, in uppercase. normalizeSlot accepts a raw value only if its uppercase
     * form equals one of these, so "b" becomes "B". This array order also sets the order of slot
     * suggestions, of the rows printed by slots and of the work done by clearAll.
     */
    private static final String[] VALID_SLOTS = {"A", "B", "C", "D", "E"};
    /**
     * A point name may have 1 to 32 lowercase letters, digits, underscores or hyphens. It is
     * checked after lowercasing, so "Lobby" is accepted as "lobby", while "my point" or a
     * 33-character name is rejected.
     */
    private static final Pattern POINT_NAME = Pattern.compile("[a-z0-9_-]{1,32}");

    private EscadonaCommands() {
    }

    /**
     * Builds one literal root with a branch for each subcommand. Only the self forms of menu,
     * choose, themes, theme (show) and lobby, plus the targets form of choose, have no
     * method_9259(2) requirement. The targets form of choose is limited inside openChoiceTargets
     * instead. Each executes lambda pulls its arguments out by the same names used when the
     * argument nodes were declared ("choice", "targets", "slot", and so on). A renamed argument
     * must be renamed in both places, or the lookup fails when the command runs.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("escadona")
                .then(class_2170.method_9247("menu")
                        .executes(ctx -> openMenuSelf(ctx.getSource()))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .requires(source -> source.method_9259(2))
                                .executes(ctx -> openMenuTargets(ctx.getSource(), class_2186.method_9312(ctx, "targets")))))
                .then(class_2170.method_9247("choose")
                        .then(choiceArgument()
                                .executes(ctx -> openChoiceSelf(ctx.getSource(), StringArgumentType.getString(ctx, "choice")))
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> openChoiceTargets(ctx.getSource(), StringArgumentType.getString(ctx, "choice"), class_2186.method_9312(ctx, "targets"))))))
                .then(class_2170.method_9247("select")
                        .requires(source -> source.method_9259(2))
                        .then(choiceArgument()
                                .executes(ctx -> selectChoiceSelf(ctx.getSource(), StringArgumentType.getString(ctx, "choice")))
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> selectChoiceTargets(ctx.getSource(), StringArgumentType.getString(ctx, "choice"), class_2186.method_9312(ctx, "targets"))))))
                .then(class_2170.method_9247("choices")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> showChoices(ctx.getSource())))
                .then(class_2170.method_9247("themes")
                        .executes(ctx -> showThemes(ctx.getSource())))
                .then(class_2170.method_9247("theme")
                        .executes(ctx -> showActiveTheme(ctx.getSource()))
                        .then(class_2170.method_9247("set")
                                .requires(source -> source.method_9259(2))
                                .then(class_2170.method_9244("theme", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Theme ids are read from the live config each time
                                            // suggestions are asked for, so a reload or a new
                                            // theme shows up without registering the tree again.
                                            // Sorting gives a stable alphabetical list.
                                            EscadonaUtils.CONFIG.get().themes.keySet().stream()
                                                    .sorted()
                                                    .forEach(builder::suggest);
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> setTheme(ctx.getSource(), StringArgumentType.getString(ctx, "theme"))))))
                .then(class_2170.method_9247("setup")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> setup(ctx.getSource())))
                .then(class_2170.method_9247("setslot")
                        .requires(source -> source.method_9259(2))
                        .then(slotArgument()
                                .executes(ctx -> setSlot(ctx.getSource(), StringArgumentType.getString(ctx, "slot")))))
                .then(class_2170.method_9247("settp")
                        .requires(source -> source.method_9259(2))
                        .then(slotArgument()
                                .executes(ctx -> setTp(ctx.getSource(), StringArgumentType.getString(ctx, "slot")))))
                .then(class_2170.method_9247("setpoint")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> setPoint(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(class_2170.method_9247("delpoint")
                        .requires(source -> source.method_9259(2))
                        .then(pointArgument()
                                .executes(ctx -> deletePoint(ctx.getSource(), StringArgumentType.getString(ctx, "point")))))
                .then(class_2170.method_9247("tp")
                        .requires(source -> source.method_9259(2))
                        .then(destinationArgument()
                                .executes(ctx -> teleportSelf(ctx.getSource(), StringArgumentType.getString(ctx, "destination")))
                                .then(class_2170.method_9244("targets", class_2186.method_9308())
                                        .executes(ctx -> teleportTargets(ctx.getSource(), StringArgumentType.getString(ctx, "destination"), class_2186.method_9312(ctx, "targets"))))))
                .then(class_2170.method_9247("lobby")
                        .executes(ctx -> teleportSelf(ctx.getSource(), "lobby"))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .requires(source -> source.method_9259(2))
                                .executes(ctx -> teleportTargets(ctx.getSource(), "lobby", class_2186.method_9312(ctx, "targets")))))
                .then(class_2170.method_9247("keepnear")
                        .requires(source -> source.method_9259(2))
                        .then(destinationArgument()
                                .then(class_2170.method_9244("radius", DoubleArgumentType.doubleArg(0.1D))
                                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(ctx -> keepNear(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "destination"),
                                                        DoubleArgumentType.getDouble(ctx, "radius"),
                                                        class_2186.method_9312(ctx, "targets")))))))
                .then(class_2170.method_9247("load")
                        .requires(source -> source.method_9259(2))
                        .then(slotArgument()
                                .then(class_2170.method_9244("schematic", StringArgumentType.greedyString())
                                        .suggests((ctx, builder) -> {
                                            // The schematic argument is a greedy string, so it
                                            // takes the rest of the input, spaces included.
                                            // Suggestions come in whatever order listSchematics
                                            // returns them.
                                            for (String schematic : EscadonaUtils.SCHEMATICS.listSchematics()) {
                                                builder.suggest(schematic);
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> load(ctx.getSource(), StringArgumentType.getString(ctx, "slot"), StringArgumentType.getString(ctx, "schematic"))))))
                .then(class_2170.method_9247("undo")
                        .requires(source -> source.method_9259(2))
                        .then(slotArgument()
                                .executes(ctx -> undo(ctx.getSource(), StringArgumentType.getString(ctx, "slot")))))
                .then(class_2170.method_9247("clear")
                        .requires(source -> source.method_9259(2))
                        .then(slotArgument()
                                .executes(ctx -> clear(ctx.getSource(), StringArgumentType.getString(ctx, "slot")))))
                .then(class_2170.method_9247("clearall")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> clearAll(ctx.getSource())))
                .then(class_2170.method_9247("slots")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> slots(ctx.getSource())))
                .then(class_2170.method_9247("points")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> points(ctx.getSource())))
                .then(class_2170.method_9247("schematics")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> schematics(ctx.getSource())))
                .then(class_2170.method_9247("holograms")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("rebuild")
                                .executes(ctx -> rebuildHolograms(ctx.getSource())))
                        .then(class_2170.method_9247("clear")
                                .executes(ctx -> clearHolograms(ctx.getSource()))))
                .then(class_2170.method_9247("match")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("start")
                                .executes(ctx -> matchStart(ctx.getSource())))
                        .then(class_2170.method_9247("forcestart")
                                .executes(ctx -> matchForceStart(ctx.getSource())))
                        .then(class_2170.method_9247("reset")
                                .executes(ctx -> matchReset(ctx.getSource())))
                        .then(class_2170.method_9247("end")
                                .executes(ctx -> matchEnd(ctx.getSource())))
                        .then(class_2170.method_9247("status")
                                .executes(ctx -> matchStatus(ctx.getSource()))))
                .then(class_2170.method_9247("kit")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("list")
                                .executes(ctx -> kits(ctx.getSource())))
                        .then(class_2170.method_9247("match")
                                .executes(ctx -> giveMatchKits(ctx.getSource())))
                        .then(class_2170.method_9247("give")
                                .then(class_2170.method_9244("kit", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            EscadonaUtils.CONFIG.get().kits.keySet().stream()
                                                    .sorted()
                                                    .forEach(builder::suggest);
                                            return builder.buildFuture();
                                        })
                                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                                .executes(ctx -> giveKit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "kit"),
                                                        class_2186.method_9312(ctx, "targets")))))))
                .then(class_2170.method_9247("checkpoint")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(ctx -> saveCheckpoint(ctx.getSource(), class_2186.method_9312(ctx, "targets")))))
                .then(class_2170.method_9247("chegada")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                                .executes(ctx -> registerArrival(ctx.getSource(), class_2186.method_9312(ctx, "targets")))))
                .then(class_2170.method_9247("ranking")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> showRanking(ctx.getSource())))
                .then(class_2170.method_9247("reload")
                        .requires(source -> source.method_9259(2))
                        .executes(ctx -> reload(ctx.getSource()))));
    }

    /**
     * Argument shared by choose and select. Suggestions come from the keys of
     * ThemeManager.activeChoices in that map's own order, unsorted. A typed value does not have to
     * be one of them, so the handlers check it again with normalizeChoice and isChoiceActive.
     */
    private static RequiredArgumentBuilder<class_2168, String> choiceArgument() {
        return class_2170.method_9244("choice", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    ThemeManager.activeChoices().keySet().stream().forEach(builder::suggest);
                    return builder.buildFuture();
                });
    }

    /**
     * Accepts any single word and only suggests A to E. Handlers check and uppercase the value
     * with normalizeSlot, so "c" works and "F" is rejected when the command runs, not while
     * parsing.
     */
    private static RequiredArgumentBuilder<class_2168, String> slotArgument() {
        return class_2170.method_9244("slot", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    for (String slot : VALID_SLOTS) {
                        builder.suggest(slot);
                    }
                    return builder.buildFuture();
                });
    }

    /**
     * Suggests the saved point names in sorted order. deletePoint still runs normalizePoint on
     * whatever was typed.
     */
    private static RequiredArgumentBuilder<class_2168, String> pointArgument() {
        return class_2170.method_9244("point", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    EscadonaUtils.CONFIG.get().points.keySet().stream()
                            .sorted()
                            .forEach(builder::suggest);
                    return builder.buildFuture();
                });
    }

    /**
     * Suggests the five slot ids first and then the sorted point names. This matches
     * resolveDestination, which tries the slot reading of a name before the point reading.
     */
    private static RequiredArgumentBuilder<class_2168, String> destinationArgument() {
        return class_2170.method_9244("destination", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    for (String slot : VALID_SLOTS) {
                        builder.suggest(slot);
                    }
                    EscadonaUtils.CONFIG.get().points.keySet().stream()
                            .sorted()
                            .forEach(builder::suggest);
                    return builder.buildFuture();
                });
    }

    /**
     * Needs a player source. It then reuses the targets path with a one-element list, so the count
     * and the client_missing rule are the same for both forms.
     */
    private static int openMenuSelf(class_2168 source) {
        class_3222 player = requirePlayer(source, "escadona_utils.command.menu.player_only");
        if (player == null) {
            return 0;
        }
        return openMenuTargets(source, List.of(player));
    }

    /**
     * Counts the players for whom sendPanel returns true and returns that count. A partial result
     * gives no message: 2 opened out of 3 targets returns 2 and says nothing. The client_missing
     * error is sent only when none opened, and the result is then 0.
     */
    private static int openMenuTargets(class_2168 source, Collection<class_3222> targets) {
        int opened = 0;
        for (class_3222 player : targets) {
            if (EscadonaNetwork.sendPanel(player)) {
                opened++;
            }
        }
        if (opened == 0) {
            error(source, "escadona_utils.command.menu.client_missing");
            return 0;
        }
        return opened;
    }

    private static int openChoiceSelf(class_2168 source, String rawChoice) {
        class_3222 player = requirePlayer(source, "escadona_utils.command.choose.player_only");
        if (player == null) {
            return 0;
        }
        return openChoiceTargets(source, rawChoice, List.of(player));
    }

    /**
     * Checks the choice first, then who may be targeted, and only then sends anything. If any
     * check fails, nothing is sent to any target.
     */
    private static int openChoiceTargets(class_2168 source, String rawChoice, Collection<class_3222> targets) {
        String choice = normalizeChoice(rawChoice);
        if (choice == null || !ThemeManager.isChoiceActive(choice)) {
            error(source, "escadona_utils.command.choose.invalid", rawChoice);
            return 0;
        }
        // Applies only to a player source without method_9259(2). That player may target only
        // themselves, compared by method_5667. One foreign target in the selector rejects the
        // whole command. A source that is not a player, such as the console, skips this check.
        if (source.method_9228() instanceof class_3222 sourcePlayer && !source.method_9259(2)) {
            for (class_3222 target : targets) {
                if (!target.method_5667().equals(sourcePlayer.method_5667())) {
                    error(source, "escadona_utils.command.error.permission");
                    return 0;
                }
            }
        }

        // Same counting as openMenuTargets: the result is the number of sendChoice calls that
        // returned true, and the error appears only when that number is zero.
        int opened = 0;
        for (class_3222 player : targets) {
            if (EscadonaNetwork.sendChoice(player, choice)) {
                opened++;
            }
        }
        if (opened == 0) {
            error(source, "escadona_utils.command.menu.client_missing");
            return 0;
        }
        return opened;
    }

    private static int selectChoiceSelf(class_2168 source, String rawChoice) {
        class_3222 player = requirePlayer(source, "escadona_utils.command.choose.player_only");
        if (player == null) {
            return 0;
        }
        return selectChoiceTargets(source, rawChoice, List.of(player));
    }

    /**
     * Reports through ChoiceManager.select instead of sending a screen. SELECTED and
     * ALREADY_SELECTED both count as changed. Any other result counts as failed.
     */
    private static int selectChoiceTargets(class_2168 source, String rawChoice, Collection<class_3222> targets) {
        String choiceId = normalizeChoice(rawChoice);
        if (choiceId == null || !ThemeManager.isChoiceActive(choiceId)) {
            error(source, "escadona_utils.command.choose.invalid", rawChoice);
            return 0;
        }
        int changed = 0;
        int failed = 0;
        for (class_3222 player : targets) {
            ChoiceManager.SelectResult result = ChoiceManager.select(source.method_9211(), player, choiceId);
            if (result == ChoiceManager.SelectResult.SELECTED || result == ChoiceManager.SelectResult.ALREADY_SELECTED) {
                changed++;
            } else {
                failed++;
            }
        }
        // Both messages can appear for one run. For example, 3 targets with 2 selected and 1
        // rejected give a success line for 2 and a warning for 1, and the command returns 2.
        if (changed > 0) {
            success(source, class_2561.method_43469("escadona_utils.command.select.success", yellow(choiceId), changed));
        }
        if (failed > 0) {
            warning(source, class_2561.method_43469("escadona_utils.command.select.failed", failed));
        }
        return changed;
    }

    /**
     * Lists the snapshot from ChoiceManager in the order it gives, one line per choice with order,
     * translated name and slot. The result is the number of lines, or 0 with an info message when
     * the list is empty.
     */
    private static int showChoices(class_2168 source) {
        List<ChoiceManager.ChoiceSnapshot> choices = ChoiceManager.snapshot(source.method_9211());
        if (choices.isEmpty()) {
            info(source, class_2561.method_43471("escadona_utils.command.choices.empty"));
            return 0;
        }
        info(source, class_2561.method_43469("escadona_utils.command.choices.header", choices.size()));
        for (ChoiceManager.ChoiceSnapshot choice : choices) {
            info(source, class_2561.method_43469(
                    "escadona_utils.command.choices.line",
                    choice.order(),
                    class_2561.method_43471(choice.nameKey()),
                    choice.slot()
            ));
        }
        return choices.size();
    }

    /**
     * Each theme line starts with an active or inactive marker taken from the snapshot. The result
     * is the number of themes, or 0 with a warning when none are defined.
     */
    private static int showThemes(class_2168 source) {
        List<ThemeManager.ThemeSnapshot> themes = ThemeManager.themes();
        if (themes.isEmpty()) {
            warning(source, class_2561.method_43471("escadona_utils.command.themes.empty"));
            return 0;
        }
        info(source, class_2561.method_43469("escadona_utils.command.themes.header", themes.size()));
        for (ThemeManager.ThemeSnapshot theme : themes) {
            class_2561 marker = class_2561.method_43471(theme.active()
                    ? "escadona_utils.command.themes.active"
                    : "escadona_utils.command.themes.inactive");
            info(source, class_2561.method_43469(
                    "escadona_utils.command.themes.line",
                    marker,
                    yellow(theme.id()),
                    class_2561.method_43471(theme.nameKey()),
                    theme.choiceCount()
            ));
        }
        return themes.size();
    }

    /**
     * The id and the definition are fetched separately. Only a null definition is treated as
     * missing, which gives a warning and 0. Otherwise one line shows the id, the translated name
     * and the number of choices in the theme.
     */
    private static int showActiveTheme(class_2168 source) {
        String id = ThemeManager.activeThemeId();
        EscadonaConfig.ThemeDefinition theme = ThemeManager.activeTheme();
        if (theme == null) {
            warning(source, class_2561.method_43471("escadona_utils.command.theme.missing"));
            return 0;
        }
        info(source, class_2561.method_43469(
                "escadona_utils.command.theme.current",
                yellow(id),
                class_2561.method_43471(theme.nameKey),
                theme.choices.size()
        ));
        return 1;
    }

    /**
     * Results are checked in this order: MISSING and LOCKED return 0 before anything else is read.
     * The active id and definition are read again after the set, so the messages show the theme
     * now in effect.
     */
    private static int setTheme(class_2168 source, String rawTheme) {
        ThemeManager.SetResult result = ThemeManager.setActiveTheme(source.method_9211(), rawTheme);
        if (result == ThemeManager.SetResult.MISSING) {
            error(source, "escadona_utils.command.theme.invalid", rawTheme);
            return 0;
        }
        if (result == ThemeManager.SetResult.LOCKED) {
            warning(source, class_2561.method_43471("escadona_utils.command.theme.locked"));
            return 0;
        }
        String id = ThemeManager.activeThemeId();
        EscadonaConfig.ThemeDefinition theme = ThemeManager.activeTheme();
        if (result == ThemeManager.SetResult.ALREADY_ACTIVE) {
            info(source, class_2561.method_43469(
                    "escadona_utils.command.theme.already",
                    class_2561.method_43471(theme.nameKey)
            ));
            return 1;
        }
        // Holograms near the source position are cleared and then rebuilt, the same order as
        // rebuildHolograms, but only when the source entity is a class_3222. A console or other
        // non-player source changes the theme without touching holograms.
        if (source.method_9228() instanceof class_3222) {
            HologramManager.clearNearby(source.method_9225(), source.method_9222());
            HologramManager.rebuildNearby(source.method_9225(), source.method_9222());
        }
        success(source, class_2561.method_43469(
                "escadona_utils.command.theme.changed",
                yellow(id),
                class_2561.method_43471(theme.nameKey)
        ));
        return 1;
    }

    /**
     * Switches on the setup status with no default branch. This is a switch expression over an
     * enum, so it must cover every constant: adding a status to SetupResult without adding a case
     * here stops compilation. Only SUCCESS returns 1.
     */
    private static int setup(class_2168 source) {
        ReleaseSetupManager.SetupResult result = ReleaseSetupManager.setup(source.method_9211());
        return switch (result.status()) {
            case SUCCESS -> {
                success(source, class_2561.method_43469(
                        "escadona_utils.command.setup.success",
                        yellow(result.slots()),
                        yellow(result.displays())
                ));
                yield 1;
            }
            case MATCH_ACTIVE -> {
                error(source, "escadona_utils.command.setup.error.match_active");
                yield 0;
            }
            case MISSING_SCHEMATIC -> {
                error(source, "escadona_utils.command.setup.error.schematic", yellow(result.detail()));
                yield 0;
            }
            case WORLDEDIT_ERROR -> {
                error(source, "escadona_utils.command.setup.error.worldedit", yellow(result.detail()));
                yield 0;
            }
        };
    }

    /**
     * Uses the source position, not a player, so any source that has a position can record a slot.
     * Each double coordinate goes through class_3532.method_15357 to get the int block position
     * stored for the slot.
     */
    private static int setSlot(class_2168 source, String rawSlot) {
        String slot = normalizeSlot(rawSlot);
        if (slot == null) {
            error(source, "escadona_utils.command.error.slot_invalid");
            return 0;
        }

        class_243 position = source.method_9222();
        int x = class_3532.method_15357(position.field_1352);
        int y = class_3532.method_15357(position.field_1351);
        int z = class_3532.method_15357(position.field_1350);

        // Map.put replaces any earlier position for this slot. The config is saved at once, so the
        // change survives a restart.
        EscadonaConfig config = EscadonaUtils.CONFIG.get();
        config.slots.put(slot, new EscadonaConfig.SlotPosition(x, y, z));
        EscadonaUtils.CONFIG.save();

        success(source, class_2561.method_43469(
                "escadona_utils.command.setslot.success",
                yellow(slot),
                white(x),
                white(y),
                white(z)
        ));
        return 1;
    }

    /**
     * The slot is checked before the player, so a console call with a bad slot gets the slot error
     * rather than the player-only error. The stored teleport keeps the full double coordinates,
     * both angles and the dimension id string, unlike setslot, which keeps int block coordinates.
     */
    private static int setTp(class_2168 source, String rawSlot) {
        String slot = normalizeSlot(rawSlot);
        if (slot == null) {
            error(source, "escadona_utils.command.error.slot_invalid");
            return 0;
        }

        class_3222 player = requirePlayer(source, "escadona_utils.command.settp.player_only");
        if (player == null) {
            return 0;
        }

        EscadonaConfig.TeleportPosition tp = teleportPositionFrom(player);
        EscadonaUtils.CONFIG.get().teleports.put(slot, tp);
        EscadonaUtils.CONFIG.save();

        success(source, class_2561.method_43469(
                "escadona_utils.command.settp.success",
                yellow(slot),
                white(formatCoordinate(tp.x)),
                white(formatCoordinate(tp.y)),
                white(formatCoordinate(tp.z)),
                white(formatAngle(tp.yaw)),
                white(formatAngle(tp.pitch)),
                gray(tp.dimension)
        ));
        return 1;
    }

    /**
     * Checks happen in order: player source, valid point name, and no clash with a slot id.
     * Nothing is stored unless all three pass.
     */
    private static int setPoint(class_2168 source, String rawName) {
        class_3222 player = requirePlayer(source, "escadona_utils.command.setpoint.player_only");
        if (player == null) {
            return 0;
        }
        String name = normalizePoint(rawName);
        if (name == null) {
            error(source, "escadona_utils.command.error.point_name");
            return 0;
        }
        // A name such as "a" passes the point pattern but uppercases to slot "A".
        // resolveDestination always tries the slot reading first, so such a point could never be
        // reached. It is rejected here instead.
        if (normalizeSlot(name) != null) {
            error(source, "escadona_utils.command.error.point_reserved", yellow(name.toUpperCase(Locale.ROOT)));
            return 0;
        }
        EscadonaConfig.TeleportPosition tp = teleportPositionFrom(player);
        EscadonaUtils.CONFIG.get().points.put(name, tp);
        EscadonaUtils.CONFIG.save();
        // "lobby" is also the fixed destination of the lobby subcommand. Saving that point also
        // calls WorldSetupManager.syncLobbyWorldSpawn, after the config save, so the sync runs
        // with the new entry already stored.
        if ("lobby".equals(name)) {
            WorldSetupManager.syncLobbyWorldSpawn(source.method_9211());
        }
        success(source, class_2561.method_43469(
                "escadona_utils.command.setpoint.success",
                yellow(name),
                white(formatCoordinate(tp.x)),
                white(formatCoordinate(tp.y)),
                white(formatCoordinate(tp.z)),
                white(formatAngle(tp.yaw)),
                white(formatAngle(tp.pitch)),
                gray(tp.dimension)
        ));
        return 1;
    }

    /**
     * Map.remove returns null when there was no entry, and that gives the missing error. The
     * config is saved only when an entry was actually removed.
     */
    private static int deletePoint(class_2168 source, String rawName) {
        String name = normalizePoint(rawName);
        if (name == null) {
            error(source, "escadona_utils.command.error.point_name");
            return 0;
        }
        EscadonaConfig.TeleportPosition removed = EscadonaUtils.CONFIG.get().points.remove(name);
        if (removed == null) {
            error(source, "escadona_utils.command.delpoint.missing", yellow(name));
            return 0;
        }
        EscadonaUtils.CONFIG.save();
        success(source, class_2561.method_43469("escadona_utils.command.delpoint.success", yellow(name)));
        return 1;
    }

    /**
     * Shared by the tp self form and by lobby, which passes the literal "lobby". That literal is
     * not a slot id, so resolveDestination looks it up among the points.
     */
    private static int teleportSelf(class_2168 source, String destination) {
        class_3222 player = requirePlayer(source, "escadona_utils.command.tp.player_only");
        if (player == null) {
            return 0;
        }
        return teleport(source, destination, List.of(player));
    }

    private static int teleportTargets(class_2168 source, String destination, Collection<class_3222> targets) {
        return teleport(source, destination, targets);
    }

    /**
     * Checks run in order: the destination exists, there is at least one target, and the
     * destination's level can be found. Any failure sends an error and returns 0 before anyone
     * moves.
     */
    private static int teleport(class_2168 source, String rawDestination, Collection<class_3222> targets) {
        Destination destination = resolveDestination(rawDestination);
        if (destination == null) {
            error(source, "escadona_utils.command.tp.destination_missing", yellow(rawDestination));
            return 0;
        }
        if (targets.isEmpty()) {
            error(source, "escadona_utils.command.tp.no_targets");
            return 0;
        }

        // A blank or null dimension in the stored position means the source's own level (see
        // resolveLevel). A dimension id that no server level matches gives null and the
        // dimension_missing error.
        class_3218 targetLevel = resolveLevel(source, destination.position());
        if (targetLevel == null) {
            error(source, "escadona_utils.command.tp.dimension_missing", yellow(destination.position().dimension));
            return 0;
        }

        EscadonaConfig.TeleportPosition tp = destination.position();
        // Each target is counted once method_14251 has been called, since the call gives back no
        // result to check. Three targets therefore always report and return 3.
        int count = 0;
        for (class_3222 player : targets) {
            player.method_14251(
                    targetLevel,
                    tp.x,
                    tp.y,
                    tp.z,
                    tp.yaw,
                    tp.pitch
            );
            count++;
        }
        success(source, class_2561.method_43469(
                "escadona_utils.command.tp.success_v4",
                yellow(count),
                yellow(destination.displayName())
        ));
        return count;
    }

    /**
     * Teleports only the targets that are outside a sphere of the given radius around the
     * destination, or on a different level. Players already close by are left alone. No summary is
     * sent to the source. Each moved player gets their own message instead, and the result is the
     * number moved.
     */
    private static int keepNear(class_2168 source, String rawDestination, double radius, Collection<class_3222> targets) {
        Destination destination = resolveDestination(rawDestination);
        if (destination == null) {
            error(source, "escadona_utils.command.tp.destination_missing", yellow(rawDestination));
            return 0;
        }
        // An empty selector returns 0 with no message, unlike teleport, which reports no_targets.
        if (targets.isEmpty()) {
            return 0;
        }

        class_3218 targetLevel = resolveLevel(source, destination.position());
        if (targetLevel == null) {
            error(source, "escadona_utils.command.tp.dimension_missing", yellow(destination.position().dimension));
            return 0;
        }

        EscadonaConfig.TeleportPosition tp = destination.position();
        // The squared distance is compared with radius squared, so no square root is needed. With
        // radius 5 the limit is 25: an offset of (3, 0, 4) gives 25 and stays, while (3, 1, 4)
        // gives 26 and is moved. The argument parser rejects a radius below 0.1.
        double radiusSquared = radius * radius;
        int moved = 0;
        for (class_3222 player : targets) {
            // Levels are compared by reference. A player at the same coordinates in another level
            // is never counted as inside, so they are moved.
            boolean sameLevel = player.method_51469() == targetLevel;
            double dx = player.method_23317() - tp.x;
            double dy = player.method_23318() - tp.y;
            double dz = player.method_23321() - tp.z;
            boolean inside = sameLevel && dx * dx + dy * dy + dz * dz <= radiusSquared;
            if (inside) {
                continue;
            }

            player.method_14251(targetLevel, tp.x, tp.y, tp.z, tp.yaw, tp.pitch);
            player.method_7353(class_2561.method_43469(
                    "escadona_utils.command.keepnear.returned",
                    yellow(destination.displayName())
            ).method_27692(class_124.field_1065), true);
            moved++;
        }
        return moved;
    }

    /**
     * The slot must be valid and must already have a position saved by setslot. Otherwise the
     * paste is never tried. The schematic name shown in messages comes from result.schematic(),
     * not from the raw argument.
     */
    private static int load(class_2168 source, String rawSlot, String schematic) {
        String slot = normalizeSlot(rawSlot);
        if (slot == null) {
            error(source, "escadona_utils.command.error.slot_invalid");
            return 0;
        }

        EscadonaConfig.SlotPosition position = EscadonaUtils.CONFIG.get().slots.get(slot);
        if (position == null) {
            error(source, "escadona_utils.command.error.slot_missing", yellow(slot));
            return 0;
        }

        SchematicService.PasteResult result = EscadonaUtils.SCHEMATICS.paste(
                source.method_9225(),
                slot,
                schematic,
                position
        );
        // Statuses with no case of their own, including any added to SchematicService later, fall
        // to default and are reported with the general worldedit error key.
        return switch (result.status()) {
            case SUCCESS -> {
                success(source, class_2561.method_43469(
                        "escadona_utils.command.load.success",
                        yellow(result.schematic()),
                        yellow(slot)
                ));
                yield 1;
            }
            case INVALID_NAME -> {
                error(source, "escadona_utils.command.error.schematic_name");
                yield 0;
            }
            case MISSING -> {
                error(source, "escadona_utils.command.error.schematic_missing", yellow(result.schematic()));
                yield 0;
            }
            case INVALID_FORMAT -> {
                error(source, "escadona_utils.command.error.schematic_format", yellow(result.schematic()));
                yield 0;
            }
            default -> {
                error(source, "escadona_utils.command.error.worldedit");
                yield 0;
            }
        };
    }

    /**
     * Undo works per slot through SchematicService. NO_UNDO gives a warning instead of an error.
     * reload clears the whole undo history, so pastes made before a reload cannot be undone
     * afterwards.
     */
    private static int undo(class_2168 source, String rawSlot) {
        String slot = normalizeSlot(rawSlot);
        if (slot == null) {
            error(source, "escadona_utils.command.error.slot_invalid");
            return 0;
        }

        SchematicService.SimpleResult result = EscadonaUtils.SCHEMATICS.undo(source.method_9225(), slot);
        return switch (result.status()) {
            case SUCCESS -> {
                success(source, class_2561.method_43469("escadona_utils.command.undo.success", yellow(slot)));
                yield 1;
            }
            case NO_UNDO -> {
                warning(source, class_2561.method_43469("escadona_utils.command.undo.empty", yellow(slot)));
                yield 0;
            }
            default -> {
                error(source, "escadona_utils.command.error.worldedit");
                yield 0;
            }
        };
    }

    /**
     * NOTHING_LOADED gives a warning and 0. Any other status that is not SUCCESS is reported as
     * the worldedit error.
     */
    private static int clear(class_2168 source, String rawSlot) {
        String slot = normalizeSlot(rawSlot);
        if (slot == null) {
            error(source, "escadona_utils.command.error.slot_invalid");
            return 0;
        }

        SchematicService.SimpleResult result = EscadonaUtils.SCHEMATICS.clear(source.method_9225(), slot);
        return switch (result.status()) {
            case SUCCESS -> {
                success(source, class_2561.method_43469("escadona_utils.command.clear.success", yellow(slot)));
                yield 1;
            }
            case NOTHING_LOADED -> {
                warning(source, class_2561.method_43469("escadona_utils.command.clear.empty", yellow(slot)));
                yield 0;
            }
            default -> {
                error(source, "escadona_utils.command.error.worldedit");
                yield 0;
            }
        };
    }

    /**
     * Goes through the five slots in array order and skips any slot that has no entry in the
     * config's loaded map. Only SUCCESS and WORLDEDIT_ERROR are counted. Any other status counts
     * as neither. For example, with A and C loaded, A cleared and C failing, the partial warning
     * reads 1 and 1 and the result is 1.
     */
    private static int clearAll(class_2168 source) {
        int cleared = 0;
        int errors = 0;
        for (String slot : VALID_SLOTS) {
            if (EscadonaUtils.CONFIG.get().loaded.get(slot) == null) {
                continue;
            }
            SchematicService.SimpleResult result = EscadonaUtils.SCHEMATICS.clear(source.method_9225(), slot);
            if (result.status() == SchematicService.Status.SUCCESS) {
                cleared++;
            } else if (result.status() == SchematicService.Status.WORLDEDIT_ERROR) {
                errors++;
            }
        }

        // Zero on both counters covers both cases: nothing was loaded, and every call ended in an
        // uncounted status. Both give the empty warning.
        if (cleared == 0 && errors == 0) {
            warning(source, class_2561.method_43471("escadona_utils.command.clearall.empty"));
            return 0;
        }
        if (errors > 0) {
            warning(source, class_2561.method_43469(
                    "escadona_utils.command.clearall.partial",
                    yellow(cleared),
                    yellow(errors)
            ));
            return cleared;
        }

        success(source, class_2561.method_43469("escadona_utils.command.clearall.success", yellow(cleared)));
        return cleared;
    }

    /**
     * Clears the holograms near the source position before rebuilding, so the rebuild does not add
     * displays next to old ones still in the world. No anchors found gives a warning and 0.
     * Otherwise the result is the number of displays, not the number of anchors.
     */
    private static int rebuildHolograms(class_2168 source) {
        HologramManager.clearNearby(source.method_9225(), source.method_9222());
        HologramManager.RebuildSummary result = HologramManager.rebuildNearby(source.method_9225(), source.method_9222());
        if (result.anchors() == 0) {
            warning(source, class_2561.method_43471("escadona_utils.command.holograms.rebuild.empty"));
            return 0;
        }
        success(source, class_2561.method_43469(
                "escadona_utils.command.holograms.rebuild.success",
                yellow(result.anchors()),
                yellow(result.displays()),
                yellow(result.checkpoints()),
                yellow(result.finals()),
                yellow(result.menus()),
                yellow(result.choices())
        ));
        return result.displays();
    }

    /**
     * The result is the number of hologram entities clearNearby reports as removed, or 0 with a
     * warning.
     */
    private static int clearHolograms(class_2168 source) {
        int removed = HologramManager.clearNearby(source.method_9225(), source.method_9222());
        if (removed == 0) {
            warning(source, class_2561.method_43471("escadona_utils.command.holograms.clear.empty"));
            return 0;
        }
        success(source, class_2561.method_43469("escadona_utils.command.holograms.clear.success", yellow(removed)));
        return removed;
    }

    /**
     * Always prints all five slots in array order and always returns 1, even when none are set up.
     * Each row combines the block position, the teleport position and the loaded schematic. Parts
     * that are not set are shown with the short "unset" text in red.
     */
    private static int slots(class_2168 source) {
        info(source, class_2561.method_43471("escadona_utils.command.slots.header").method_27692(class_124.field_1075));

        EscadonaConfig config = EscadonaUtils.CONFIG.get();
        for (String slot : VALID_SLOTS) {
            EscadonaConfig.SlotPosition position = config.slots.get(slot);
            EscadonaConfig.TeleportPosition tp = config.teleports.get(slot);
            EscadonaConfig.LoadedState loaded = config.loaded.get(slot);
            class_2561 schematicContent = loaded == null
                    ? gray(class_2561.method_43471("escadona_utils.command.slots.empty"))
                    : yellow(loaded.schematic);
            class_2561 slotContent = position == null
                    ? red(class_2561.method_43471("escadona_utils.command.slots.unset_short"))
                    : white(class_2561.method_43469(
                            "escadona_utils.command.slots.position",
                            position.x,
                            position.y,
                            position.z
                    ));
            class_2561 tpContent = tp == null
                    ? red(class_2561.method_43471("escadona_utils.command.slots.unset_short"))
                    : white(class_2561.method_43469(
                            "escadona_utils.command.slots.tp_position_v4",
                            formatCoordinate(tp.x),
                            formatCoordinate(tp.y),
                            formatCoordinate(tp.z),
                            formatAngle(tp.yaw),
                            formatAngle(tp.pitch),
                            dimensionOrFallback(tp)
                    ));
            info(source, class_2561.method_43469(
                    "escadona_utils.command.slots.line_v4",
                    yellow(slot),
                    slotContent,
                    tpContent,
                    schematicContent
            ));
        }
        return 1;
    }

    /**
     * Sorts a copy of the entries by key, so the config map itself is left unchanged. The result
     * is the number of points listed, or 0 with a warning when there are none.
     */
    private static int points(class_2168 source) {
        Map<String, EscadonaConfig.TeleportPosition> pointMap = EscadonaUtils.CONFIG.get().points;
        if (pointMap.isEmpty()) {
            warning(source, class_2561.method_43471("escadona_utils.command.points.empty"));
            return 0;
        }

        info(source, class_2561.method_43471("escadona_utils.command.points.header").method_27692(class_124.field_1075));
        List<Map.Entry<String, EscadonaConfig.TeleportPosition>> entries = new ArrayList<>(pointMap.entrySet());
        entries.sort(Comparator.comparing(Map.Entry::getKey));
        for (Map.Entry<String, EscadonaConfig.TeleportPosition> entry : entries) {
            EscadonaConfig.TeleportPosition tp = entry.getValue();
            info(source, class_2561.method_43469(
                    "escadona_utils.command.points.line",
                    yellow(entry.getKey()),
                    white(formatCoordinate(tp.x)),
                    white(formatCoordinate(tp.y)),
                    white(formatCoordinate(tp.z)),
                    white(formatAngle(tp.yaw)),
                    white(formatAngle(tp.pitch)),
                    gray(dimensionOrFallback(tp))
            ));
        }
        return entries.size();
    }

    /**
     * Prints every schematic name on one line, joined by ", ", with the count first. The result is
     * that count.
     */
    private static int schematics(class_2168 source) {
        List<String> schematics = EscadonaUtils.SCHEMATICS.listSchematics();
        if (schematics.isEmpty()) {
            warning(source, class_2561.method_43471("escadona_utils.command.schematics.empty"));
            return 0;
        }

        String names = String.join(", ", schematics);
        info(source, class_2561.method_43469(
                "escadona_utils.command.schematics.list",
                yellow(schematics.size()),
                white(names)
        ));
        return schematics.size();
    }

    /**
     * sanitize runs on the config's match settings and they are passed to MatchBridge before
     * MatchManager.start, so the start works with the current, cleaned values. The sanitized
     * values stay in the in-memory config but are not saved here. On a block, the reason is turned
     * into a translation key by EscadonaNetwork.startReasonKey, and teamCount is given as the
     * message argument.
     */
    private static int matchStart(class_2168 source) {
        EscadonaConfig.MatchSettings match = EscadonaUtils.CONFIG.get().match;
        match.sanitize();
        MatchBridge.syncSettings(source.method_9211(), match);
        MatchManager.StartResult result = MatchManager.start(source.method_9211(), source.method_9225());
        if (!result.started()) {
            error(source, EscadonaNetwork.startReasonKey(result.blockReason()), match.teamCount);
            return 0;
        }
        success(source, class_2561.method_43471("escadona_utils.command.match.start.success"));
        return 1;
    }

    /**
     * Same steps as matchStart, but it calls MatchManager.forceStart and sends its own success
     * key.
     */
    private static int matchForceStart(class_2168 source) {
        EscadonaConfig.MatchSettings match = EscadonaUtils.CONFIG.get().match;
        match.sanitize();
        MatchBridge.syncSettings(source.method_9211(), match);
        MatchManager.StartResult result = MatchManager.forceStart(source.method_9211(), source.method_9225());
        if (!result.started()) {
            error(source, EscadonaNetwork.startReasonKey(result.blockReason()), match.teamCount);
            return 0;
        }
        success(source, class_2561.method_43471("escadona_utils.command.match.force_start.success"));
        return 1;
    }

    /**
     * emergencyReset returns false when there is nothing to reset, and that case is reported with
     * the menu's not_needed warning.
     */
    private static int matchReset(class_2168 source) {
        if (!MatchManager.emergencyReset(source.method_9211())) {
            warning(source, class_2561.method_43471("escadona_utils.menu.reset.not_needed"));
            return 0;
        }
        success(source, class_2561.method_43471("escadona_utils.command.match.reset.success"));
        return 1;
    }

    /**
     * Passes true as the second argument to RankingManager.finishMatch. A false result gives the
     * menu's not_available warning and 0.
     */
    private static int matchEnd(class_2168 source) {
        if (!RankingManager.finishMatch(source.method_9211(), true)) {
            warning(source, class_2561.method_43471("escadona_utils.menu.end.not_available"));
            return 0;
        }
        success(source, class_2561.method_43471("escadona_utils.command.match.end.success"));
        return 1;
    }

    /**
     * State ids 1, 2 and 3 map to preparing, playing and finishing. Any other id, 0 included, is
     * shown as lobby. The player list follows, and the result is always 1.
     */
    private static int matchStatus(class_2168 source) {
        String stateKey;
        switch (MatchManager.stateId(source.method_9211())) {
            case 1 -> stateKey = "escadona_utils.menu.state.preparing";
            case 2 -> stateKey = "escadona_utils.menu.state.playing";
            case 3 -> stateKey = "escadona_utils.menu.state.finishing";
            default -> stateKey = "escadona_utils.menu.state.lobby";
        }
        class_2561 stateName = class_2561.method_43471(stateKey);
        info(source, class_2561.method_43469("escadona_utils.command.match.status", stateName));
        List<MatchManager.PlayerSlot> slots = MatchManager.playerSlots(source.method_9211());
        if (slots.isEmpty()) {
            info(source, class_2561.method_43471("escadona_utils.command.match.status.no_players"));
            return 1;
        }
        for (MatchManager.PlayerSlot playerSlot : slots) {
            info(source, class_2561.method_43469(
                    "escadona_utils.command.match.status.player",
                    white(playerSlot.playerName()),
                    yellow(playerSlot.slot())
            ));
        }
        return 1;
    }

    /**
     * Kits are listed sorted by id. Each kit is sanitized with its own id before its nameKey and
     * command count are read, and this changes the config entry in memory. The result is the
     * number of kits.
     */
    private static int kits(class_2168 source) {
        Map<String, EscadonaConfig.KitDefinition> kits = EscadonaUtils.CONFIG.get().kits;
        if (kits.isEmpty()) {
            warning(source, class_2561.method_43471("escadona_utils.command.kit.list.empty"));
            return 0;
        }
        info(source, class_2561.method_43469("escadona_utils.command.kit.list.header", kits.size()));
        kits.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    EscadonaConfig.KitDefinition kit = entry.getValue();
                    kit.sanitize(entry.getKey());
                    info(source, class_2561.method_43469(
                            "escadona_utils.command.kit.list.line",
                            yellow(entry.getKey()),
                            class_2561.method_43471(kit.nameKey),
                            kit.commands.size()
                    ));
                });
        return kits.size();
    }

    /**
     * The id goes through KitManager.normalizeId and must then exist as a key in the config kits.
     * Per target, only GIVEN counts as given and every other result counts as failed. Both
     * messages can appear, and the result is the number given.
     */
    private static int giveKit(class_2168 source, String rawKit, Collection<class_3222> targets) {
        String kitId = KitManager.normalizeId(rawKit);
        if (kitId == null || !EscadonaUtils.CONFIG.get().kits.containsKey(kitId)) {
            error(source, "escadona_utils.command.kit.invalid", rawKit);
            return 0;
        }

        int given = 0;
        int failed = 0;
        for (class_3222 player : targets) {
            KitManager.GiveResult result = KitManager.giveKit(player, kitId);
            if (result == KitManager.GiveResult.GIVEN) {
                given++;
            } else {
                failed++;
            }
        }
        if (given > 0) {
            success(source, class_2561.method_43469("escadona_utils.command.kit.give.success", yellow(kitId), given));
        }
        if (failed > 0) {
            warning(source, class_2561.method_43469("escadona_utils.command.kit.give.failed", failed));
        }
        return given;
    }

    /**
     * A success message is sent when at least one kit was given, and a warning otherwise. Both
     * messages carry the missing and failed counts. The result is the number given.
     */
    private static int giveMatchKits(class_2168 source) {
        KitManager.GiveSummary summary = KitManager.giveMatchKits(source.method_9211());
        if (summary.given() > 0) {
            success(source, class_2561.method_43469(
                    "escadona_utils.command.kit.match.success",
                    summary.given(),
                    summary.missing(),
                    summary.failed()
            ));
        } else {
            warning(source, class_2561.method_43469(
                    "escadona_utils.command.kit.match.none",
                    summary.missing(),
                    summary.failed()
            ));
        }
        return summary.given();
    }

    /**
     * Loads the config first, then reloads choices, then clears the schematic undo history, and
     * always reports success with result 1.
     */
    private static int reload(class_2168 source) {
        EscadonaUtils.CONFIG.load();
        ChoiceManager.reload(source.method_9211());
        EscadonaUtils.SCHEMATICS.clearUndoHistory();
        success(source, class_2561.method_43471("escadona_utils.command.reload.success"));
        return 1;
    }

    /**
     * Returns the source entity when it is a class_3222. Otherwise it sends the given error key
     * and returns null, and each caller then stops and returns 0.
     */
    private static class_3222 requirePlayer(class_2168 source, String translationKey) {
        class_1297 entity = source.method_9228();
        if (entity instanceof class_3222 player) {
            return player;
        }
        error(source, translationKey);
        return null;
    }

    /**
     * Copies the player's coordinates and both angles. The level is stored as its id string, and
     * resolveLevel later compares that string against each server level.
     */
    private static EscadonaConfig.TeleportPosition teleportPositionFrom(class_3222 player) {
        return new EscadonaConfig.TeleportPosition(
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                player.method_36454(),
                player.method_36455(),
                player.method_51469().method_27983().method_29177().toString()
        );
    }

    /**
     * If the raw value normalizes to a slot id, only the teleports map is checked, with no
     * fallback to points. For example, "b" becomes "B" and returns null when slot B has no settp
     * entry. Otherwise the value must be a valid point name and is looked up lowercased. The
     * Destination keeps the normalized name for messages.
     */
    private static Destination resolveDestination(String rawDestination) {
        String slot = normalizeSlot(rawDestination);
        if (slot != null) {
            EscadonaConfig.TeleportPosition tp = EscadonaUtils.CONFIG.get().teleports.get(slot);
            return tp == null ? null : new Destination(slot, tp);
        }
        String point = normalizePoint(rawDestination);
        if (point == null) {
            return null;
        }
        EscadonaConfig.TeleportPosition tp = EscadonaUtils.CONFIG.get().points.get(point);
        return tp == null ? null : new Destination(point, tp);
    }

    /**
     * Only ACCEPTED counts. No message is sent when none are accepted, and the result is the
     * number accepted.
     */
    private static int registerArrival(class_2168 source, Collection<class_3222> targets) {
        int accepted = 0;
        for (class_3222 player : targets) {
            if (RankingManager.registerArrival(source.method_9211(), player) == RankingManager.ArrivalResult.ACCEPTED) {
                accepted++;
            }
        }
        if (accepted > 0) {
            success(source, class_2561.method_43469("escadona_utils.command.arrival.success", accepted));
        }
        return accepted;
    }

    /**
     * The match state is checked again for each target, inside the loop. A target is rejected when
     * the match is not RUNNING or when "Escadona_Participante" is not in the set returned by
     * method_5752. Rejected players get a message, and the loop moves on.
     */
    private static int saveCheckpoint(class_2168 source, Collection<class_3222> targets) {
        int saved = 0;
        int rejected = 0;
        for (class_3222 player : targets) {
            if (MatchManager.state(source.method_9211()) != MatchManager.State.RUNNING) {
                player.method_7353(class_2561.method_43471("escadona_utils.checkpoint.not_playing")
                        .method_27695(class_124.field_1061, class_124.field_1067), true);
                rejected++;
                continue;
            }
            if (!player.method_5752().contains("Escadona_Participante")) {
                player.method_7353(class_2561.method_43471("escadona_utils.checkpoint.not_participant")
                        .method_27695(class_124.field_1061, class_124.field_1067), true);
                rejected++;
                continue;
            }

            // The three commands below run with a source built from the player, not from the
            // command sender. Because of this, "@s" and "~ ~ ~" in them refer to that player, and
            // the spawn point is set where the player stands.
            class_2168 playerSource = player.method_5671()
                    .method_9206(2)
                    .method_9217();
            source.method_9211().method_3734().method_44252(playerSource, "spawnpoint @s ~ ~ ~");
            source.method_9211().method_3734().method_44252(
                    playerSource,
                    "execute at @s run playsound minecraft:block.amethyst_block.hit master @s ~ ~ ~ 1 1"
            );
            source.method_9211().method_3734().method_44252(
                    playerSource,
                    "particle minecraft:happy_villager ~ ~1 ~ 0.4 0.4 0.4 0.02 15 force @s"
            );
            player.method_7353(class_2561.method_43471("escadona.mensagem.checkpoint")
                    .method_27695(class_124.field_1060, class_124.field_1067), true);
            saved++;
        }
        if (saved > 0) {
            success(source, class_2561.method_43469("escadona_utils.command.checkpoint.success", yellow(saved)));
        }
        // The rejected warning is sent only when no target was saved. For example, 2 saved and 1
        // rejected show only the success line for 2, while 0 saved and 3 rejected show the warning
        // for 3.
        if (rejected > 0 && saved == 0) {
            warning(source, class_2561.method_43469("escadona_utils.command.checkpoint.rejected", yellow(rejected)));
        }
        return saved;
    }

    /**
     * The header is always sent with the placement count. An empty ranking adds an "empty" line
     * and returns 1. Otherwise each placement gets a line, a null team name is shown as an empty
     * string, and the result is the number of placements.
     */
    private static int showRanking(class_2168 source) {
        List<RankingManager.Placement> ranking = RankingManager.snapshot();
        info(source, class_2561.method_43469("escadona_utils.command.ranking.header", ranking.size()));
        if (ranking.isEmpty()) {
            info(source, class_2561.method_43471("escadona_utils.command.ranking.empty"));
            return 1;
        }
        for (RankingManager.Placement placement : ranking) {
            info(source, class_2561.method_43469(
                    "escadona_utils.command.ranking.line",
                    placement.place(),
                    placement.playerName(),
                    placement.teamName() == null ? "" : placement.teamName()
            ));
        }
        return ranking.size();
    }

    /**
     * A null or blank dimension means the source's current level. Otherwise each server level's id
     * string is compared with the stored one, and null is returned when none matches. Callers
     * report null as dimension_missing.
     */
    private static class_3218 resolveLevel(class_2168 source, EscadonaConfig.TeleportPosition tp) {
        if (tp.dimension == null || tp.dimension.isBlank()) {
            return source.method_9225();
        }
        for (class_3218 level : source.method_9211().method_3738()) {
            if (level.method_27983().method_29177().toString().equals(tp.dimension)) {
                return level;
            }
        }
        return null;
    }

    /**
     * Uppercases with Locale.ROOT so the result does not change with the server's locale, then
     * requires an exact match with one of VALID_SLOTS. There is no trimming, so " a" is rejected.
     * The result is the canonical id or null.
     */
    private static String normalizeSlot(String raw) {
        if (raw == null) {
            return null;
        }
        String slot = raw.toUpperCase(Locale.ROOT);
        for (String valid : VALID_SLOTS) {
            if (valid.equals(slot)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Lowercases and trims, then allows 1 to 64 characters from the same set as point names. For
     * example, "Red_1" becomes "red_1", while "red.1" gives null. The id is only shaped here;
     * whether it is active is checked by the callers.
     */
    private static String normalizeChoice(String raw) {
        if (raw == null) {
            return null;
        }
        String id = raw.toLowerCase(Locale.ROOT).trim();
        return id.matches("[a-z0-9_-]{1,64}") ? id : null;
    }

    /**
     * Lowercases without trimming and checks against POINT_NAME. For example, "Spawn-2" becomes
     * "spawn-2". Callers treat a null result as an invalid name.
     */
    private static String normalizePoint(String raw) {
        if (raw == null) {
            return null;
        }
        String name = raw.toLowerCase(Locale.ROOT);
        return POINT_NAME.matcher(name).matches() ? name : null;
    }

    /**
     * Text used for display only. A blank or null dimension is shown as the fixed label, which
     * matches resolveLevel's rule that such a value means the source's own level.
     */
    private static String dimensionOrFallback(EscadonaConfig.TeleportPosition tp) {
        return tp.dimension == null || tp.dimension.isBlank() ? "atual" : tp.dimension;
    }

    /**
     * Always two decimals with a "." separator, because Locale.ROOT is used. For example, 12.3
     * becomes "12.30" and -0.5 becomes "-0.50".
     */
    private static String formatCoordinate(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * One decimal with a "." separator, for example 90.0f becomes "90.0".
     */
    private static String formatAngle(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * success, warning and info differ only in the class_124 constant applied. Each styles the
     * result of method_27661 on the given text and then adds the prefix.
     */
    private static void success(class_2168 source, class_2561 message) {
        sendEscadonaFeedback(source, prefixed(message.method_27661().method_27692(class_124.field_1060)));
    }

    private static void warning(class_2168 source, class_2561 message) {
        sendEscadonaFeedback(source, prefixed(message.method_27661().method_27692(class_124.field_1065)));
    }

    private static void info(class_2168 source, class_2561 message) {
        sendEscadonaFeedback(source, prefixed(message.method_27661().method_27692(class_124.field_1080)));
    }

    /**
     * The single place where styled messages reach the source, through method_45068.
     */
    private static void sendEscadonaFeedback(class_2168 source, class_2561 message) {
        source.method_45068(message);
    }

    /**
     * Unlike the other helpers, this one takes a translation key and its arguments and builds the
     * translatable text itself. Arguments can be plain values or already styled texts, such as
     * those made by yellow.
     */
    private static void error(class_2168 source, String translationKey, Object... args) {
        sendEscadonaFeedback(source, prefixed(class_2561.method_43469(translationKey, args)
                .method_27692(class_124.field_1061)));
    }

    /**
     * Starts from the translated "escadona.prefix" text with its own style and appends the message
     * after it, so the prefix comes first.
     */
    private static class_5250 prefixed(class_2561 message) {
        return class_2561.method_43471("escadona.prefix")
                .method_27692(class_124.field_1075)
                .method_10852(message);
    }

    /**
     * String.valueOf turns numbers, strings and null into literal text, so these Object overloads
     * are for values shown as they are, not for translation keys.
     */
    private static class_2561 yellow(Object value) {
        return class_2561.method_43470(String.valueOf(value)).method_27692(class_124.field_1054);
    }

    private static class_2561 white(Object value) {
        return class_2561.method_43470(String.valueOf(value)).method_27692(class_124.field_1068);
    }

    private static class_2561 gray(Object value) {
        return class_2561.method_43470(String.valueOf(value)).method_27692(class_124.field_1080);
    }

    /**
     * These overloads take an existing text, often a translatable one. Java chooses them over the
     * Object versions when the argument's static type is class_2561, so the text is styled as it
     * is rather than turned into a string by String.valueOf.
     */
    private static class_2561 red(class_2561 value) {
        return value.method_27661().method_27692(class_124.field_1061);
    }

    private static class_2561 white(class_2561 value) {
        return value.method_27661().method_27692(class_124.field_1068);
    }

    private static class_2561 gray(class_2561 value) {
        return value.method_27661().method_27692(class_124.field_1080);
    }

    /**
     * Pairs the normalized slot id or point name shown in messages with the stored position. It is
     * built only by resolveDestination.
     */
    private record Destination(String displayName, EscadonaConfig.TeleportPosition position) {
    }
}
