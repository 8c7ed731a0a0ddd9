/*
 * Shows a team-match control panel from a snapshot of match data handed to the constructor, which
 * cleans and clamps every value. method_25426 works out the panel geometry from field_22789 and
 * field_22790, and method_25394 then draws the frame, header, sidebar, the body of the current tab
 * and the footer. method_25402 hit-tests clicks against coordinates that repeat the drawing math,
 * so any change to a drawn position must be made in both places. Only teamCount and finalists
 * change after construction. A tab switch builds a new screen that carries them forward, and
 * actions go to a confirmation screen, a link prompt or EscadonaUtilsClient.sendSettings.
 */
package br.com.melmevik.escadona.utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class EscadonaPanelScreen extends class_437 {
	/**
	 * Resolved once when the class loads; it falls back to "?" when no mod container with this id
	 * is found. It is shown only in the footer of the INFO tab.
	 */
	private static final String MOD_VERSION = FabricLoader.getInstance().getModContainer("escadona_utils")
		.map(container -> container.getMetadata().getVersion().getFriendlyString())
		.orElse("?");

	/**
	 * Packed 32-bit colors with alpha in the top byte, the same layout that darken, brighten and
	 * the activeThemeColor masking rely on.
	 */
	private static final int OUTLINE = 0xFF08090B;
	private static final int PANEL_BG = 0xF20D1014;
	private static final int INNER_BG = 0xEE15181D;
	private static final int HEADER_BG = 0xF0181B20;
	private static final int SIDEBAR_BG = 0xE8121418;
	private static final int CARD_BG = 0xD91B1F24;
	private static final int CARD_BG_HOVER = 0xED242930;
	private static final int CARD_BORDER = 0xFF3B3D3B;
	private static final int DIVIDER = 0xFF343536;

	private static final int TEXT = 0xFFF4F4F4;
	private static final int MUTED = 0xFFA1A4A8;
	private static final int LUCKY = 0xFFFFB300;
	private static final int LUCKY_BRIGHT = 0xFFFFC400;
	private static final int LUCKY_DARK = 0xFF795400;
	private static final int GREEN = 0xFF62D66D;
	private static final int ORANGE = 0xFFFFA83D;
	private static final int RED = 0xFFFF5B5B;
	private static final int RED_DARK = 0xFF6B2525;
	private static final int GOLD = 0xFFFFC400;

	/**
	 * Declaration order matters: method_25402 places each tab's click row at ordinal * 27, which
	 * matches the 0, 27, 54 and 81 offsets used in drawSidebar.
	 */
	public enum Tab {
		PLAY,
		SETTINGS,
		HOW_TO_PLAY,
		INFO
	}

	/**
	 * place picks the row color through rankColor. A non-blank teamNameKey is preferred over
	 * teamName, a blank teamName hides the team column, and teamColor is forced opaque before
	 * drawing.
	 */
	public record RankingEntry(int place, String playerName, String teamName, String teamNameKey, int teamColor) {
	}

	private final String activeThemeId;
	private final String activeThemeNameKey;
	private final int activeThemeColor;
	private final String creatorName;
	private final String tutorialChannelName;
	private final String tutorialChannelUrl;
	private final String liveChannelName;
	private final String liveChannelUrl;
	private final boolean canConfigure;
	/**
	 * 0 is the only state that allows start and settings edits, and 2 and 3 switch the Play tab to
	 * the running-match layout. Other values show the lobby label in the header but get a reset
	 * button, as state 1 does.
	 */
	private final int matchState;
	private final int onlinePlayers;
	private final int assignedPlayers;
	private final int activeTeams;
	/**
	 * Zero means the start action is allowed; any other value blocks it and picks the message key
	 * through EscadonaNetwork.startReasonKey.
	 */
	private final int startBlockReason;
	private final List<RankingEntry> ranking;
	private final Tab tab;

	/**
	 * The only mutable match values. The constructor clamp and the wrap-around arrows in
	 * method_25402 keep them within 2..5 and 1..5.
	 */
	private int teamCount;
	private int finalists;

	/**
	 * Computed in method_25426 and read by every draw and click routine, so they stay zero until
	 * that method has run.
	 */
	private int panelLeft;
	private int panelTop;
	private int panelWidth;
	private int panelHeight;
	private int sidebarWidth;
	private int contentX;
	private int contentWidth;
	private int contentTop;
	private int footerY;
	private boolean compactLayout;

	public EscadonaPanelScreen(
		int initialTeamCount,
		int initialFinalists,
		String activeThemeId,
		String activeThemeNameKey,
		int activeThemeColor,
		String creatorName,
		String tutorialChannelName,
		String tutorialChannelUrl,
		String liveChannelName,
		String liveChannelUrl,
		boolean canConfigure,
		int matchState,
		int onlinePlayers,
		int assignedPlayers,
		int activeTeams,
		int startBlockReason,
		List<RankingEntry> ranking,
		Tab initialTab
	) {
		// Each input is normalized here so drawing never has to check for null. For example, a
		// teamCount of 7 becomes 5, and an activeThemeColor of 0x12345678 becomes 0xFF345678 once
		// its top byte is replaced.
		super(class_2561.method_43471("escadona_utils.menu.title"));
		this.teamCount = clamp(initialTeamCount, 2, 5);
		this.finalists = clamp(initialFinalists, 1, 5);
		this.activeThemeId = activeThemeId == null ? "" : activeThemeId;
		this.activeThemeNameKey = activeThemeNameKey == null ? "escadona_utils.theme.fallback_name" : activeThemeNameKey;
		this.activeThemeColor = 0xFF000000 | (activeThemeColor & 0x00FFFFFF);
		// Trimmed, replaced by the fallback when null or blank, and cut to 64 characters.
		this.creatorName = safeText(creatorName, "Sample Creator", 64);
		this.tutorialChannelName = safeText(tutorialChannelName, "Sample Creator", 64);
		// Any value that does not start with an http or https scheme is replaced by the fallback,
		// so openExternalLink only ever gets one of those schemes.
		this.tutorialChannelUrl = safeUrl(tutorialChannelUrl, "https://www.youtube.com/@samplecreator");
		this.liveChannelName = safeText(liveChannelName, "Sample Creator Lives", 64);
		this.liveChannelUrl = safeUrl(liveChannelUrl, "https://www.youtube.com/@samplecreatorlive");
		this.canConfigure = canConfigure;
		this.matchState = Math.max(0, matchState);
		this.onlinePlayers = Math.max(0, onlinePlayers);
		this.assignedPlayers = Math.max(0, assignedPlayers);
		this.activeTeams = Math.max(0, activeTeams);
		this.startBlockReason = Math.max(0, startBlockReason);
		// Copied into a new list so that later changes to the caller's list do not alter what is
		// drawn; null becomes an empty list.
		this.ranking = new ArrayList<>(ranking == null ? List.of() : ranking);
		this.tab = initialTab == null ? Tab.PLAY : initialTab;
	}

	@Override
	protected void method_25426() {
		// The panel width is field_22789 - 18 clamped to 272..440, then capped at field_22789 - 8.
		// The cap wins on narrow screens: with 260, the first step gives 272 and the cap gives
		// 252.
		this.panelWidth = Math.min(440, Math.max(272, this.field_22789 - 18));
		this.panelWidth = Math.min(this.panelWidth, this.field_22789 - 8);
		this.panelHeight = Math.min(252, Math.max(188, this.field_22790 - 18));
		this.panelHeight = Math.min(this.panelHeight, this.field_22790 - 8);
		this.panelLeft = (this.field_22789 - this.panelWidth) / 2;
		this.panelTop = (this.field_22790 - this.panelHeight) / 2;
		// A panel shorter than 229 or narrower than 329 switches every routine to its tighter
		// compact offsets.
		this.compactLayout = this.panelHeight <= 228 || this.panelWidth <= 328;

		// The sidebar takes a quarter of the panel width, clamped to 90..104 when compact and to
		// 104..112 otherwise; a 440-wide panel gives 110.
		this.sidebarWidth = this.compactLayout
			? Math.min(104, Math.max(90, this.panelWidth / 4))
			: Math.min(112, Math.max(104, this.panelWidth / 4));

		// Worked example: with panelLeft 100, panelWidth 440 and sidebar 110 (not compact),
		// contentX is 228 and contentWidth is 100 + 440 - 14 - 228 = 298.
		this.contentX = this.panelLeft + this.sidebarWidth + (this.compactLayout ? 14 : 18);
		this.contentWidth = this.panelLeft + this.panelWidth - (this.compactLayout ? 10 : 14) - this.contentX;
		this.contentTop = this.panelTop + (this.compactLayout ? 44 : 47);
		this.footerY = this.panelTop + this.panelHeight - (this.compactLayout ? 23 : 25);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// Order sets the layering: each later call paints over the earlier ones, and
		// super.method_25394 comes last.
		this.method_25420(graphics);
		drawFrame(graphics);
		drawHeader(graphics);
		drawSidebar(graphics, mouseX, mouseY);

		// The tab is fixed for this instance; switching tabs replaces the whole screen instead of
		// changing this field.
		switch (this.tab) {
			case PLAY -> renderPlay(graphics, mouseX, mouseY);
			case SETTINGS -> renderSettings(graphics, mouseX, mouseY);
			case HOW_TO_PLAY -> renderHowToPlay(graphics);
			case INFO -> renderInfo(graphics, mouseX, mouseY);
		}

		drawFooter(graphics, mouseX, mouseY);
		super.method_25394(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Layered rectangles: a 2-pixel outline outside the panel, the panel, a 3-pixel inset, and
	 * then the header band down to panelTop + 39. The sidebar band ends at panelLeft +
	 * sidebarWidth + 5, the same x as the 1-pixel divider, and a final line marks footerY.
	 */
	private void drawFrame(class_332 graphics) {
		graphics.method_25294(this.panelLeft - 2, this.panelTop - 2, this.panelLeft + this.panelWidth + 2, this.panelTop + this.panelHeight + 2, OUTLINE);
		graphics.method_25294(this.panelLeft, this.panelTop, this.panelLeft + this.panelWidth, this.panelTop + this.panelHeight, PANEL_BG);
		graphics.method_25294(this.panelLeft + 3, this.panelTop + 3, this.panelLeft + this.panelWidth - 3, this.panelTop + this.panelHeight - 3, INNER_BG);
		graphics.method_25294(this.panelLeft + 3, this.panelTop + 3, this.panelLeft + this.panelWidth - 3, this.panelTop + 39, HEADER_BG);
		graphics.method_25294(this.panelLeft + 3, this.panelTop + 39, this.panelLeft + this.sidebarWidth + 5, this.footerY, SIDEBAR_BG);
		graphics.method_25294(this.panelLeft + this.sidebarWidth + 5, this.panelTop + 45, this.panelLeft + this.sidebarWidth + 6, this.footerY - 5, DIVIDER);
		drawLuckyCorner(graphics, this.panelLeft + 3, this.panelTop + 3, false);
		drawLuckyCorner(graphics, this.panelLeft + this.panelWidth - 19, this.panelTop + 3, true);
		graphics.method_25294(this.panelLeft + 3, this.footerY, this.panelLeft + this.panelWidth - 3, this.footerY + 1, 0xFF282A2C);
	}

	/**
	 * Draws three 4x4 squares in an L shape. When mirrored, the squares grow leftward from x + 16,
	 * so a corner placed at panelLeft + panelWidth - 19 ends exactly at the 3-pixel inset on the
	 * right.
	 */
	private void drawLuckyCorner(class_332 graphics, int x, int y, boolean mirrored) {
		int step = mirrored ? -1 : 1;
		int baseX = mirrored ? x + 16 : x;
		graphics.method_25294(baseX, y, baseX + (4 * step), y + 4, LUCKY_DARK);
		graphics.method_25294(baseX + (5 * step), y, baseX + (9 * step), y + 4, LUCKY);
		graphics.method_25294(baseX, y + 5, baseX + (4 * step), y + 9, LUCKY);
	}

	/**
	 * The state pill is right-aligned and sized to its text plus 12. The title is centered on the
	 * whole panel at scale 1.25, or 1.05 when compact. If the scaled title is wider than the space
	 * between panelLeft + 12 and 10 pixels left of the pill (at least 80), the scale shrinks to
	 * fit, but not below 0.90. Example: a title width of 200 against a 180 limit gives scale 0.9
	 * and width 180.
	 */
	private void drawHeader(class_332 graphics) {
		class_2561 headerTitle = class_2561.method_43471("escadona_utils.menu.header.title");
		class_2561 state = class_2561.method_43471(stateKey(this.matchState));
		int stateWidth = this.field_22793.method_27525(state) + 12;
		int stateX = this.panelLeft + this.panelWidth - stateWidth - 11;
		int stateY = this.panelTop + 14;
		int stateColor = stateColor(this.matchState);

		float titleScale = this.compactLayout ? 1.05F : 1.25F;
		int titleWidth = this.field_22793.method_27525(headerTitle);
		float scaledWidth = titleWidth * titleScale;
		float titleX = this.panelLeft + (this.panelWidth / 2.0F) - (scaledWidth / 2.0F);
		float titleY = this.panelTop + (this.compactLayout ? 14.0F : 13.0F);
		int safeRight = stateX - 10;
		int safeLeft = this.panelLeft + 12;
		float maxTitleWidth = Math.max(80.0F, safeRight - safeLeft);
		if (scaledWidth > maxTitleWidth) {
			titleScale = Math.max(0.90F, maxTitleWidth / Math.max(1, titleWidth));
			scaledWidth = titleWidth * titleScale;
			titleX = this.panelLeft + (this.panelWidth / 2.0F) - (scaledWidth / 2.0F);
		}

		// The title is drawn at 0,0 inside a translated and scaled transform that method_22909
		// restores, so the scale does not affect later drawing.
		graphics.method_51448().method_22903();
		graphics.method_51448().method_46416(titleX, titleY, 0.0F);
		graphics.method_51448().method_22905(titleScale, titleScale, 1.0F);
		graphics.method_51439(this.field_22793, headerTitle, 0, 0, LUCKY_BRIGHT, false);
		graphics.method_51448().method_22909();

		graphics.method_25294(stateX, stateY, stateX + stateWidth, stateY + 12, 0xB00C0E11);
		graphics.method_25294(stateX, stateY, stateX + 2, stateY + 12, stateColor);
		graphics.method_51439(this.field_22793, state, stateX + 6, stateY + 2, stateColor, false);
	}

	/**
	 * Rows are 21 high and 27 apart starting at panelTop + 49; method_25402 repeats these numbers
	 * for its hit tests.
	 */
	private void drawSidebar(class_332 graphics, int mouseX, int mouseY) {
		int x = this.panelLeft + 9;
		int y = this.panelTop + 49;
		int width = this.sidebarWidth - 14;
		drawTab(graphics, mouseX, mouseY, x, y, width, Tab.PLAY, "escadona_utils.menu.tab.play");
		drawTab(graphics, mouseX, mouseY, x, y + 27, width, Tab.SETTINGS, "escadona_utils.menu.tab.settings");
		drawTab(graphics, mouseX, mouseY, x, y + 54, width, Tab.HOW_TO_PLAY, "escadona_utils.menu.tab.how_to_play");
		drawTab(graphics, mouseX, mouseY, x, y + 81, width, Tab.INFO, "escadona_utils.menu.tab.info");
	}

	/**
	 * The selected tab outranks hover for the fill and label color, and the label is clipped to
	 * width - 14 to leave room for its 9-pixel indent.
	 */
	private void drawTab(class_332 graphics, int mouseX, int mouseY, int x, int y, int width, Tab target, String key) {
		boolean selected = this.tab == target;
		boolean hovered = inside(mouseX, mouseY, x, y, width, 21);
		if (selected || hovered) {
			graphics.method_25294(x, y, x + width, y + 21, selected ? 0xD327241A : 0xB01E2023);
		}
		if (selected) {
			graphics.method_25294(x, y, x + 3, y + 21, LUCKY);
			graphics.method_25294(x + 3, y, x + width, y + 1, LUCKY_DARK);
		}
		drawFittedString(graphics, class_2561.method_43471(key), x + 9, y + 7, width - 14, selected ? LUCKY_BRIGHT : hovered ? TEXT : MUTED);
	}

	/**
	 * The close button is sized to its text plus 14 and right-aligned; method_25402 recomputes the
	 * same rectangle.
	 */
	private void drawFooter(class_332 graphics, int mouseX, int mouseY) {
		class_2561 access = this.canConfigure
			? class_2561.method_43471("escadona_utils.menu.access.host_short")
			: class_2561.method_43471("escadona_utils.menu.access.read_only_short");
		graphics.method_51439(this.field_22793, access, this.panelLeft + 10, this.footerY + 8, this.canConfigure ? LUCKY_BRIGHT : MUTED, false);

		class_2561 close = class_2561.method_43471("escadona_utils.menu.close");
		int closeWidth = this.field_22793.method_27525(close) + 14;
		int closeX = this.panelLeft + this.panelWidth - closeWidth - 9;
		boolean hovered = inside(mouseX, mouseY, closeX, this.footerY + 4, closeWidth, 17);
		if (hovered) {
			graphics.method_25294(closeX, this.footerY + 4, closeX + closeWidth, this.footerY + 21, 0xB02B2E32);
		}
		graphics.method_51439(this.field_22793, close, closeX + 7, this.footerY + 9, hovered ? TEXT : MUTED, false);

		// The version label is centered in the gap between the access text and the close button,
		// 10 pixels clear of each, and is skipped entirely when that gap is narrower than the
		// label.
		if (this.tab == Tab.INFO) {
			class_2561 version = class_2561.method_43470("v" + MOD_VERSION);
			int accessRight = this.panelLeft + 10 + this.field_22793.method_27525(access);
			int versionLeftLimit = accessRight + 10;
			int versionRightLimit = closeX - 10;
			int available = versionRightLimit - versionLeftLimit;
			int versionWidth = this.field_22793.method_27525(version);
			if (available >= versionWidth) {
				int versionX = versionLeftLimit + ((available - versionWidth) / 2);
				graphics.method_51439(this.field_22793, version, versionX, this.footerY + 9, MUTED, false);
			}
		}
	}

	/**
	 * States 2 and 3 hand off to renderRunningMatch. Otherwise a 2x2 grid of metric cards, 35
	 * pixels apart, is drawn above a status line and one action button.
	 */
	private void renderPlay(class_332 graphics, int mouseX, int mouseY) {
		drawSectionHeading(graphics, class_2561.method_43471("escadona_utils.menu.play.heading"));
		if (this.matchState == 2 || this.matchState == 3) {
			renderRunningMatch(graphics, mouseX, mouseY);
			return;
		}

		drawThemeLine(graphics);
		int y = this.contentTop + 36;
		int gap = 7;
		// The right card takes the remainder so the odd pixel is not lost: a contentWidth of 298
		// gives cards of 145 and 146.
		int cardWidth = (this.contentWidth - gap) / 2;
		drawCompactMetric(graphics, this.contentX, y, cardWidth, class_2561.method_43471("escadona_utils.menu.metric.mode"), class_2561.method_43471(modeKey(this.teamCount)), LUCKY);
		drawCompactMetric(graphics, this.contentX + cardWidth + gap, y, this.contentWidth - cardWidth - gap, class_2561.method_43471("escadona_utils.menu.metric.finalists"), class_2561.method_43470(Integer.toString(this.finalists)), LUCKY);
		y += 35;
		// The team metric uses this screen's teamCount, which the Settings arrows may already have
		// changed before anything is applied.
		drawCompactMetric(
			graphics,
			this.contentX,
			y,
			cardWidth,
			class_2561.method_43471("escadona_utils.menu.metric.teams"),
			class_2561.method_43469("escadona_utils.menu.metric.fraction", this.activeTeams, this.teamCount),
			this.activeTeams == this.teamCount ? GREEN : ORANGE
		);
		// Shown green only when every online player is assigned and at least one is online, so 0/0
		// is orange.
		drawCompactMetric(
			graphics,
			this.contentX + cardWidth + gap,
			y,
			this.contentWidth - cardWidth - gap,
			class_2561.method_43471("escadona_utils.menu.metric.players"),
			class_2561.method_43469("escadona_utils.menu.metric.fraction", this.assignedPlayers, this.onlinePlayers),
			this.assignedPlayers == this.onlinePlayers && this.onlinePlayers > 0 ? GREEN : ORANGE
		);

		int feedbackY = y + 39;
		// Checked in priority order: ready, blocked with a reason, a read-only viewer, and finally
		// a host in a non-lobby state, which gets the reset hint.
		if (this.matchState == 0 && this.canConfigure && this.startBlockReason == 0) {
			drawInlineStatus(graphics, feedbackY, GREEN, class_2561.method_43471("escadona_utils.menu.play.ready"));
		} else if (this.matchState == 0 && this.canConfigure) {
			// The block-reason message is given teamCount as its format argument.
			drawInlineStatus(graphics, feedbackY, ORANGE, class_2561.method_43469(EscadonaNetwork.startReasonKey(this.startBlockReason), this.teamCount));
		} else if (!this.canConfigure) {
			drawInlineStatus(graphics, feedbackY, MUTED, class_2561.method_43471("escadona_utils.menu.play.start_host_only"));
		} else {
			drawInlineStatus(graphics, feedbackY, ORANGE, class_2561.method_43471("escadona_utils.menu.play.reset_help"));
		}

		// The same button height and footer offset are used by renderRunningMatch, renderSettings
		// and method_25402.
		int buttonHeight = this.compactLayout ? 20 : 22;
		int buttonY = this.footerY - (this.compactLayout ? 27 : 29);
		// The enabled flag mirrors the click conditions in method_25402: start in state 0, reset in
		// any other state shown here.
		boolean start = this.matchState == 0;
		boolean enabled = this.canConfigure && (!start || this.startBlockReason == 0);
		// drawActionButton chooses its dark-red fill only when the accent is exactly RED, so the
		// start button gets the gold fill.
		drawActionButton(graphics, mouseX, mouseY, this.contentX, buttonY, this.contentWidth, buttonHeight, class_2561.method_43471(start ? "escadona_utils.menu.play.start" : "escadona_utils.menu.play.reset"), start ? LUCKY : RED, enabled);
	}

	/**
	 * Replaces the mode-and-settings grid with an arrivals count (ranking size over finalists), a
	 * ranking list, and end and reset actions.
	 */
	private void renderRunningMatch(class_332 graphics, int mouseX, int mouseY) {
		drawThemeLine(graphics);
		int y = this.contentTop + 36;
		int gap = 7;
		int cardWidth = (this.contentWidth - gap) / 2;
		drawCompactMetric(graphics, this.contentX, y, cardWidth, class_2561.method_43471("escadona_utils.menu.metric.mode"), class_2561.method_43471(modeKey(this.teamCount)), LUCKY);
		drawCompactMetric(graphics, this.contentX + cardWidth + gap, y, this.contentWidth - cardWidth - gap, class_2561.method_43471("escadona_utils.menu.metric.arrivals"), class_2561.method_43469("escadona_utils.menu.metric.fraction", this.ranking.size(), this.finalists), LUCKY_BRIGHT);

		graphics.method_51439(this.field_22793, class_2561.method_43471("escadona_utils.menu.play.ranking_title"), this.contentX, y + 43, LUCKY_BRIGHT, false);
		graphics.method_25294(this.contentX, y + 56, this.contentX + this.contentWidth, y + 57, DIVIDER);

		int rowY = y + 63;
		if (this.ranking.isEmpty()) {
			graphics.method_51439(this.field_22793, class_2561.method_43471("escadona_utils.menu.play.ranking_empty"), this.contentX + 4, rowY + 2, MUTED, false);
		} else {
			// At most the first four entries are drawn, 17 pixels apart in list order; the list is
			// not sorted here, and even rows get a striped background.
			for (int i = 0; i < Math.min(4, this.ranking.size()); i++) {
				RankingEntry entry = this.ranking.get(i);
				int lineY = rowY + i * 17;
				int placeColor = rankColor(entry.place());
				if (i % 2 == 0) {
					graphics.method_25294(this.contentX, lineY, this.contentX + this.contentWidth, lineY + 14, 0x641E2125);
				}
				graphics.method_25294(this.contentX, lineY, this.contentX + 2, lineY + 14, placeColor);
				graphics.method_51439(this.field_22793, class_2561.method_43469("escadona_utils.menu.play.place", entry.place()), this.contentX + 7, lineY + 3, placeColor, false);

				int playerX = this.contentX + 39;
				int rightPadding = 5;
				int playerMaxWidth = this.contentWidth - 44;
				// When a team is shown, it is right-aligned within at most max(42, contentWidth /
				// 3) and the player name takes what is left. With contentWidth 298 and a team 60
				// wide, teamX is contentX + 233 and the player gets 233 - 39 - 8 = 186.
				if (entry.teamName() != null && !entry.teamName().isBlank()) {
					class_2561 rawTeam = entry.teamNameKey() != null && !entry.teamNameKey().isBlank()
						? class_2561.method_43471(entry.teamNameKey())
						: class_2561.method_43470(entry.teamName());
					class_2561 team = fitted(rawTeam, Math.max(42, this.contentWidth / 3));
					int teamX = this.contentX + this.contentWidth - this.field_22793.method_27525(team) - rightPadding;
					playerMaxWidth = Math.max(42, teamX - playerX - 8);
					graphics.method_51439(this.field_22793, team, teamX, lineY + 3, 0xFF000000 | (entry.teamColor() & 0x00FFFFFF), false);
				}
				drawFittedString(graphics, class_2561.method_43470(entry.playerName()), playerX, lineY + 3, playerMaxWidth, TEXT);
			}
		}

		int buttonHeight = this.compactLayout ? 20 : 22;
		int buttonY = this.footerY - (this.compactLayout ? 27 : 29);
		// State 2 splits the row into end and reset buttons, 6 apart; with contentWidth 298 (not
		// compact) the end button is 298 - 72 - 6 = 220 wide. State 3 gets a single full-width
		// reset button.
		if (this.matchState == 2) {
			int resetWidth = this.compactLayout ? 64 : 72;
			int endWidth = this.contentWidth - resetWidth - 6;
			drawActionButton(graphics, mouseX, mouseY, this.contentX, buttonY, endWidth, buttonHeight, class_2561.method_43471("escadona_utils.menu.play.end"), LUCKY, this.canConfigure);
			drawActionButton(graphics, mouseX, mouseY, this.contentX + endWidth + 6, buttonY, resetWidth, buttonHeight, class_2561.method_43471("escadona_utils.menu.play.reset_short"), RED, this.canConfigure);
		} else {
			drawActionButton(graphics, mouseX, mouseY, this.contentX, buttonY, this.contentWidth, buttonHeight, class_2561.method_43471("escadona_utils.menu.play.reset"), RED, this.canConfigure);
		}
	}

	private void renderSettings(class_332 graphics, int mouseX, int mouseY) {
		drawSectionHeading(graphics, class_2561.method_43471("escadona_utils.menu.settings.heading"));
		// Arrows and apply are live only for a host in the lobby state; method_25402 checks the
		// same condition before it tests any setting control.
		boolean editable = this.canConfigure && this.matchState == 0;

		// Block positions are repeated in method_25402 as blockStart and spacing, so the two must
		// move together.
		int blockSpacing = this.compactLayout ? 56 : 66;
		int blockY = this.contentTop + (this.compactLayout ? 23 : 27);
		drawSettingBlock(graphics, mouseX, mouseY, blockY, class_2561.method_43471("escadona_utils.menu.settings.mode"), class_2561.method_43471(modeKey(this.teamCount)), class_2561.method_43469("escadona_utils.menu.settings.mode_help", this.teamCount), true, editable, this.compactLayout);

		blockY += blockSpacing;
		drawSettingBlock(graphics, mouseX, mouseY, blockY, class_2561.method_43471("escadona_utils.menu.settings.finalists"), class_2561.method_43470(Integer.toString(this.finalists)), class_2561.method_43469("escadona_utils.menu.settings.finalists_help", this.finalists), false, editable, this.compactLayout);

		// Only one status line is shown, and read-only takes precedence over the locked-match
		// message.
		if (!this.canConfigure) {
			drawInlineStatus(graphics, blockY + (this.compactLayout ? 44 : 52), MUTED, class_2561.method_43471("escadona_utils.menu.settings.read_only"));
		} else if (this.matchState != 0) {
			drawInlineStatus(graphics, blockY + (this.compactLayout ? 44 : 52), ORANGE, class_2561.method_43471("escadona_utils.menu.settings.locked"));
		}

		int buttonHeight = this.compactLayout ? 20 : 22;
		drawActionButton(graphics, mouseX, mouseY, this.contentX, this.footerY - (this.compactLayout ? 27 : 29), this.contentWidth, buttonHeight, class_2561.method_43471("escadona_utils.menu.settings.apply"), LUCKY, editable);
	}

	/**
	 * Each control row has a side button on each end, both `side` wide and 22 high, with the value
	 * box between them and a 5-pixel gap on each side. Example: contentWidth 298 with side 24
	 * gives a value box 298 - 48 - 10 = 240 wide. The help line sits below the row.
	 */
	private void drawSettingBlock(class_332 graphics, int mouseX, int mouseY, int y, class_2561 label, class_2561 value, class_2561 help, boolean mode, boolean enabled, boolean compact) {
		graphics.method_51439(this.field_22793, label, this.contentX, y, TEXT, false);
		drawFittedString(graphics, help, this.contentX, y + (compact ? 39 : 43), this.contentWidth, MUTED);
		int controlY = y + (compact ? 13 : 15);
		int side = compact ? 22 : 24;
		int valueX = this.contentX + side + 5;
		int valueWidth = this.contentWidth - (side * 2) - 10;
		class_2561 left = class_2561.method_43471(mode ? "escadona_utils.menu.settings.previous" : "escadona_utils.menu.settings.decrease");
		class_2561 right = class_2561.method_43471(mode ? "escadona_utils.menu.settings.next" : "escadona_utils.menu.settings.increase");
		drawTinyButton(graphics, mouseX, mouseY, this.contentX, controlY, side, 22, left, enabled);
		drawTinyButton(graphics, mouseX, mouseY, this.contentX + this.contentWidth - side, controlY, side, 22, right, enabled);
		graphics.method_25294(valueX, controlY, valueX + valueWidth, controlY + 22, 0xB0101215);
		graphics.method_25294(valueX, controlY, valueX + 2, controlY + 22, LUCKY_DARK);
		graphics.method_27534(this.field_22793, value, valueX + (valueWidth / 2), controlY + 7, enabled ? LUCKY_BRIGHT : MUTED);
	}

	/**
	 * Card height is the usable height divided by 5, clamped to 21..24 when compact and 21..27
	 * otherwise. Not compact: firstY is panelTop + 69 and bottomY is panelTop + 221, so available
	 * is 221 - 69 - 16 = 136 and cards are 27 high, ending at panelTop + 220.
	 */
	private void renderHowToPlay(class_332 graphics) {
		drawSectionHeading(graphics, class_2561.method_43471("escadona_utils.menu.how.heading"));
		int firstY = this.contentTop + (this.compactLayout ? 21 : 22);
		int bottomY = this.footerY - 6;
		int gap = this.compactLayout ? 3 : 4;
		int available = Math.max(110, bottomY - firstY - gap * 4);
		int cardHeight = Math.max(21, Math.min(this.compactLayout ? 24 : 27, available / 5));
		// Steps are numbered 1 to 5, and each number is used to build the step's title and
		// description keys.
		for (int i = 1; i <= 5; i++) {
			int rowY = firstY + (i - 1) * (cardHeight + gap);
			drawHowStep(graphics, rowY, cardHeight, i);
		}
	}

	/**
	 * The number badge is rowHeight - 6 clamped to 16..20 and centered vertically; a 27-pixel row
	 * gives a 20-pixel badge at rowY + 3. The title and description are centered as a two-line
	 * pair, at least 2 pixels below the top.
	 */
	private void drawHowStep(class_332 graphics, int rowY, int rowHeight, int step) {
		graphics.method_25294(this.contentX, rowY, this.contentX + this.contentWidth, rowY + rowHeight, CARD_BORDER);
		graphics.method_25294(this.contentX + 1, rowY + 1, this.contentX + this.contentWidth - 1, rowY + rowHeight - 1, CARD_BG);
		graphics.method_25294(this.contentX + 1, rowY + 1, this.contentX + 4, rowY + rowHeight - 1, LUCKY_DARK);
		int numberSize = Math.max(16, Math.min(20, rowHeight - 6));
		int numberX = this.contentX + 8;
		int numberY = rowY + ((rowHeight - numberSize) / 2);
		graphics.method_25294(numberX, numberY, numberX + numberSize, numberY + numberSize, 0xFF49380E);
		graphics.method_25294(numberX + 2, numberY + 2, numberX + numberSize - 2, numberY + numberSize - 2, LUCKY_DARK);
		graphics.method_27534(this.field_22793, class_2561.method_43470(Integer.toString(step)), numberX + (numberSize / 2), numberY + ((numberSize - this.field_22793.field_2000) / 2) + 1, LUCKY_BRIGHT);
		int textX = numberX + numberSize + 9;
		// The text width never drops below 40 pixels, even when that runs past the card on a very
		// narrow panel.
		int textWidth = Math.max(40, this.contentX + this.contentWidth - 8 - textX);
		int twoLineHeight = this.field_22793.field_2000 * 2 + 2;
		int textTop = rowY + Math.max(2, (rowHeight - twoLineHeight) / 2);
		drawFittedString(graphics, class_2561.method_43471("escadona_utils.menu.how.step." + step + ".title"), textX, textTop, textWidth, LUCKY_BRIGHT);
		drawFittedString(graphics, class_2561.method_43471("escadona_utils.menu.how.step." + step + ".desc"), textX, textTop + this.field_22793.field_2000 + 2, textWidth, MUTED);
	}

	/**
	 * The creator block uses fixed offsets from contentTop. The card positions come from
	 * infoCardHeight and infoFirstCardY so that the click targets in method_25402 match what is
	 * drawn.
	 */
	private void renderInfo(class_332 graphics, int mouseX, int mouseY) {
		drawSectionHeading(graphics, class_2561.method_43471("escadona_utils.menu.info.heading"));

		int creatorLabelY = this.contentTop + (this.compactLayout ? 23 : 25);
		int creatorNameY = this.contentTop + (this.compactLayout ? 34 : 37);
		int dividerY = this.contentTop + (this.compactLayout ? 47 : 51);
		int channelsLabelY = this.contentTop + (this.compactLayout ? 54 : 59);

		graphics.method_51439(this.field_22793, class_2561.method_43471("escadona_utils.menu.info.creator_label"), this.contentX, creatorLabelY, MUTED, false);
		drawFittedString(graphics, class_2561.method_43470(this.creatorName), this.contentX, creatorNameY, this.contentWidth, TEXT);
		graphics.method_25294(this.contentX, dividerY, this.contentX + this.contentWidth, dividerY + 1, DIVIDER);
		graphics.method_51439(this.field_22793, class_2561.method_43471("escadona_utils.menu.info.channels_label"), this.contentX, channelsLabelY, LUCKY_BRIGHT, false);

		int cardHeight = infoCardHeight();
		int firstY = infoFirstCardY();
		drawChannelCard(
			graphics,
			mouseX,
			mouseY,
			this.contentX,
			firstY,
			this.contentWidth,
			cardHeight,
			this.tutorialChannelName,
			class_2561.method_43471("escadona_utils.menu.info.tutorial_desc")
		);

		// The 3- or 5-pixel gap is repeated when method_25402 computes secondY.
		int secondY = firstY + cardHeight + (this.compactLayout ? 3 : 5);
		drawChannelCard(
			graphics,
			mouseX,
			mouseY,
			this.contentX,
			secondY,
			this.contentWidth,
			cardHeight,
			this.liveChannelName,
			class_2561.method_43471("escadona_utils.menu.info.live_desc")
		);
	}

	/**
	 * Shared by renderInfo and method_25402 so that drawn cards and clickable cards stay aligned.
	 */
	private int infoCardHeight() {
		return this.compactLayout ? 20 : 28;
	}

	private int infoFirstCardY() {
		return this.contentTop + (this.compactLayout ? 66 : 72);
	}

	/**
	 * Hovering uses the same rectangle that method_25402 treats as clickable, and it switches the
	 * border, fill and accent bar to brighter colors. The compact layout shows only the channel
	 * name; the full layout adds a second line that swaps the description for the click prompt
	 * while hovered.
	 */
	private void drawChannelCard(
		class_332 graphics,
		int mouseX,
		int mouseY,
		int x,
		int y,
		int width,
		int height,
		String channelName,
		class_2561 description
	) {
		boolean hovered = inside(mouseX, mouseY, x, y, width, height);
		int border = hovered ? LUCKY : CARD_BORDER;
		graphics.method_25294(x, y, x + width, y + height, border);
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, hovered ? CARD_BG_HOVER : CARD_BG);
		graphics.method_25294(x + 1, y + 1, x + 4, y + height - 1, hovered ? LUCKY_BRIGHT : LUCKY_DARK);
		if (this.compactLayout) {
			drawFittedString(graphics, class_2561.method_43470(channelName), x + 8, y + 6, width - 16, hovered ? LUCKY_BRIGHT : TEXT);
		} else {
			drawFittedString(graphics, class_2561.method_43470(channelName), x + 9, y + 4, width - 18, hovered ? LUCKY_BRIGHT : TEXT);
			class_2561 bottom = hovered ? class_2561.method_43471("escadona_utils.menu.info.click_to_open") : description;
			drawFittedString(graphics, bottom, x + 9, y + 15, width - 18, hovered ? LUCKY : MUTED);
		}
	}

	/**
	 * Draws the label on the left and the value right-aligned, clipped to at least 36 pixels, over
	 * a faint underline 14 pixels below y.
	 */
	private void drawInfoLine(class_332 graphics, int y, class_2561 label, class_2561 value) {
		graphics.method_25294(this.contentX, y + 14, this.contentX + this.contentWidth, y + 15, 0x802A2C2E);
		graphics.method_51439(this.field_22793, label, this.contentX, y + 2, MUTED, false);
		int labelWidth = this.field_22793.method_27525(label);
		int maxValueWidth = Math.max(36, this.contentWidth - labelWidth - 16);
		class_2561 fitted = fitted(value, maxValueWidth);
		graphics.method_51439(this.field_22793, fitted, this.contentX + this.contentWidth - this.field_22793.method_27525(fitted), y + 2, TEXT, false);
	}

	/**
	 * The heading is clipped to the content width. Its accent underline runs for the title width
	 * up to 52 pixels, and a thinner divider continues 4 pixels later to the right edge.
	 */
	private void drawSectionHeading(class_332 graphics, class_2561 title) {
		class_2561 fittedTitle = fitted(title, this.contentWidth);
		graphics.method_51439(this.field_22793, fittedTitle, this.contentX, this.contentTop, TEXT, false);
		int markWidth = Math.min(52, this.field_22793.method_27525(fittedTitle));
		graphics.method_25294(this.contentX, this.contentTop + 14, this.contentX + markWidth, this.contentTop + 16, LUCKY);
		graphics.method_25294(this.contentX + markWidth + 4, this.contentTop + 14, this.contentX + this.contentWidth, this.contentTop + 15, DIVIDER);
	}

	/**
	 * The theme name is drawn in the theme's own opaque color right after the label, with at least
	 * 40 pixels allowed even if that overflows.
	 */
	private void drawThemeLine(class_332 graphics) {
		class_2561 label = class_2561.method_43471("escadona_utils.menu.metric.theme");
		class_2561 value = class_2561.method_43471(this.activeThemeNameKey);
		graphics.method_51439(this.field_22793, label, this.contentX, this.contentTop + 20, MUTED, false);
		int valueX = this.contentX + this.field_22793.method_27525(label) + 5;
		drawFittedString(graphics, value, valueX, this.contentTop + 20, Math.max(40, this.contentWidth - (valueX - this.contentX)), this.activeThemeColor);
	}

	/**
	 * A 28-pixel card with a top accent strip. The label and value are clipped to width - 20 so
	 * they stay clear of the small square drawn near the top-right corner.
	 */
	private void drawCompactMetric(class_332 graphics, int x, int y, int width, class_2561 label, class_2561 value, int accent) {
		graphics.method_25294(x, y, x + width, y + 28, CARD_BORDER);
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + 27, CARD_BG);
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + 3, LUCKY_DARK);
		drawFittedString(graphics, label, x + 7, y + 5, width - 20, MUTED);
		drawFittedString(graphics, value, x + 7, y + 16, width - 20, accent);
		graphics.method_25294(x + width - 7, y + 5, x + width - 4, y + 8, LUCKY);
	}

	/**
	 * The text is wrapped to the content width minus 12 (at least 40), and only the first two
	 * lines are drawn, 10 pixels apart. The accent bar is 18 high for one line and 27 for two.
	 */
	private void drawInlineStatus(class_332 graphics, int y, int accent, class_2561 text) {
		int maxTextWidth = Math.max(40, this.contentWidth - 12);
		List<class_5481> lines = this.field_22793.method_1728(text, maxTextWidth);
		int lineCount = Math.min(2, Math.max(1, lines.size()));
		int blockHeight = lineCount == 1 ? 18 : 27;
		graphics.method_25294(this.contentX, y, this.contentX + 3, y + blockHeight, accent);
		for (int i = 0; i < lineCount; i++) {
			graphics.method_51430(this.field_22793, lines.get(i), this.contentX + 8, y + 4 + (i * 10), accent, false);
		}
	}

	/**
	 * A disabled button ignores hover and uses grey colors. Enabled buttons brighten their border
	 * on hover and get a red or gold fill depending on whether the accent is RED. A strip darkened
	 * by 22 forms the bottom edge, and the label is centered at y + (height - 8) / 2, which is y +
	 * 7 for a 22-pixel button.
	 */
	private void drawActionButton(class_332 graphics, int mouseX, int mouseY, int x, int y, int width, int height, class_2561 label, int accent, boolean enabled) {
		boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
		int border = enabled ? (hovered ? brighten(accent) : accent) : 0xFF454545;
		int fill = enabled ? (accent == RED ? (hovered ? 0xFF7A2D2D : RED_DARK) : (hovered ? 0xFF5D4916 : 0xFF44340E)) : 0xFF222427;
		graphics.method_25294(x, y, x + width, y + height, border);
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF111317);
		graphics.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, fill);
		graphics.method_25294(x + 2, y + height - 3, x + width - 2, y + height - 2, darken(fill, 22));
		drawCenteredFittedString(graphics, label, x + (width / 2), y + ((height - 8) / 2), width - 12, enabled ? TEXT : 0xFF777777);
	}

	/**
	 * Same hover rule as drawActionButton, with a narrower 8-pixel label margin for the small
	 * arrow buttons.
	 */
	private void drawTinyButton(class_332 graphics, int mouseX, int mouseY, int x, int y, int width, int height, class_2561 label, boolean enabled) {
		boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
		int border = enabled ? (hovered ? LUCKY_BRIGHT : LUCKY_DARK) : 0xFF3A3A3A;
		graphics.method_25294(x, y, x + width, y + height, border);
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, enabled ? 0xFF2A2415 : 0xFF242424);
		drawCenteredFittedString(graphics, label, x + (width / 2), y + ((height - 8) / 2), width - 8, enabled ? LUCKY_BRIGHT : MUTED);
	}

	private void drawFittedString(class_332 graphics, class_2561 text, int x, int y, int maxWidth, int color) {
		class_2561 fitted = fitted(text, maxWidth);
		graphics.method_51439(this.field_22793, fitted, x, y, color, false);
	}

	private void drawCenteredFittedString(class_332 graphics, class_2561 text, int centerX, int y, int maxWidth, int color) {
		class_2561 fitted = fitted(text, maxWidth);
		graphics.method_51439(this.field_22793, fitted, centerX - (this.field_22793.method_27525(fitted) / 2), y, color, false);
	}

	// Shortens text with a trailing "..." when it is wider than maxWidth.
	private class_2561 fitted(class_2561 text, int maxWidth) {
		// A non-positive maxWidth returns the text unchanged. Otherwise the space left after the
		// suffix is used to cut the plain string, so the result loses any styling or translation
		// of the original; for example, a 50-pixel limit with a suffix measuring 9 leaves 41 for
		// the text.
		if (maxWidth <= 0 || this.field_22793.method_27525(text) <= maxWidth) {
			return text;
		}
		String suffix = "...";
		int usable = Math.max(0, maxWidth - this.field_22793.method_1727(suffix));
		String shortened = this.field_22793.method_27523(text.getString(), usable);
		return class_2561.method_43470(shortened + suffix);
	}

	/**
	 * Each color channel loses `amount`, floored at 0, and the result is made opaque. Example:
	 * 0xFF44340E darkened by 22 becomes 0xFF2E1E00.
	 */
	private static int darken(int color, int amount) {
		int r = Math.max(0, ((color >> 16) & 0xFF) - amount);
		int g = Math.max(0, ((color >> 8) & 0xFF) - amount);
		int b = Math.max(0, (color & 0xFF) - amount);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * Only button 0 is handled here; the rest go to super. Checks run in order — sidebar tabs,
	 * close, then the current tab's controls — and the first hit returns true.
	 */
	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		if (button != 0) {
			return super.method_25402(mouseX, mouseY, button);
		}

		int sx = this.panelLeft + 9;
		int sy = this.panelTop + 49;
		int sw = this.sidebarWidth - 14;
		// Tab rows are found through the ordinal, so this loop depends on the enum order that
		// drawSidebar's fixed offsets assume.
		for (Tab candidate : Tab.values()) {
			int y = sy + candidate.ordinal() * 27;
			if (inside(mouseX, mouseY, sx, y, sw, 21)) {
				switchTab(candidate);
				return true;
			}
		}

		class_2561 close = class_2561.method_43471("escadona_utils.menu.close");
		int closeWidth = this.field_22793.method_27525(close) + 14;
		int closeX = this.panelLeft + this.panelWidth - closeWidth - 9;
		if (inside(mouseX, mouseY, closeX, this.footerY + 4, closeWidth, 17)) {
			this.method_25419();
			return true;
		}

		if (this.tab == Tab.PLAY) {
			int buttonHeight = this.compactLayout ? 20 : 22;
			int buttonY = this.footerY - (this.compactLayout ? 27 : 29);
			// A matchState of 1 falls into the last branch and is clickable as reset, as renderPlay
			// draws it next to the reset_help status. Only states 2 and 3 show the running-match
			// layout.
			if (this.matchState == 0) {
				// Start is accepted only under the same condition that draws the button enabled,
				// so clicks on a greyed-out button fall through.
				if (this.canConfigure && this.startBlockReason == 0 && inside(mouseX, mouseY, this.contentX, buttonY, this.contentWidth, buttonHeight)) {
					openConfirmation("start");
					return true;
				}
			} else if (this.matchState == 2) {
				int resetWidth = this.compactLayout ? 64 : 72;
				int endWidth = this.contentWidth - resetWidth - 6;
				if (this.canConfigure && inside(mouseX, mouseY, this.contentX, buttonY, endWidth, buttonHeight)) {
					openConfirmation("end");
					return true;
				}
				if (this.canConfigure && inside(mouseX, mouseY, this.contentX + endWidth + 6, buttonY, resetWidth, buttonHeight)) {
					openConfirmation("reset");
					return true;
				}
			} else if (this.canConfigure && inside(mouseX, mouseY, this.contentX, buttonY, this.contentWidth, buttonHeight)) {
				openConfirmation("reset");
				return true;
			}
		}

		// Card rectangles come from the same helpers renderInfo uses; each link still goes through
		// openExternalLink's confirmation before anything opens.
		if (this.tab == Tab.INFO) {
			int cardHeight = infoCardHeight();
			int firstY = infoFirstCardY();
			int secondY = firstY + cardHeight + (this.compactLayout ? 3 : 5);
			if (inside(mouseX, mouseY, this.contentX, firstY, this.contentWidth, cardHeight)) {
				openExternalLink(this.tutorialChannelUrl);
				return true;
			}
			if (inside(mouseX, mouseY, this.contentX, secondY, this.contentWidth, cardHeight)) {
				openExternalLink(this.liveChannelUrl);
				return true;
			}
		}

		// The arrows only change this screen's fields, which the next frame draws. Nothing is sent
		// until the apply button passes the current pair to EscadonaUtilsClient.sendSettings.
		if (this.tab == Tab.SETTINGS && this.canConfigure && this.matchState == 0) {
			int blockStart = this.contentTop + (this.compactLayout ? 23 : 27);
			int spacing = this.compactLayout ? 56 : 66;
			int modeY = blockStart + (this.compactLayout ? 13 : 15);
			int finalY = blockStart + spacing + (this.compactLayout ? 13 : 15);
			int side = this.compactLayout ? 22 : 24;
			// Arrow buttons wrap around at the ends of their ranges
			if (inside(mouseX, mouseY, this.contentX, modeY, side, 22)) {
				// Example of the wrap: stepping down from 2 teams gives 5, and stepping up from 5
				// finalists gives 1.
				this.teamCount = this.teamCount <= 2 ? 5 : this.teamCount - 1;
				return true;
			}
			if (inside(mouseX, mouseY, this.contentX + this.contentWidth - side, modeY, side, 22)) {
				this.teamCount = this.teamCount >= 5 ? 2 : this.teamCount + 1;
				return true;
			}
			if (inside(mouseX, mouseY, this.contentX, finalY, side, 22)) {
				this.finalists = this.finalists <= 1 ? 5 : this.finalists - 1;
				return true;
			}
			if (inside(mouseX, mouseY, this.contentX + this.contentWidth - side, finalY, side, 22)) {
				this.finalists = this.finalists >= 5 ? 1 : this.finalists + 1;
				return true;
			}
			int buttonHeight = this.compactLayout ? 20 : 22;
			if (inside(mouseX, mouseY, this.contentX, this.footerY - (this.compactLayout ? 27 : 29), this.contentWidth, buttonHeight)) {
				EscadonaUtilsClient.sendSettings(this.teamCount, this.finalists);
				return true;
			}
		}

		return super.method_25402(mouseX, mouseY, button);
	}

	/**
	 * Replaces this screen with a new one for the target tab. The fixed snapshot and the current
	 * teamCount and finalists are carried over, so unapplied edits survive the switch, and the new
	 * screen computes its layout again. It does nothing for the current tab or when field_22787 is
	 * null.
	 */
	private void switchTab(Tab target) {
		if (target == this.tab || this.field_22787 == null) {
			return;
		}
		this.field_22787.method_1507(new EscadonaPanelScreen(
			this.teamCount,
			this.finalists,
			this.activeThemeId,
			this.activeThemeNameKey,
			this.activeThemeColor,
			this.creatorName,
			this.tutorialChannelName,
			this.tutorialChannelUrl,
			this.liveChannelName,
			this.liveChannelUrl,
			this.canConfigure,
			this.matchState,
			this.onlinePlayers,
			this.assignedPlayers,
			this.activeTeams,
			this.startBlockReason,
			this.ranking,
			target
		));
	}

	/**
	 * Passes this screen, the action name and the current teamCount and finalists to
	 * EscadonaConfirmScreen; nothing happens while field_22787 is null.
	 */
	private void openConfirmation(String action) {
		if (this.field_22787 != null) {
			this.field_22787.method_1507(new EscadonaConfirmScreen(this, action, this.teamCount, this.finalists));
		}
	}

	/**
	 * A blank or null URL is ignored. The callback opens the URL only when confirmed, and in both
	 * cases shows this same screen instance again, so its edited values are kept.
	 */
	private void openExternalLink(String url) {
		if (this.field_22787 == null || url == null || url.isBlank()) {
			return;
		}
		this.field_22787.method_1507(new class_407(confirmed -> {
			if (confirmed) {
				class_156.method_668().method_670(url);
			}
			if (this.field_22787 != null) {
				this.field_22787.method_1507(this);
			}
		}, url, false));
	}

	/**
	 * Trimming happens before the length check. "  abc  " becomes "abc", and a 70-character name
	 * keeps its first 64 characters.
	 */
	private static String safeText(String value, String fallback, int maxLength) {
		String clean = value == null || value.isBlank() ? fallback : value.trim();
		return clean.length() > maxLength ? clean.substring(0, maxLength) : clean;
	}

	/**
	 * The prefix check is case-sensitive, so an upper-case scheme falls back too.
	 */
	private static String safeUrl(String value, String fallback) {
		if (value == null || value.isBlank()) {
			return fallback;
		}
		String clean = value.trim();
		return (clean.startsWith("https://") || clean.startsWith("http://")) ? clean : fallback;
	}

	@Override
	public boolean method_25421() {
		return false;
	}

	/**
	 * The rectangle is half-open: with x 10 and width 5, mouse positions from 10 up to but not
	 * including 15 count as inside.
	 */
	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/**
	 * Adds 24 to each channel, capped at 255, and makes the result opaque; LUCKY becomes
	 * 0xFFFFCB18.
	 */
	private static int brighten(int color) {
		int r = Math.min(255, ((color >> 16) & 0xFF) + 24);
		int g = Math.min(255, ((color >> 8) & 0xFF) + 24);
		int b = Math.min(255, (color & 0xFF) + 24);
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	/**
	 * Clamped again so that any caller's value maps to one of the four mode keys.
	 */
	private static String modeKey(int teamCount) {
		return "escadona_utils.menu.mode." + clamp(teamCount, 2, 5);
	}

	/**
	 * Any value other than 1, 2 or 3 gets the lobby label, including states above 3.
	 */
	private static String stateKey(int state) {
		return switch (state) {
			case 1 -> "escadona_utils.menu.state.preparing";
			case 2 -> "escadona_utils.menu.state.playing";
			case 3 -> "escadona_utils.menu.state.finishing";
			default -> "escadona_utils.menu.state.lobby";
		};
	}

	private static int stateColor(int state) {
		return switch (state) {
			case 1 -> ORANGE;
			case 2 -> GREEN;
			case 3 -> GOLD;
			default -> LUCKY;
		};
	}

	/**
	 * Places 1 to 3 get their own colors; every other place shares one color.
	 */
	private static int rankColor(int place) {
		return switch (place) {
			case 1 -> 0xFFFFD45A;
			case 2 -> 0xFFD4D6D9;
			case 3 -> 0xFFE59A52;
			default -> 0xFFE8E8E8;
		};
	}

	/**
	 * Expects min not to exceed max; clamp(7, 2, 5) returns 5.
	 */
	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
