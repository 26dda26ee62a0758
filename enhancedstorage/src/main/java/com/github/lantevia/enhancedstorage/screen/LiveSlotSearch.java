/*
 * Caches, per slot index, whether that slot's item matches the search query, so ItemSearch runs
 * only when the query changes or that slot's stack differs from the cached one.
 */
package com.github.lantevia.enhancedstorage.screen;

import com.github.lantevia.enhancedstorage.util.ItemSearch;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

final class LiveSlotSearch {
    private final Map<Integer, Entry> entries = new HashMap<>();
    private String query = "";

    boolean matches(Slot slot, String currentQuery) {
        if (!currentQuery.equals(query)) {
            entries.clear();
            query = currentQuery;
        }

        ItemStack stack = slot.getItem();
        Entry entry = entries.get(slot.index);
        if (entry == null || !ItemStack.matches(entry.stack(), stack)) {
            // A copy is stored so that a later in-place change to the live stack still shows up as
            // a mismatch here.
            entry = new Entry(stack.copy(), ItemSearch.matches(stack, currentQuery));
            entries.put(slot.index, entry);
        }
        return entry.match();
    }

    private record Entry(ItemStack stack, boolean match) {}
}
