package com.github.lantevia.enhancedstorage.mixin.compat.rrv;

import cc.cassian.rrv.common.overlay.OverlayManager;

import com.github.lantevia.enhancedstorage.compat.RRVCompat;
import com.github.lantevia.enhancedstorage.screen.StorageContainerScreen;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses RRV's ordinary background pass while the storage screen is open.
 * <p>
 * Only the early pass (see {@link RRVCompat#isRenderingEarly()}) is let through; any other call
 * to {@code renderAllBackground} is cancelled for {@link StorageContainerScreen}.
 */
@Mixin(value = OverlayManager.class, remap = false)
public abstract class RRVOverlayManagerBackgroundMixin {

    @Inject(method = "renderAllBackground", at = @At("HEAD"), cancellable = true)
    private void enhancedstorage$suppressLateBackground(CallbackInfo ci) {
        // The early-pass check must come first, so the storage screen still gets RRV's background
        // once, from the early pass, and every other pass is dropped.
        if (RRVCompat.isRenderingEarly()) {
            // The early pass is allowed to render.
            return;
        }
        // Other screens always keep RRV's normal background rendering.
        if (Minecraft.getInstance().gui.screen() instanceof StorageContainerScreen) {
            ci.cancel();
        }
    }
}
