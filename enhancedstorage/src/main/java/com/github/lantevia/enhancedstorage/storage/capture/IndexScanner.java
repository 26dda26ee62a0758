package com.github.lantevia.enhancedstorage.storage.capture;

import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Discovers Ender Chest / Backpack keys from the Storage Index icons.
 * <p>
 * Watches the index container while it is open. Newly found keys are added to the cache right
 * away. Once the set of found keys has stayed unchanged for {@link #STABLE_TICKS_BEFORE_PRUNE}
 * ticks, the cache's Ender Chest and Backpack entries are reconciled against that set once.
 */
final class IndexScanner {

    /** Ticks the found set must stay unchanged before the cache is reconciled against it. */
    private static final int STABLE_TICKS_BEFORE_PRUNE = 10;

    /**
     * Starts empty, so no prune can happen until a scan finds at least one key.
     */
    private Set<StorageKey> lastFound = Set.of();
    private int stableTicks;
    private boolean pruned;

    private static boolean prune(PageCache cache, Set<StorageKey> found) {
        boolean changed = cache.updateIndex(StorageKey.Type.ENDER_CHEST, ofType(found, StorageKey.Type.ENDER_CHEST));
        // Uses |= rather than || so the Backpack index is always updated, even when the Ender
        // Chest update already reported a change.
        changed |= cache.updateIndex(StorageKey.Type.BACKPACK, ofType(found, StorageKey.Type.BACKPACK));
        return changed;
    }

    private static Set<StorageKey> ofType(Set<StorageKey> keys, StorageKey.Type type) {
        return keys.stream().filter(k -> k.type() == type).collect(Collectors.toSet());
    }

    private static Set<StorageKey> scan(AbstractContainerMenu menu) {
        Set<StorageKey> found = new HashSet<>();
        int containerSlots = MenuLayout.containerSlots(menu);
        for (int i = 0; i < containerSlots; i++) {
            if (!MenuLayout.isIndexIconSlot(i)) {
                continue;
            }
            ItemStack stack = menu.slots.get(i).getItem();
            if (!stack.isEmpty()) {
                StorageKey.fromIndexItem(stack.getHoverName()).ifPresent(found::add);
            }
        }
        return found;
    }

    /** Per-tick update. Tracks the found set on menu changes and prunes once it settles. */
    boolean tick(AbstractContainerMenu menu, boolean menuChanged) {
        // Returns true when the cache was changed by either adding or pruning.
        PageCache cache = PageCache.getInstance();
        boolean changed = false;

        // Rescans only on ticks where the menu content changed; the stability count below advances
        // on every tick.
        if (menuChanged) {
            Set<StorageKey> found = scan(menu);
            // Keep the last set when a scan comes back empty.
            if (!found.isEmpty() && !found.equals(lastFound)) {
                lastFound = found;
                stableTicks = 0;
                pruned = false;
                // Only add on change; pruning waits until the set has settled.
                changed = cache.addKnown(found);
            }
        }

        // The found set has held steady: reconcile the cache against it once.
        if (!pruned && !lastFound.isEmpty() && ++stableTicks >= STABLE_TICKS_BEFORE_PRUNE) {
            pruned = true;
            changed |= prune(cache, lastFound);
        }
        return changed;
    }
}
