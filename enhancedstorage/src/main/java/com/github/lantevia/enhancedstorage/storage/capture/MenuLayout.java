package com.github.lantevia.enhancedstorage.storage.capture;

import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Layout facts about a {@link net.minecraft.world.inventory.AbstractContainerMenu}, shared by
 * {@link StorageCaptureHandler} and {@link IndexScanner}.
 */
final class MenuLayout {

    private MenuLayout() {
    }

    /** Player inventory slots (27 main + 9 hotbar) appended after the container slots. */
    static final int PLAYER_SLOTS = 36;

    /** Leading container slots to skip — the container's header row. */
    static final int HEADER_SLOTS = 9;

    private static final int SLOTS_PER_ROW = 9;

    /** Index rows whose container slots hold Ender Chest / Backpack icons ({@code STORAGE_INDEX}). */
    private static final int[] INDEX_ICON_ROWS = {1, 3, 4};

    /** Number of container slots — the whole menu minus the trailing player inventory. */
    static int containerSlots(AbstractContainerMenu menu) {
        // Assumes the player inventory comes last. A menu with fewer than 36 slots gives a
        // negative count, and loops over it do nothing.
        return menu.slots.size() - PLAYER_SLOTS;
    }

    /** Whether the index container slot at {@code slotIndex} holds an Ender Chest / Backpack icon. */
    static boolean isIndexIconSlot(int slotIndex) {
        // For example, slot 30 is in row 3 and counts as an icon slot, while slot 20 is in row 2
        // and does not.
        int row = slotIndex / SLOTS_PER_ROW;
        for (int iconRow : INDEX_ICON_ROWS) {
            if (row == iconRow) {
                return true;
            }
        }
        return false;
    }
}
