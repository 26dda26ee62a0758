package com.github.lantevia.enhancedstorage.gui;

import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import eu.midnightdust.lib.config.MidnightConfig;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

/**
 * The overlay's action wiring: card clicks, command sending through {@link #sendCommand},
 * opening the settings screen, toggling edit mode and the rebuild hook.
 */
public record OverlayActions(
		Consumer<StorageKey> onCardClick,
		Consumer<String> sendCommand,
		Runnable openSettings,
		Runnable toggleEditMode,
		Runnable rebuild
) {
	public static OverlayActions create(
			Screen parent,
			StorageOverlayState state,
			Consumer<StorageKey> onCardClick,
			Runnable toggleEditMode,
			Runnable rebuild
	) {
		return new OverlayActions(
				onCardClick,
				command -> sendCommand(state, command),
				() -> Minecraft.getInstance().gui.setScreen(
						MidnightConfig.getScreen(parent, "enhanced_storage")),
				toggleEditMode,
				rebuild);
	}

	/** Marks the state as navigating, then sends the command as the local player. */
	public static void sendCommand(StorageOverlayState state, String command) {
		LocalPlayer player = Minecraft.getInstance().player;
		// With no local player, nothing is sent and navigation is not begun.
		if (player == null) return;
		// Navigation is marked before the command goes out, so the state already reflects it when
		// the server replies.
		state.beginNavigation();
		player.connection.sendCommand(command);
	}
}
