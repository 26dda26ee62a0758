// Stand-in for Minecraft's GUI element render state: one recorded draw, in GUI coordinates.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.jspecify.annotations.Nullable;

public interface GuiElementRenderState {
    /** Where the element lands, after the pose. */
    ScreenRectangle bounds();

    /** The scissor active when it was recorded, or null. */
    @Nullable ScreenRectangle scissorArea();

    /** One line for the host's listing. */
    String describe();

    /** The part the scissor lets through, or null when nothing shows. */
    default @Nullable ScreenRectangle visibleBounds() {
        ScreenRectangle scissor = scissorArea();
        return bounds().intersection(scissor != null ? scissor : bounds());
    }
}
