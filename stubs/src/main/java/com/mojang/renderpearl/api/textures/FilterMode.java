// Stand-in for the GPU API's sampler filter modes.
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
