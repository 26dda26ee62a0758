/*
 * Checks that the content tracker reports a chest menu as changed only when the items in its
 * container slots differ from what it last saw, and that consumeChanged reports each change just
 * once.
 */
package com.github.lantevia.enhancedstorage.storage.capture;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ContainerContentTrackerTest {

    private static final Item DIAMOND = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("diamond"));

    @Test
    void onlyARealChangeInTheContainerSlotsCounts() {
        // The menu is built on a fresh anonymous player's inventory, so its slot list ends with
        // that player's own slots.
        ChestMenu menu = new ChestMenu(1, new Player() {}.getInventory(), 6);
        menu.initializeContents(1, Collections.nCopies(menu.slots.size(), ItemStack.EMPTY), ItemStack.EMPTY);
        // The first call after the contents are initialised reports a change; the call right after
        // it returns false because that change was already consumed.
        assertTrue(ContainerContentTracker.consumeChanged(menu));
        assertFalse(ContainerContentTracker.consumeChanged(menu));

        // Slot 10 lies in the container part of the menu, and the middle argument is the state id,
        // here 2.
        menu.setItem(10, 2, new ItemStack(DIAMOND, 1));
        assertTrue(ContainerContentTracker.consumeChanged(menu));
        // A new state id with the same content, or a change in the player's own slots, is no change.
        menu.setItem(10, 3, new ItemStack(DIAMOND, 1));
        menu.setItem(menu.slots.size() - 1, 4, new ItemStack(DIAMOND, 1));
        assertFalse(ContainerContentTracker.consumeChanged(menu));
    }
}
