// Stand-in for Minecraft's key event: USB HID key id, platform scancode and modifier mask.
package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & InputConstants.MOD_SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & InputConstants.MOD_CONTROL) != 0;
    }

    /** The shortcut modifier; the stand-in has no platform where another key takes Control's role. */
    public boolean hasControlDownWithQuirk() {
        return hasControlDown();
    }

    public boolean hasAltDown() {
        return (modifiers & InputConstants.MOD_ALT) != 0;
    }

    public boolean isEscape() {
        return key == InputConstants.KEY_ESCAPE;
    }

    /** Enter or keypad Enter. */
    public boolean isConfirmation() {
        return key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER;
    }
}
