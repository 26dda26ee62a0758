package com.github.lantevia.enhancedstorage.storage.capture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Tells whether the server has sent a menu's content, and whether its container slots changed
 * since the last time that was asked.
 *
 * <p>A menu opens empty with state id 0; the server's content sets a non-zero state id. The content
 * last consumed is kept as copies per menu, so only a real change in the slots counts, whether the
 * server or the player made it. Menus are held weakly. Client thread only.
 */
public final class ContainerContentTracker {

    /** Copies of each menu's container slots as last consumed by {@link #consumeChanged}. */
    private static final Map<AbstractContainerMenu, List<ItemStack>> CONSUMED = new WeakHashMap<>();

    private ContainerContentTracker() {
    }

    /** Drops all tracked menus; called on join and disconnect. */
    public static void reset() {
        CONSUMED.clear();
    }

    /** Whether the server has sent this menu's content. */
    public static boolean hasReceived(AbstractContainerMenu menu) {
        // The state id wraps back to 0 after many updates; a menu consumed once stays received.
        return menu.getStateId() != 0 || CONSUMED.containsKey(menu);
    }

    /**
     * Whether the container slots differ from the content last consumed (true on the first call
     * for a menu), and marks the current content consumed.
     */
    public static boolean consumeChanged(AbstractContainerMenu menu) {
        int containerSlots = Math.max(0, MenuLayout.containerSlots(menu));
        List<ItemStack> last = CONSUMED.get(menu);
        if (last != null && same(last, menu, containerSlots)) {
            return false;
        }
        List<ItemStack> now = new ArrayList<>(containerSlots);
        for (int i = 0; i < containerSlots; i++) {
            now.add(menu.slots.get(i).getItem().copy());
        }
        CONSUMED.put(menu, now);
        return true;
    }

    private static boolean same(List<ItemStack> last, AbstractContainerMenu menu, int containerSlots) {
        if (last.size() != containerSlots) {
            return false;
        }
        for (int i = 0; i < containerSlots; i++) {
            if (!ItemStack.matches(last.get(i), menu.slots.get(i).getItem())) {
                return false;
            }
        }
        return true;
    }
}
