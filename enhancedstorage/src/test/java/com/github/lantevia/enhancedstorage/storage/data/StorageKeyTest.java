/*
 * Feeds menu titles and index item names to the storage key parsers and checks which inputs give a
 * key and which give empty.
 */
package com.github.lantevia.enhancedstorage.storage.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;

import java.util.Optional;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class StorageKeyTest {

    /**
     * Wraps plain text in a literal component so that each case reads as the raw title string.
     */
    private static Optional<StorageKey> title(String text) {
        return StorageKey.fromTitle(Component.literal(text));
    }

    /** The server's own titles and icons parse in capture; these are the edge cases. */
    @Test
    void onlyStorageTitlesAndFilledPageIconsParse() {
        assertEquals(Optional.of(new StorageKey(Type.RIFT, 1)), title("\u00a78Rift Storage (1/2)"));
        // A title with no page count and an ender chest title with page 0 both give empty, and the
        // failing title is the message.
        for (String other : new String[] {"Storage Upgrades", "Ender Chest (0/9)"}) {
            assertEquals(Optional.empty(), title(other), other);
        }
        assertEquals(Optional.empty(), StorageKey.fromIndexItem(Component.literal("Empty Backpack Slot 5")));
        // No Rift page count is read from an ender chest title.
        assertEquals(Optional.empty(), StorageKey.riftTotalPages(Component.literal("Ender Chest (2/5)")));
    }
}
