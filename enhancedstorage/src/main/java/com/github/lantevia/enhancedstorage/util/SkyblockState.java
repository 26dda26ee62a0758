package com.github.lantevia.enhancedstorage.util;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Whether the player is in SkyBlock. SkyBlock always keeps its menu item, "SkyBlock Menu (Click)",
 * in the last hotbar slot, so that item is the sign.
 */
public final class SkyblockState {

    /** Inventory index of the last hotbar slot. */
    private static final int MENU_SLOT = 8;

    private SkyblockState() {
    }

    /** Whether a player is in a world and holds the SkyBlock menu item in its slot. */
    public static boolean isInSkyblock() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return false;
        }
        String name = player.getInventory().getItem(MENU_SLOT).getHoverName().getString();
        return ChatFormatting.stripFormatting(name).startsWith("SkyBlock Menu");
    }
}
