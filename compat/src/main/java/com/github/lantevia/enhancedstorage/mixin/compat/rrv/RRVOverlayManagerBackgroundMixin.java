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
 * Prevents RRV from painting its overlay background over our screen.
 *
 * <p>The background render pass is cancelled while our custom screen is
 * active, unless {@link RRVCompat} reports that the early background pass is
 * currently being rendered.
 */
@Mixin(value = OverlayManager.class, remap = false)
public abstract class RRVOverlayManagerBackgroundMixin {

    /**
     * Injected at HEAD so cancelling skips the whole method. The early and late passes both call
     * this method, and the RRVCompat flag is what tells them apart.
     */
    @Inject(method = "renderAllBackground", at = @At("HEAD"), cancellable = true)
    private void enhancedstorage$suppressLateBackground(CallbackInfo ci) {
        // The early background pass is left alone.
        if (RRVCompat.isRenderingEarly()) return;
        // Suppress only when our custom screen is active.
        if (Minecraft.getInstance().screen instanceof StorageContainerScreen) ci.cancel();
    }
}
