package com.github.lantevia.enhancedstorage.mixin.compat.skyblocker;

import com.github.lantevia.enhancedstorage.screen.StorageContainerScreen;

import de.hysky.skyblocker.skyblock.quicknav.QuickNavButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Repositions Skyblocker's Quick Navigation buttons relative to the storage overlay.
 * <p>
 * Runs after {@code updateCoordinates} and replaces the button's X with the one computed by
 * {@link StorageContainerScreen#quickNavTabX}.
 */
@Mixin(value = QuickNavButton.class, remap = false)
public abstract class SkyblockerQuickNavButtonMixin {

    /**
     * Injected at TAIL so this X replaces the one updateCoordinates just computed; at HEAD,
     * Skyblocker's own placement would overwrite it.
     */
    @Inject(method = "updateCoordinates", at = @At("TAIL"))
    private void enhancedstorage$centreOnOverlay(CallbackInfo ci) {
        if (!(Minecraft.getInstance().gui.screen() instanceof StorageContainerScreen screen)) {
            return;
        }
        // The cast through Object is needed because the mixin class is not statically a widget; at
        // runtime this is the QuickNavButton itself.
        AbstractWidget self = (AbstractWidget) (Object) this;
        self.setX(screen.quickNavTabX(
                self.getX(), self.getY(), ((QuickNavButton) (Object) this).toggled()));
    }
}
