// Stand-in for Minecraft's GUI render state: the list of elements recorded for one frame or layer.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class GuiRenderState {
    private final List<GuiElementRenderState> elements = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) {
        elements.add(element);
    }

    public void forEachItem(Consumer<GuiItemRenderState> action) {
        for (GuiElementRenderState element : elements) {
            if (element instanceof GuiItemRenderState item) {
                action.accept(item);
            }
        }
    }

    /** Recorded elements in draw order. */
    public List<GuiElementRenderState> elements() {
        return Collections.unmodifiableList(elements);
    }

    public void reset() {
        elements.clear();
    }
}
