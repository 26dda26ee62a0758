/*
 * Chooses the GUI scale for the overlay and applies it to the window, or restores the game's own
 * scale; sync leaves the scale alone and returns false when BetterScreensCompat scales the current
 * screen.
 */
package com.github.lantevia.enhancedstorage.gui;

import com.github.lantevia.enhancedstorage.compat.BetterScreensCompat;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

public final class OverlayScale {
	private OverlayScale() {}

	public static int gameScale(Minecraft minecraft) {
		return minecraft.getWindow().calculateScale(minecraft.options.guiScale().get(), minecraft.isEnforceUnicode());
	}

	public static int resolveScale(Minecraft minecraft) {
		int configured = EnhancedStorageConfig.overlayGuiScale;
		if (configured <= 0) return gameScale(minecraft);
		int maxScale = minecraft.getWindow().calculateScale(0, minecraft.isEnforceUnicode());
		// A configured 6 on a window whose largest scale is 4 gives 4; zero or below falls back to
		// the game scale earlier.
		return Math.max(1, Math.min(configured, maxScale));
	}

	public static boolean sync(Minecraft minecraft) {
		if (BetterScreensCompat.scalesCurrentScreen()) return false;
		setGuiScale(minecraft, resolveScale(minecraft));
		return true;
	}

	public static void restoreGameScale(Minecraft minecraft) {
		setGuiScale(minecraft, gameScale(minecraft));
	}

	private static void setGuiScale(Minecraft minecraft, int scale) {
		Window window = minecraft.getWindow();
		// Repeated syncs with an unchanged scale return here without touching the window or mouse
		// handler.
		if (window.getGuiScale() == scale) return;
		window.setGuiScale(scale);
		minecraft.mouseHandler.setIgnoreFirstMove();
	}
}
