// Stand-in for the GPU API's texture formats: only the names the mod picks for its layer targets.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM,
    D32_FLOAT
}
