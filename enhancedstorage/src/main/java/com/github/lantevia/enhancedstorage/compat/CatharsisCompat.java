package com.github.lantevia.enhancedstorage.compat;

import catharsis.SlotModels;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Catharsis (resource-pack models for SkyBlock menus) support for the storage index icons. A
 * captured icon is drawn outside the menu it came from, so the model Catharsis would pick there by
 * slot is baked into the cached stack.
 */
public final class CatharsisCompat {

    private CatharsisCompat() {}

    /** Whether Catharsis is installed. */
    public static boolean isLoaded() {
        return FabricLoader.getInstance().isModLoaded("catharsis");
    }

    /**
     * The model Catharsis gives the storage index slot {@code slotIndex} of the open menu, or null
     * when it gives none: the stack then keeps its own model.
     */
    public static @Nullable Identifier getSlotModel(int slotIndex) {
        return SlotModels.slotModel(slotIndex);
    }
}
