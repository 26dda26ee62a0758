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
 * Mixin targeting Skyblocker's {@link QuickNavButton}.
 *
 * <p>Injects at TAIL of {@code updateCoordinates} and, when our custom
 * screen is active, overrides the button's x with the position supplied by
 * the screen.  The y value is left unchanged.
 */
@Mixin(value = QuickNavButton.class, remap = false)
public abstract class SkyblockerQuickNavButtonMixin {

    /**
     * Injected at TAIL so the x set here replaces whatever updateCoordinates just computed.
     */
    @Inject(method = "updateCoordinates", at = @At("TAIL"))
    private void enhancedstorage$centreOnOverlay(CallbackInfo ci) {
        // On any other screen, Skyblocker's own position is kept.
        if (!(Minecraft.getInstance().screen instanceof StorageContainerScreen screen)) return;
        // Cast through Object because the mixin class is not a subtype of the target at compile
        // time. At runtime, this is the button.
        AbstractWidget self = (AbstractWidget)(Object) this;
        // The current x, y and toggled state go to the screen as inputs. Only x is written back.
        self.setX(screen.quickNavTabX(self.getX(), self.getY(), ((QuickNavButton)(Object) this).toggled()));
    }
}
