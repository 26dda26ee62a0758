// Stand-in for Minecraft's AbstractContainerMenu: the client's view of an open container (slots, state id, carried stack).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {

    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    /** Bumped by the server with every content update; 0 until content first arrives. */
    private int stateId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public int getStateId() {
        return stateId;
    }

    public ItemStack getCarried() {
        return carried;
    }

    /** The server's full content packet: every slot in menu order, then the carried stack. */
    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) slots.get(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    /** The server's single-slot update. */
    public void setItem(int slot, int stateId, ItemStack stack) {
        getSlot(slot).set(stack);
        this.stateId = stateId;
    }
}
