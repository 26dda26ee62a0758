// Stand-in for Minecraft's textured-quad render state, used to blit an offscreen layer.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

import org.joml.Matrix3x2f;
import org.jspecify.annotations.Nullable;

/**
 * Computes bounds on each call from the pose and ignores the scissor, whereas Minecraft stores
 * bounds already clipped to it.
 */
public record BlitRenderState(RenderPipeline pipeline, TextureSetup textureSetup, Matrix3x2f pose,
                              int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1,
                              int color, @Nullable ScreenRectangle scissorArea) implements GuiElementRenderState {
    @Override
    public ScreenRectangle bounds() {
        return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
    }

    @Override
    public String describe() {
        ScreenRectangle b = bounds();
        return String.format("blit %s at %d,%d %dx%d", textureSetup.texture0().texture().getLabel(),
                b.left(), b.top(), b.width(), b.height());
    }
}
