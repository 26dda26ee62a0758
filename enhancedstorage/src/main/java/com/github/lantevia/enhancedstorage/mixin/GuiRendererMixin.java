package com.github.lantevia.enhancedstorage.mixin;

import com.github.lantevia.enhancedstorage.gui.AnimatedItemThrottle;
import com.github.lantevia.enhancedstorage.gui.layer.PageLayerCache;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.List;

import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wires {@link PageLayerCache}'s layer-render path into {@link GuiRenderer}: pending page layers
 * are rendered before the normal render, and a layer renderer's draw is retargeted from the main
 * render target to its layer's target.
 */
@Mixin(GuiRenderer.class)
public abstract class GuiRendererMixin {

    @Shadow
    @Final
    private FeatureRenderDispatcher featureRenderDispatcher;
    @Shadow
    @Final
    private GuiRenderState renderState;

    @Inject(method = "render", at = @At("HEAD"))
    private void enhancedstorage$renderPageLayers(CallbackInfo ci) {
        // Renderers created for page layers skip this, so rendering a layer never starts rendering
        // pending layers again from inside it.
        if (PageLayerCache.isLayerRenderer((GuiRenderer) (Object) this)) {
            return;
        }
        // Once per frame, whatever the screen, so the gate opens again off the storage screens.
        AnimatedItemThrottle.endFrame();
        // Each pending layer gets its own renderer sharing this renderer's feature dispatcher.
        PageLayerCache.renderPending(renderState, state -> new GuiRenderer(state, featureRenderDispatcher, List.of()));
    }

    @WrapOperation(method = "draw",
                   at = @At(value = "INVOKE",
                            target = "Lnet/minecraft/client/renderer/GameRenderer;mainRenderTarget()Lcom/mojang/blaze3d/pipeline/RenderTarget;"))
    private RenderTarget enhancedstorage$layerTarget(GameRenderer gameRenderer, Operation<RenderTarget> original) {
        // Renderers that belong to no page layer get null here and keep drawing to the main render
        // target.
        RenderTarget layer = PageLayerCache.targetFor((GuiRenderer) (Object) this);
        return layer != null ? layer : original.call(gameRenderer);
    }
}
