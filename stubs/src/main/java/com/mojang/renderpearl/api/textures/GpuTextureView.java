// Stand-in for the GPU API's texture view: a handle on one texture.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(GpuTexture texture) {
}
