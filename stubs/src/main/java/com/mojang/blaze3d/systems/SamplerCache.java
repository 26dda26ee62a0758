// Stand-in for Blaze3D's sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

public final class SamplerCache {
    SamplerCache() {
    }

    /**
     * Each call makes a new sampler here, while Minecraft's cache hands back a stored one for the
     * filter.
     */
    public GpuSampler getRepeat(FilterMode filter) {
        return new GpuSampler("repeat", filter);
    }
}
