/*
 * Initializes the server-side mod. It registers items, loads the shared ConfigManager, installs
 * any missing bundled schematics and registers network receivers and commands. It then hooks world
 * defaults on server start, per-tick updates for choices and matches, and player joins into
 * MatchManager.
 */
package br.com.melmevik.escadona.utils;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EscadonaUtils implements ModInitializer {
	public static final String MOD_ID = "escadona_utils";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	public static final ConfigManager CONFIG = new ConfigManager();
	/**
	 * SCHEMATICS is built with CONFIG when the class loads, before onInitialize calls CONFIG.load,
	 * so it holds the manager itself rather than any values read from it.
	 */
	public static final SchematicService SCHEMATICS =new SchematicService(CONFIG);

	@Override
	public void onInitialize() {
		EscadonaItems.register();
		CONFIG.load();
		// Runs after CONFIG.load so it sees the loaded configuration.
		BundledSchematicManager.installMissing(CONFIG);
		EscadonaNetwork.registerServerReceivers();

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
				EscadonaCommands.register(dispatcher));

		ServerLifecycleEvents.SERVER_STARTED.register(WorldSetupManager::applyDefaults);
		// At the end of every server tick, ChoiceManager is updated before MatchManager.
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			ChoiceManager.tick(server);
			MatchManager.tick(server);
		});
		// The join callback does not call MatchManager directly; server.execute queues handleJoin
		// as a task on the server, receiving handler.field_14140 as it stands.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
				server.execute(() -> MatchManager.handleJoin(handler.field_14140)));

		LOGGER.info("Escadona Utils 1.0 iniciado.");
	}
}
