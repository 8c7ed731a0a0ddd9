package br.com.melmevik.escadona.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import br.com.melmevik.escadona.utils.EscadonaPanelScreen.RankingEntry;
import br.com.melmevik.escadona.utils.EscadonaPanelScreen.Tab;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.*;
import standin.ClientSide;

/** The client jobs as the host drives them: command, packet, screen, click, packet, server. */
class ClientJobsTest extends HostTestBase {
    // Opaque colours the screens draw, as RGB.
    private static final int LUCKY = 0xFFB300, LUCKY_DARK = 0x795400, DISABLED = 0x454545, TINY_DISABLED = 0x3A3A3A;
    /**
     * The screens' colours are plain RGB with no alpha, because pixel() masks alpha off before
     * comparing.
     */
    private static final int CARD_BORDER = 0x3B3D3B, GREEN = 0x62D66D, ORANGE = 0xFFA83D, MUTED = 0xA1A4A8;
    /** Steve (op) and Alex in two teams on a set-up arena, so a start is possible; Steve opens the panel. */
    private static final String[] READY = {"escadona setup", "join Steve op", "join Alex", "escadona select vermelho Steve",
            "escadona select azul Alex", "Steve: /escadona menu"};

    @Test
    void panelOpensOnPlaySwitchesTabsAndAppliesSettingsForTheHostOnly() throws Exception {
        // The screen field is read straight after the command, so the open_panel packet has
        // already opened the screen on Steve's client within this run call.
        var opened = run("join Steve op", "Steve: /escadona menu");
        assertPrinted(opened, "[packet -> Steve] escadona_utils:open_panel");
        assertPrinted(opened, "[screen Steve] EscadonaPanelScreen");
        assertEquals(Tab.PLAY, field(screen("Steve"), "tab"));
        Panel panel = new Panel(screen("Steve"));
        for (Tab tab : List.of(Tab.SETTINGS, Tab.HOW_TO_PLAY, Tab.INFO, Tab.SETTINGS)) {
            // SETTINGS comes twice so that a tab can be reselected after other tabs, not only from
            // the start.
            run(panel.tab(tab).click());
            assertEquals(tab, field(screen("Steve"), "tab"));
        }
        // Defaults 2 teams and 1 finalist: the right arrows make them 3 and 2, then Apply.
        run(panel.arrow(0, true).click(), panel.arrow(1, true).click());
        var applied = run(panel.button().click());
        assertPrinted(applied, "[packet <- Steve] escadona_utils:update_settings");
        assertPrinted(applied, "[chat -> Steve] Settings saved: 3 teams, 2 finalist(s).");
        // After a save the server sends open_panel again, which is why the screen is back on PLAY
        // with the new team count.
        assertPrinted(applied, "[packet -> Steve] escadona_utils:open_panel");
        var match = EscadonaUtils.CONFIG.get().match;
        assertEquals(List.of(3, 2), List.of(match.teamCount, match.finalists));
        var saved = JsonParser.parseString(Files.readString(modDir().resolve("config.json"))).getAsJsonObject()
                .getAsJsonObject("match");
        assertEquals(List.of(3, 2), List.of(saved.get("teamCount").getAsInt(), saved.get("finalists").getAsInt()));
        // The saved values are also written as scores for TimesAlvo and FinalistasAlvo under
        // EscConfig, so a save must update the config object, the file and the scores together.
        assertEquals(3, server.method_3845().score("TimesAlvo", "EscConfig"));
        assertEquals(2, server.method_3845().score("FinalistasAlvo", "EscConfig"));
        assertEquals(List.of(Tab.PLAY, 3), fields(screen("Steve"), "tab", "teamCount"));

        // Alex is no op: his arrows are drawn disabled and do nothing, and the server refuses his packet.
        run("join Alex", "escadona menu Alex", panel.tab(Tab.SETTINGS).click("Alex"));
        assertDrawn("Alex", panel.arrow(0, true), TINY_DISABLED);
        // A disabled arrow takes no click, so the host prints the same miss as for empty space.
        assertPrinted(run(panel.arrow(0, true).click("Alex")), "hit nothing");
        assertPrinted(settings("Alex", 5, 5), "[chat -> Alex] You don't have permission to do that.");
        // This is the match object read before Alex's packet; it is unchanged, so the refused
        // packet wrote nothing.
        assertEquals(List.of(3, 2), List.of(match.teamCount, match.finalists));
        // Client values are untrusted: the server clamps them to 2-5 teams and 1-5 finalists.
        assertPrinted(settings("Steve", 9, 0), "Settings saved: 5 teams, 1 finalist(s).");
    }

    @Test
    void startEndAndResetGoThroughTheConfirmScreen() {
        run(READY);
        class_437 panel = screen("Steve");
        Box row = new Panel(panel).button();
        assertEquals("start", confirmAction(row));
        // Cancel goes back to the same panel instance and leaves the state untouched, so the row
        // still opens start.
        run(twoButtons(0).click());
        assertSame(panel, screen("Steve"));
        assertEquals("start", confirmAction(row));
        // Only the action button sends panel_action, and sending it closes every screen.
        assertPrinted(run(twoButtons(1).click()), "[packet <- Steve] escadona_utils:panel_action");
        assertNull(screen("Steve"));
        assertEquals(MatchManager.State.PREPARING, MatchManager.state(server));
        // Running (state 2) splits the row: End, a 6 px gap, a 64 px Reset. Finishing (3): one Reset.
        run("wait 130", "Steve: /escadona menu");
        assertEquals(2, field(screen("Steve"), "matchState"));
        assertEquals("reset", confirmAction(new Box(row.x() + row.w() - 64, row.y(), 64, row.h())));
        run(twoButtons(0).click());
        // The End button is the row width minus the 64 px Reset and the 6 px gap.
        assertEquals("end", confirmAction(new Box(row.x(), row.y(), row.w() - 70, row.h())));
        run(twoButtons(1).click());
        assertEquals(MatchManager.State.FINISHING, MatchManager.state(server));
        // Ending the match closed the panel, so it is opened again to reach Reset.
        run("Steve: /escadona menu");
        assertEquals("reset", confirmAction(row));
        run(twoButtons(1).click());
        assertEquals(MatchManager.State.LOBBY, MatchManager.state(server));
    }

    @Test
    void infoCardsOpenTheirLinkOnlyAfterYes() {
        run("join Steve op", "Steve: /escadona menu");
        Panel panel = new Panel(screen("Steve"));
        run(panel.tab(Tab.INFO).click());
        class_437 info = screen("Steve");
        run(panel.card(0).click());
        // Yes opens the link and then returns to the same INFO screen instance, not a new panel.
        assertPrinted(run(linkButton(0).click()), "[link Steve] would open https://www.youtube.com/@examplecreator");
        assertSame(info, screen("Steve"));
        run(panel.card(0).click());
        // No returns without opening anything, so nothing at all is printed as a link.
        assertTrue(run(linkButton(1).click()).stream().noneMatch(line -> line.contains("[link")));
        assertSame(info, screen("Steve"));
        run(panel.card(1).click());
        assertPrinted(run(linkButton(0).click()), "[link Steve] would open https://www.youtube.com/@examplecreatorlive");
    }

    @Test
    void choiceScreenShowsTheTeamAndItsConfirmJoinsIt() {
        run("join Steve op", "join Alex", "escadona select azul Alex", "escadona select verde Steve");
        assertPrinted(run("Steve: /escadona choose azul"), "[packet -> Steve] escadona_utils:open_choice");
        class_437 choice = screen("Steve");
        assertInstanceOf(EscadonaChoiceScreen.class, choice);
        // Alex is already on azul, so the count is 1; the current team is the one Steve picked
        // before, verde.
        assertEquals(List.of("Azul", 1, "Verde"), List.of(english(field(choice, "nameKey")), field(choice, "playersInChoice"),
                english(field(choice, "currentNameKey"))));
        assertPrinted(run(twoButtons(1).click()), "[packet <- Steve] escadona_utils:confirm_choice");
        assertNull(screen("Steve"));
        assertEquals("Azul", player("Steve").method_5781().method_1197());
        assertPrinted(run("escadona choose nope Steve"), "Unknown or inactive choice: nope");
        // Bob joins without the mod, so the server cannot open a screen on his client and says so.
        assertPrinted(run("join Bob vanilla", "escadona menu Bob"), "Could not open the screen. Is the mod installed on the client?");
    }

    @Test
    void bowModelPropertiesFollowTheStackBeingDrawn() {
        run("join Steve");
        var steve = player("Steve");
        var pull = class_5272.get(EscadonaItems.BOW, new class_2960("pull"));
        var pulling = class_5272.get(EscadonaItems.BOW, new class_2960("pulling"));
        var bow = new class_1799(EscadonaItems.BOW, 1);
        // This is a second bow stack that equals the first but is not in use, so the properties
        // must depend on the stack being drawn and not on the item type.
        var other = new class_1799(EscadonaItems.BOW, 1);
        // The use time is set 10 ticks short of bow.method_7935(), which gives pull 0.5 for the
        // active stack.
        steve.setActiveItem(bow, bow.method_7935() - 10);
        assertEquals(List.of(0.5F, 1.0F, 0.0F, 0.0F), List.of(pull.unclampedCall(bow, null, steve, 0),
                pulling.unclampedCall(bow, null, steve, 0), pull.unclampedCall(other, null, steve, 0),
                pulling.unclampedCall(other, null, steve, 0)));
    }

    @Test
    void panelClickBoxesMatchWhatIsDrawnInBothLayoutsAndSettingsWrap() {
        run(READY);
        checkPanelBoxes();
        // GUI scale 1 gives an 854x480 GUI: a 440x252 panel in the wide layout.
        ClientSide.client(player("Steve")).setGuiScale(1);
        // The panel is reopened after the scale change so that its layout is worked out again for
        // 854x480.
        run("Steve: /escadona menu");
        assertEquals(false, field(screen("Steve"), "compactLayout"));
        checkPanelBoxes();
    }

    private void checkPanelBoxes() {
        Panel panel = new Panel(screen("Steve"));
        // Start opens the confirm screen; Cancel brings the panel back for the next corner click.
        assertBox(panel.button(), LUCKY, () -> run(twoButtons(0).click()));
        // The selected tab draws a 3 px bar on its left and a line along its top.
        for (Tab tab : Tab.values()) {
            Box box = panel.tab(tab);
            assertClicks(box, () -> assertEquals(tab, field(screen("Steve"), "tab")));
            assertDrawn("Steve", new Box(box.x(), box.y(), 3, box.h()), LUCKY);
            assertDrawn("Steve", new Box(box.x() + 3, box.y(), box.w() - 3, 1), LUCKY_DARK);
        }
        // Each card opens the link dialog; No closes it without opening the link.
        assertBox(panel.card(0), CARD_BORDER, () -> run(linkButton(1).click()));
        assertBox(panel.card(1), CARD_BORDER, () -> run(linkButton(1).click()));
        // Two clicks per arrow: teams 2 -> 5 -> 4, then 4 -> 5 -> 2; finalists 1 -> 5 -> 4, then 4 -> 5 -> 1.
        run(panel.tab(Tab.SETTINGS).click());
        List<Object> values = new ArrayList<>();
        for (int row = 0; row < 2; row++) {
            String value = row == 0 ? "teamCount" : "finalists";
            assertBox(panel.arrow(row, false), LUCKY_DARK, () -> values.add(field(screen("Steve"), value)));
            assertBox(panel.arrow(row, true), LUCKY_DARK, () -> values.add(field(screen("Steve"), value)));
        }
        assertEquals(List.of(5, 4, 5, 2, 5, 4, 5, 1), values);
        // Apply sends the panel back to PLAY, so the check goes back to SETTINGS before the second
        // corner click.
        assertBox(panel.button(), LUCKY, () -> {
            assertEquals(Tab.PLAY, field(screen("Steve"), "tab"));
            run(panel.tab(Tab.SETTINGS).click());
        });
        Box close = panel.close(); // drawn as text only, 7 in and 5 down
        assertText("Steve", "Close", close.x() + 7, close.y() + 5, MUTED);
        // Close shuts the screen, so the panel is reopened before the next click.
        assertClicks(close, () -> {
            assertNull(screen("Steve"));
            run("Steve: /escadona menu");
        });
    }

    @Test
    void startIsEnabledOnlyForAHostInTheLobbyWithoutABlockReason() {
        run("escadona setup", "join Steve op", "join Alex", "escadona select vermelho Steve", "Steve: /escadona menu");
        Panel panel = new Panel(screen("Steve"));
        // renderPlay: the status line is 36 + 35 + 39 below contentTop, its text 8 right and 4 down.
        int statusX = panel.contentX + 8;
        // 36 + 35 + 39 = 110 below contentTop, plus 4 for the text, gives 114.
        int statusY = panel.contentTop + 114;
        assertDrawn("Steve", panel.button(), DISABLED);
        assertText("Steve", "Every player must pick a team (2 teams).", statusX, statusY, ORANGE);
        assertPrinted(run(panel.button().click()), "hit nothing");
        // A hand-written packet gets past the disabled button; the server repeats the start check
        // on its own and gives the same reason.
        assertPrinted(send("Steve", EscadonaNetwork.PANEL_ACTION, PacketByteBufs.create().method_10788("start", 32)),
                "[chat -> Steve] Every player must pick a team (2 teams).");

        run("escadona select azul Alex", "escadona menu Alex");
        // Alex's block reason is 0, yet the button is still disabled because he is not the host.
        assertEquals(0, field(screen("Alex"), "startBlockReason"));
        assertDrawn("Alex", panel.button(), DISABLED);
        assertText("Alex", "Only the host can start the match.", statusX, statusY, MUTED);
        assertPrinted(run(panel.button().click("Alex")), "hit nothing");
        assertPrinted(send("Alex", EscadonaNetwork.PANEL_ACTION, PacketByteBufs.create().method_10788("start", 32)),
                "[chat -> Alex] You don't have permission to do that.");
        assertEquals(MatchManager.State.LOBBY, MatchManager.state(server));
        // Host, lobby, reason 0: "Ready to start." (panelClickBoxesMatchWhatIsDrawnInBothLayoutsAndSettingsWrap checks the button drawn enabled).
        run("Steve: /escadona menu");
        assertText("Steve", "Ready to start.", statusX, statusY, GREEN);
    }

    @Test
    void openPanelAndOpenChoiceAreReadInTheOrderTheServerWrites() {
        var links = EscadonaUtils.CONFIG.get().creatorLinks;
        links.creatorName = "Maker";
        links.tutorialChannelName = "Guides";
        links.tutorialChannelUrl = "https://t.example/guides";
        links.liveChannelName = "Streams";
        links.liveChannelUrl = "https://l.example/streams";
        // Two finalists make the second arrival end the race, so the match reaches finishing.
        EscadonaUtils.CONFIG.get().match.finalists = 2;
        run(READY);
        run("join Eve", "escadona select azul Eve", "escadona match start", "wait 130", "escadona chegada Alex",
                "escadona chegada Steve", "join Bob");
        assertEquals(MatchManager.State.FINISHING, MatchManager.state(server));
        // Neighbouring fields of one type get different values, so a swap shows.
        EscadonaUtils.CONFIG.get().match.finalists = 5;
        run("Steve: /escadona menu");
        var theme = ThemeManager.activeTheme();
        var azul = ThemeManager.activeChoices().get("azul");
        var vermelho = ThemeManager.activeChoices().get("vermelho");
        // Theme and current-choice colours arrive with alpha forced to 0xFF, but ranking and
        // accent colours arrive masked to RGB. The count values are 4 online (Steve, Alex, Eve,
        // Bob), 3 assigned and 2 active teams.
        assertEquals(List.of(2, 5, ThemeManager.activeThemeId(), theme.nameKey, 0xFF000000 | theme.color, "Maker", "Guides",
                        "https://t.example/guides", "Streams", "https://l.example/streams", true, 3, 4, 3, 2, 1,
                        List.of(new RankingEntry(1, "Alex", "Azul", azul.nameKey, azul.color & 0xFFFFFF),
                                new RankingEntry(2, "Steve", "Vermelho", vermelho.nameKey, vermelho.color & 0xFFFFFF))),
                fields(screen("Steve"), "teamCount", "finalists", "activeThemeId", "activeThemeNameKey", "activeThemeColor",
                        "creatorName", "tutorialChannelName", "tutorialChannelUrl", "liveChannelName", "liveChannelUrl",
                        "canConfigure", "matchState", "onlinePlayers", "assignedPlayers", "activeTeams", "startBlockReason", "ranking"));

        run("Alex: /escadona choose vermelho");
        // Alex looks at vermelho while he is on azul; vermelho already has Steve, so the count is
        // 1.
        assertEquals(List.of("vermelho", vermelho.nameKey, vermelho.descriptionKey, vermelho.kitKey, vermelho.color & 0xFFFFFF, 1,
                        "azul", azul.nameKey, 0xFF000000 | azul.color, 3),
                fields(screen("Alex"), "choiceId", "nameKey", "descriptionKey", "kitKey", "accentColor", "playersInChoice",
                        "currentChoiceId", "currentNameKey", "currentAccentColor", "matchState"));
        // During the match settings are refused.
        assertPrinted(settings("Steve", 3, 3), "[chat -> Steve] Settings are locked during a match.");
        // The team count is still the default 2 after the refused packet.
        assertEquals(2, EscadonaUtils.CONFIG.get().match.teamCount);
    }

    record Box(int x, int y, int w, int h) {
        String click() {
            return click("Steve");
        }

        String click(String who) {
            // The click lands on the centre. Integer division puts it right of or below the middle
            // when a side is even.
            return "click " + who + " " + (x + w / 2) + " " + (y + h / 2);
        }

        /** The top-left and bottom-right pixels inside. */
        int[][] inside() {
            // w and h are sizes, so the last pixel inside is at x + w - 1 and y + h - 1.
            return new int[][]{{x, y}, {x + w - 1, y + h - 1}};
        }

        /** Just past the left, right, top and bottom sides. */
        int[][] outside() {
            // Each outside point keeps the other coordinate inside the box, so each one tests only
            // a single edge.
            return new int[][]{{x - 1, y}, {x + w, y + h - 1}, {x, y - 1}, {x + w - 1, y + h}};
        }
    }

    /**
     * EscadonaPanelScreen.method_25426: 427x240 gives a 409x222 panel at (9, 9), compact as 222 <= 228;
     * 854x480 gives 440x252, the wide layout, where most offsets grow by a few pixels.
     */
    static final class Panel {
        final boolean compact;
        final int left, right, top, contentX, contentWidth, contentTop, footerY, tabWidth;

        Panel(class_437 screen) {
            // The minus-8 cap wins over the 272 floor on narrow screens. For example, width 270
            // gives max(272, 252) = 272, capped to 262. At 427 the result is 409.
            int width = Math.min(Math.min(440, Math.max(272, screen.field_22789 - 18)), screen.field_22789 - 8);
            int height = Math.min(Math.min(252, Math.max(188, screen.field_22790 - 18)), screen.field_22790 - 8);
            // 854x480 gives a 440x252 panel at (207, 114): neither limit holds, so the layout is
            // wide.
            compact = height <= 228 || width <= 328;
            left = (screen.field_22789 - width) / 2;
            right = left + width;
            top = (screen.field_22790 - height) / 2;
            // Compact at 409 wide: 409 / 4 = 102, inside 90..104, so tabWidth is 88 and contentX
            // is 9 + 102 + 14 = 125. Wide at 440: 110, so tabWidth is 96.
            int sidebar = compact ? Math.min(104, Math.max(90, width / 4)) : Math.min(112, Math.max(104, width / 4));
            tabWidth = sidebar - 14;
            contentX = left + sidebar + (compact ? 14 : 18);
            // Compact: right is 418, so 418 - 10 - 125 = 283, contentTop is 53 and footerY is 9 +
            // 222 - 23 = 208.
            contentWidth = right - (compact ? 10 : 14) - contentX;
            contentTop = top + (compact ? 44 : 47);
            footerY = top + height - (compact ? 23 : 25);
        }

        /** drawSidebar: tabs in enum order, 9 in, 21 high at a 27 px pitch from 49 below the top. */
        Box tab(Tab tab) {
            // 21 px tabs at a 27 px pitch leave a 6 px gap between tabs, which clicks do not hit.
            return new Box(left + 9, top + 49 + tab.ordinal() * 27, tabWidth, 21);
        }

        /** The full-width row 27 (wide 29) above the footer, 20 (22) high: Start, Apply, or Reset when finishing. */
        Box button() {
            // Compact: y = 208 - 27 = 181, and the button ends at 200, 8 px above the footer line.
            return new Box(contentX, footerY - (compact ? 27 : 29), contentWidth, compact ? 20 : 22);
        }

        /** Settings rows (teams, finalists) 23 (27) below contentTop, 56 (66) apart; 22 (24) px wide arrows 13 (15) lower. */
        Box arrow(int row, boolean right) {
            int side = compact ? 22 : 24;
            int y = contentTop + (compact ? 36 : 42) + row * (compact ? 56 : 66);
            return new Box(right ? contentX + contentWidth - side : contentX, y, side, 22);
        }

        /** INFO channel cards: 20 (28) high, 66 (72) below contentTop, 3 (5) apart. */
        Box card(int index) {
            int height = compact ? 20 : 28;
            // Compact card 1 starts 66 + 23 = 89 below contentTop.
            return new Box(contentX, contentTop + (compact ? 66 : 72) + index * (height + (compact ? 3 : 5)), contentWidth, height);
        }

        /** Footer Close: text width + 14, 9 from the right, 4 below the footer line, 17 high. */
        Box close() {
            // The width follows the font's measure of "Close", so it changes with the text.
            int width = new class_327().method_1727("Close") + 14;
            return new Box(right - width - 9, footerY + 4, width, 17);
        }
    }

    /**
     * The two buttons of Steve's confirm screen (Cancel, action; a 324x154 panel, 14 in, 29 up from
     * its bottom) or choice screen (Back, confirm; 336x204, 13 in, 31 up): 21 high, 7 apart.
     */
    private Box twoButtons(int index) {
        class_437 s = screen("Steve");
        boolean choice = s instanceof EscadonaChoiceScreen;
        int w = Math.min(Math.min(choice ? 336 : 324, Math.max(choice ? 258 : 254, s.field_22789 - 24)), s.field_22789 - 8);
        int h = choice ? Math.min(Math.min(204, Math.max(178, s.field_22790 - 18)), s.field_22790 - 8)
                : Math.min(154, Math.max(138, s.field_22790 - 12));
        int inset = choice ? 13 : 14;
        // Both insets and the 7 px gap are taken off first. Odd widths lose a pixel to the
        // division. For 427x240: (324 - 28 - 7) / 2 = 144, buttons at x 65 and 216, y 168.
        int buttonWidth = (w - 2 * inset - 7) / 2;
        return new Box((s.field_22789 - w) / 2 + inset + index * (buttonWidth + 7), (s.field_22790 - h) / 2 + h - (choice ? 31 : 29),
                buttonWidth, 21);
    }

    /** The host's link dialog: Yes (0) and No (1), 150x20, 30 below the middle, 5 either side of it. */
    private Box linkButton(int index) {
        class_437 screen = screen("Steve");
        assertInstanceOf(class_407.class, screen);
        // Yes ends 5 px left of the middle and No starts 5 px right of it, leaving a 10 px gap on
        // the centre line.
        return new Box(screen.field_22789 / 2 + (index == 0 ? -155 : 5), screen.field_22790 / 2 + 30, 150, 20);
    }

    /** Steve clicks a panel button; returns the action of the confirm screen it opened. */
    private Object confirmAction(Box button) {
        run(button.click());
        assertInstanceOf(EscadonaConfirmScreen.class, screen("Steve"));
        return field(screen("Steve"), "action");
    }

    private void assertBox(Box box, int rgb, Runnable after) {
        assertDrawn("Steve", box, rgb);
        assertClicks(box, after);
    }

    /** Steve's clicks inside the box are handled (then `after` checks and goes back); those just outside hit nothing. */
    private void assertClicks(Box box, Runnable after) {
        for (int[] point : box.inside()) {
            var printed = run("click Steve " + point[0] + " " + point[1]);
            // Any handled click counts here; `after` checks what the click did.
            assertTrue(printed.stream().noneMatch(line -> line.contains("hit nothing")), () -> box + "\n" + printed);
            after.run();
        }
        for (int[] point : box.outside()) {
            assertPrinted(run("click Steve " + point[0] + " " + point[1]), "hit nothing");
        }
    }

    /** The box's inner corner pixels have the colour; those just outside it do not. */
    private void assertDrawn(String who, Box box, int rgb) {
        BufferedImage image = shot(who);
        for (int[] point : box.inside()) {
            // Only corner pixels are compared, so the drawing of the inside is not checked.
            assertEquals(rgb, pixel(who, image, point[0], point[1]), () -> box + " at " + point[0] + "," + point[1]);
        }
        for (int[] point : box.outside()) {
            assertNotEquals(rgb, pixel(who, image, point[0], point[1]), () -> box + " spills to " + point[0] + "," + point[1]);
        }
    }

    /** Every pixel the stand-in font sets for the text at (x, y) has its colour on the player's screen. */
    private void assertText(String who, String text, int x, int y, int rgb) {
        BufferedImage image = shot(who);
        var expected = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        // The same text is drawn in the expected colour onto a blank image at the player's scale,
        // to find which pixels the glyphs cover.
        new class_332(expected, scale(who)).method_51439(new class_327(), class_2561.method_43470(text), x, y, 0xFF000000 | rgb, false);
        for (int gy = y; gy < y + 9; gy++) {
            // The search is bounded to 9 rows and 6 px per character from (x, y).
            for (int gx = x; gx < x + text.length() * 6; gx++) {
                // Only pixels the glyphs set are compared; background between glyphs may be any
                // colour.
                if (pixel(who, expected, gx, gy) == rgb) {
                    assertEquals(rgb, pixel(who, image, gx, gy), () -> "\"" + text + "\" is not drawn at " + x + "," + y);
                }
            }
        }
    }

    /** The colour at GUI coordinates of an image the player's client drew. */
    private int pixel(String who, BufferedImage image, int guiX, int guiY) {
        int scale = scale(who);
        // A GUI pixel covers scale x scale image pixels; its top-left one is read and alpha is
        // dropped to match the RGB constants.
        return image.getRGB(guiX * scale, guiY * scale) & 0xFFFFFF;
    }

    private int scale(String who) {
        return ClientSide.client(player(who)).guiScale();
    }

    /** The player's screen drawn with the cursor off it, so nothing is hovered. */
    private BufferedImage shot(String who) {
        var client = ClientSide.client(player(who));
        // The cursor is moved off screen before rendering, or a hovered button would draw in
        // another colour.
        client.moveMouse(-1, -1);
        return client.render();
    }

    private class_437 screen(String who) {
        return ClientSide.currentScreen(player(who));
    }

    private List<String> settings(String who, int teams, int finalists) {
        return send(who, EscadonaNetwork.UPDATE_SETTINGS, PacketByteBufs.create().method_10804(teams).method_10804(finalists));
    }

    /** A packet from the player's client, written by hand; returns what the server printed. */
    private List<String> send(String who, class_2960 channel, class_2540 buf) {
        // Only lines printed after this point belong to the packet.
        int from = output.size();
        ServerPlayNetworking.receiveFromClient(player(who), channel, buf);
        // The server runs queued tasks here so that the packet's handling is finished before its
        // output is read.
        server.runTasks();
        return new ArrayList<>(output.subList(from, output.size()));
    }

    private static String english(Object key) {
        // The field must hold a String key; any other type fails the cast.
        return class_2561.method_43471((String) key).getString();
    }

    private static List<Object> fields(Object target, String... names) {
        return Stream.of(names).map(name -> field(target, name)).toList();
    }

    private static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only in the screen's own class, not in its superclasses.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException exception) {
            // A reflection failure becomes an AssertionError, so it shows as a test failure.
            throw new AssertionError(exception);
        }
    }
}
