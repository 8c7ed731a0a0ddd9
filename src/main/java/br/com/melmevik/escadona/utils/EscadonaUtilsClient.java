/*
 * Client-side entry point that registers bow model predicates and two receivers that turn server
 * packets into the panel and choice screens. It also provides static senders that the screens use
 * to send settings, panel actions and a confirmed choice back to the server. Each receiver reads
 * its packet fields in a fixed order, so the sending side must write them in exactly that order.
 * All reads happen in the receiver callback, and only the resulting plain values are captured into
 * the task that builds the screen. That way the buffer is not touched after the callback returns.
 */
package br.com.melmevik.escadona.utils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_5272;

public final class EscadonaUtilsClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		registerNativeItemProperties();
		ClientPlayNetworking.registerGlobalReceiver(EscadonaNetwork.OPEN_PANEL, (client, handler, buf, responseSender) -> {
			// The order and the limit numbers of these reads form the packet layout: adding,
			// removing or reordering a field shifts every field after it.
			int teamCount = buf.method_10816();
			int finalists = buf.method_10816();
			String activeThemeId = buf.method_10800(64);
			String activeThemeNameKey = buf.method_10800(128);
			int activeThemeColor = buf.readInt();
			String creatorName = buf.method_10800(64);
			String tutorialChannelName = buf.method_10800(64);
			String tutorialChannelUrl = buf.method_10800(512);
			String liveChannelName = buf.method_10800(64);
			String liveChannelUrl = buf.method_10800(512);
			boolean canConfigure = buf.readBoolean();
			int matchState = buf.method_10816();
			int onlinePlayers = buf.method_10816();
			int assignedPlayers = buf.method_10816();
			int activeTeams = buf.method_10816();
			int startBlockReason = buf.method_10816();
			// The entry count comes first, and each entry is then read as one int, three strings
			// and one int in constructor order; a count of 0 yields an empty ranking list.
			int rankingSize = buf.method_10816();
			List<EscadonaPanelScreen.RankingEntry> ranking = new ArrayList<>();
			for (int i = 0; i < rankingSize; i++) {
				ranking.add(new EscadonaPanelScreen.RankingEntry(buf.method_10816(), buf.method_10800(32),
						buf.method_10800(32), buf.method_10800(128), buf.readInt()));
			}
			// The screen is built inside client.execute so it is created as a task on the client,
			// always opening on the PLAY tab.
			client.execute(() -> client.method_1507(new EscadonaPanelScreen(teamCount, finalists, activeThemeId,
					activeThemeNameKey, activeThemeColor, creatorName, tutorialChannelName, tutorialChannelUrl,
					liveChannelName, liveChannelUrl, canConfigure, matchState, onlinePlayers, assignedPlayers,
					activeTeams, startBlockReason, ranking, EscadonaPanelScreen.Tab.PLAY)));
		});
		ClientPlayNetworking.registerGlobalReceiver(EscadonaNetwork.OPEN_CHOICE, (client, handler, buf, responseSender) -> {
			String choiceId = buf.method_10800(64);
			String nameKey = buf.method_10800(128);
			String descriptionKey = buf.method_10800(128);
			String kitKey = buf.method_10800(128);
			int color = buf.readInt();
			int playersInChoice = buf.method_10816();
			String currentChoiceId = buf.method_10800(64);
			String currentNameKey = buf.method_10800(128);
			int currentChoiceColor = buf.readInt();
			int matchState = buf.method_10816();
			// Reads ten fields, each in the same order as the EscadonaChoiceScreen constructor
			// arguments.
			client.execute(() -> client.method_1507(new EscadonaChoiceScreen(choiceId, nameKey,
					descriptionKey, kitKey, color, playersInChoice, currentChoiceId, currentNameKey,
					currentChoiceColor, matchState)));
		});
	}

	// Bow model predicates: draw progress and whether the bow is currently being drawn
	private static void registerNativeItemProperties() {
		class_5272.method_27879(EscadonaItems.BOW, new class_2960("pull"), (stack, level, entity, seed) -> {
			// The comparison is by reference, so another stack of the same item yields 0.
			if (entity == null || entity.method_6030() != stack) return 0F;
			// The difference is scaled by 1/20, so a difference of 10 gives 0.5 and 20 gives 1.0;
			// larger differences go above 1.
			return (stack.method_7935() - entity.method_6014()) / 20F;
		});
		// Yields 1 only when there is an entity, method_6115 is true and the entity's method_6030
		// is this exact stack.
		class_5272.method_27879(EscadonaItems.BOW, new class_2960("pulling"), (stack, level, entity, seed) ->
				entity != null && entity.method_6115() && entity.method_6030() == stack ? 1F : 0F);
	}


	/**
	 * Writes teamCount and then finalists; the receiving side must read them in this order.
	 */
	public static void sendSettings(int teamCount, int finalists) {
		class_2540 buf = PacketByteBufs.create();
		buf.method_10804(teamCount);
		buf.method_10804(finalists);
		ClientPlayNetworking.send(EscadonaNetwork.UPDATE_SETTINGS, buf);
	}

	/**
	 * The action string is written with 32 as its limit argument, and 64 is used for the choice id
	 * below.
	 */
	public static void sendAction(String action) {
		class_2540 buf = PacketByteBufs.create();
		buf.method_10788(action, 32);
		ClientPlayNetworking.send(EscadonaNetwork.PANEL_ACTION, buf);
	}

	public static void confirmChoice(String choiceId) {
		class_2540 buf = PacketByteBufs.create();
		buf.method_10788(choiceId, 64);
		ClientPlayNetworking.send(EscadonaNetwork.CONFIRM_CHOICE, buf);
	}
}
