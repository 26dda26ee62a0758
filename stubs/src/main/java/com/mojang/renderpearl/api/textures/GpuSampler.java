// Stand-in for the GPU API's sampler: a plain description, nothing on a GPU.
package com.mojang.renderpearl.api.textures;

public record GpuSampler(String addressMode, FilterMode filter) {
}
