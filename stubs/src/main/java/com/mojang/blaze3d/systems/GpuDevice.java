// Stand-in for Blaze3D's GPU device: only creates command encoders.
package com.mojang.blaze3d.systems;

public final class GpuDevice {
    GpuDevice() {
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }
}
