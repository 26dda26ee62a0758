package com.github.lantevia.enhancedstorage.screen;

import com.github.lantevia.enhancedstorage.gui.layout.Rect;

import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

/**
 * Supplies the screen rect that a slot's hover highlight should be clipped to.
 */
public interface IHighlightClipProvider {
    /**
     * The screen rect a slot's hover outline may render within, or {@code null} if there is
     * no clip for the slot.
     */
    @Nullable
    Rect enhancedstorage$getHighlightClip(Slot slot);
}
