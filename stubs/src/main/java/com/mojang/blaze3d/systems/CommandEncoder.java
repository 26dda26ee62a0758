// Stand-in for Blaze3D's command encoder: a clear drops the recorded elements of the cleared region.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.GpuTexture;

import net.minecraft.client.Minecraft;

public final class CommandEncoder {
    CommandEncoder() {
    }

    /** Region in pixels, y counted from the bottom; the depth texture holds nothing to clear. */
    public void clearColorAndDepthTextures(GpuTexture colorTexture, int clearColor, GpuTexture depthTexture,
                                           double clearDepth, int x, int y, int width, int height, int mipLevel) {
        colorTexture.clearRegion(Minecraft.getInstance().getWindow().getGuiScale(), x, y, width, height);
    }
}
