/*
 * Rewrites the screen argument of Gui.setScreen before the method body runs. A ContainerScreen
 * whose title parses to a StorageKey is replaced by a StorageContainerScreen built from the same
 * menu and title plus the player's inventory. Rift storage follows its own config toggle, and
 * every other storage follows the general one. Any other screen, or a call made with no player,
 * passes through unchanged.
 */
package com.github.lantevia.enhancedstorage.mixin;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.screen.StorageContainerScreen;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Swaps incoming storage chest screens for {@link StorageContainerScreen} the moment they are
 * set, if the overlay is enabled for that kind of storage.
 */
@Mixin(Gui.class)
public abstract class ScreenSwapMixin {

    @Unique
    private static boolean isOverlayEnabled(StorageKey key) {
        // Only RIFT keys read enableRiftOverlay; every other type falls back to enableOverlay.
        return key.type() == StorageKey.Type.RIFT
                ? EnhancedStorageConfig.enableRiftOverlay
                : EnhancedStorageConfig.enableOverlay;
    }

    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen enhancedstorage$swapScreen(Screen screen) {
        if (!(screen instanceof ContainerScreen chest)) {
            return screen;
        }

        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return screen;
        }

        // A title that does not parse as storage yields no key, and the screen is left alone.
        StorageKey key = StorageKey.fromTitle(chest.getTitle()).orElse(null);
        if (key == null || !isOverlayEnabled(key)) {
            return screen;
        }

        return new StorageContainerScreen(
                chest.getMenu(), player.getInventory(), chest.getTitle(), key);
    }
}
