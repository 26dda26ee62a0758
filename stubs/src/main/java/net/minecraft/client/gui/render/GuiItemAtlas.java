// Stand-in for Minecraft's GUI item atlas: caches item images by model and counts how often one is drawn.
package net.minecraft.client.gui.render;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;

public class GuiItemAtlas implements AutoCloseable {
    private final DynamicAtlasAllocator<Object> allocator = new DynamicAtlasAllocator<>();
    /** Item images drawn into the atlas so far. */
    private int uploads;

    /** Whether the atlas has room for this many items; the stand-in atlas always has. */
    public boolean tryPrepareFor(int itemCount) {
        return true;
    }

    /** The item's atlas slot; an animated item's slot lives for one frame only. */
    public DynamicAtlasAllocator.Slot getOrUpdate(GuiItemRenderState item) {
        ItemStackRenderState state = item.itemStackRenderState();
        DynamicAtlasAllocator.Slot slot = allocator.getOrAllocate(state.getModelIdentity(), state.isAnimated());
        if (slot.isFresh()) {
            uploads++;
        }
        return slot;
    }

    public int uploads() {
        return uploads;
    }

    public void endFrame() {
        allocator.endFrame();
    }

    @Override
    public void close() {
        allocator.clear();
    }
}
