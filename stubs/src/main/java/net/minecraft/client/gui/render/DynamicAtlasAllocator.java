// Stand-in for Minecraft's dynamic atlas allocator: slots keyed by model, some dropped after each frame.
package net.minecraft.client.gui.render;

import java.util.HashMap;
import java.util.Map;

public class DynamicAtlasAllocator<K> {
    private final Map<K, Slot> slots = new HashMap<>();

    /**
     * The key's slot, allocating a fresh one (whose image must be drawn) when it has none. A slot
     * asked for with discardAfterFrame is freed at the end of the frame, so its image is drawn
     * anew on the next frame.
     */
    public Slot getOrAllocate(K key, boolean discardAfterFrame) {
        Slot slot = slots.get(key);
        if (slot != null) {
            slot.fresh = false;
            slot.discardAfterFrame |= discardAfterFrame;
            return slot;
        }
        slot = new Slot(discardAfterFrame);
        slots.put(key, slot);
        return slot;
    }

    public void endFrame() {
        slots.values().removeIf(slot -> slot.discardAfterFrame);
    }

    public void clear() {
        slots.clear();
    }

    public static final class Slot {
        private boolean discardAfterFrame;
        private boolean fresh = true;

        private Slot(boolean discardAfterFrame) {
            this.discardAfterFrame = discardAfterFrame;
        }

        /** True when just allocated, so the item image has to be drawn into it. */
        public boolean isFresh() {
            return fresh;
        }
    }
}
