/*
 * Hooks the GUI item atlas in two ways. The discard-after-frame flag of each slot allocation is
 * passed through AnimatedItemThrottle, but only on the exact vanilla atlas class. A subclass whose
 * class name matches ImmediatelyFast's animated atlas refuses tryPrepareFor while the throttle is
 * limiting and no page layer is rendering. Both checks are needed because subclasses inherit these
 * injected methods.
 */
package com.github.lantevia.enhancedstorage.mixin;

import com.github.lantevia.enhancedstorage.gui.AnimatedItemThrottle;
import com.github.lantevia.enhancedstorage.gui.layer.PageLayerCache;

import net.minecraft.client.gui.render.GuiItemAtlas;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Throttles animated item uploads in the vanilla GUI item atlas, and makes ImmediatelyFast's
 * animated item atlas stand aside while the throttle is limiting (outside page layer rendering).
 */
@Mixin(GuiItemAtlas.class)
public abstract class GuiItemAtlasMixin {

    @Unique
    private static final String IMMEDIATELYFAST_ANIMATED_ATLAS = "net.raphimc.immediatelyfast.feature.batch_animated_item_updates.AnimatedItemAtlas";

    @ModifyArg(method = "getOrUpdate",
               at = @At(value = "INVOKE",
                        target = "Lnet/minecraft/client/gui/render/DynamicAtlasAllocator;getOrAllocate(Ljava/lang/Object;Z)Lnet/minecraft/client/gui/render/DynamicAtlasAllocator$Slot;"),
               index = 1)
    private boolean enhancedstorage$throttleAnimated(boolean discardAfterFrame) {
        // Subclass instances run this code too, so anything but the plain vanilla atlas keeps its
        // original flag.
        if (!enhancedstorage$isVanillaAtlas()) {
            return discardAfterFrame;
        }
        return AnimatedItemThrottle.discardAfterFrame(discardAfterFrame);
    }

    @Inject(method = "tryPrepareFor", at = @At("HEAD"), cancellable = true)
    private void enhancedstorage$standAsideWhileLimited(CallbackInfoReturnable<Boolean> cir) {
        if (AnimatedItemThrottle.isLimiting()
                && !PageLayerCache.isRendering()
                && getClass().getName().equals(IMMEDIATELYFAST_ANIMATED_ATLAS)) {
            // Setting a return value at HEAD cancels the rest of tryPrepareFor, which returns
            // false.
            cir.setReturnValue(false);
        }
    }

    @Unique
    private boolean enhancedstorage$isVanillaAtlas() {
        return ((Object) this).getClass() == GuiItemAtlas.class;
    }

}
