/*
 * Registers an unbound key mapping and, at the end of every client tick, turns each buffered press
 * into a "/storage" command sent over the local player's connection. Presses are dropped when
 * there is no player or the Skyblock check fails.
 */
package com.github.lantevia.enhancedstorage.keybind;

import com.github.lantevia.enhancedstorage.gui.highlight.CopyHighlight;
import com.github.lantevia.enhancedstorage.util.SkyblockState;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.player.LocalPlayer;

/**
 * Opens the storage menu with a single press by sending {@code /storage} directly.
 */
public final class OpenStorageKey {

    private OpenStorageKey() {
    }

    public static void register() {
        // The key starts unbound (the UNKNOWN key code) and is grouped under the same category as
        // CopyHighlight's mappings.
        KeyMapping key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.enhanced_storage.open_storage",
                InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(),
                CopyHighlight.CATEGORY));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Draining consumeClick in a loop handles several presses queued within one tick; a
            // press skipped by the guard is still consumed, so it never fires on a later tick.
            while (key.consumeClick()) {
                LocalPlayer player = client.player;
                // Skyblock only, and only while in-world.
                if (player == null || !SkyblockState.isInSkyblock()) {
                    continue;
                }
                player.connection.sendCommand("storage");
            }
        });
    }
}
