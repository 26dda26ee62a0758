/*
 * Widens the "instanceof AbstractContainerScreen" test inside BetterScreens' shouldScale so that
 * it also passes while the screen currently shown is a StorageOverlay.
 */
package com.github.lantevia.enhancedstorage.mixin.compat.betterscreens;

import com.github.lantevia.enhancedstorage.gui.StorageOverlay;
import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Extends BetterScreens' container scaling to {@link StorageOverlay} screens.
 *
 * <p>{@code require = 0}: if the hook is not found, only this integration is skipped.
 */
@Mixin(targets = "dev.microcontrollers.betterscreens.hook.ContainerScaleHook", remap = false)
public abstract class BetterScreensContainerScaleMixin {

    /**
     * With require = 0 a missing expression skips only this hook, and remap = false applies
     * because the target is another mod's class rather than a game class.
     */
    @ModifyExpressionValue(method = "shouldScale",
            at = @At("MIXINEXTRAS:EXPRESSION"),
            require = 0)
    @Definition(id = "AbstractContainerScreen", type = AbstractContainerScreen.class)
    @Expression("? instanceof AbstractContainerScreen")
    private static boolean enhancedstorage$scaleEditMode(boolean isContainerScreen) {
        // The overlay check reads the game's current screen, not the object being tested, so the
        // result depends only on what is open.
        return isContainerScreen || Minecraft.getInstance().gui.screen() instanceof StorageOverlay;
    }

}
