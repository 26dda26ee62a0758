// Stand-in for Minecraft's mouse button event, in GUI coordinates.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public int modifiers() {
        return buttonInfo.modifiers();
    }

    public boolean hasShiftDown() {
        return (modifiers() & InputConstants.MOD_SHIFT) != 0;
    }
}
