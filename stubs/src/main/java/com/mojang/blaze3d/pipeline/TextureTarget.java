// Stand-in for Blaze3D's offscreen texture target.
package com.mojang.blaze3d.pipeline;

import com.mojang.renderpearl.api.GpuFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, GpuFormat colorFormat, GpuFormat depthFormat) {
        super(label, width, height, colorFormat, depthFormat);
    }
}
