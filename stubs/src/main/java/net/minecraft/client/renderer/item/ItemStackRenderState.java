// Stand-in for Minecraft's item render state: what the model resolver decided for one stack.
package net.minecraft.client.renderer.item;

import org.jspecify.annotations.Nullable;

public class ItemStackRenderState {
    private @Nullable Object modelIdentity;
    private boolean animated;

    /** True when the drawn item changes from frame to frame (the glint moves). */
    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated() {
        animated = true;
    }

    /** Equal for stacks that draw the same image; the item atlas caches by it. */
    public @Nullable Object getModelIdentity() {
        return modelIdentity;
    }

    public void setModelIdentity(Object identity) {
        modelIdentity = identity;
    }

    public void clear() {
        modelIdentity = null;
        animated = false;
    }
}
