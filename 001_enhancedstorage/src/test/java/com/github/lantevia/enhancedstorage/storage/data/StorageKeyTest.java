package com.github.lantevia.enhancedstorage.storage.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;

import java.util.Optional;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class StorageKeyTest {

    private static Optional<StorageKey> title(String text) {
        return StorageKey.fromTitle(Component.literal(text));
    }

    @Test
    void serverTitlesParseAndOtherMenusDoNot() {
        assertEquals(Optional.of(new StorageKey(Type.STORAGE_INDEX, 1)), title("Storage"));
        assertEquals(Optional.of(new StorageKey(Type.ENDER_CHEST, 2)), title("Ender Chest (2/9)"));
        assertEquals(Optional.of(new StorageKey(Type.BACKPACK, 3)), title("Jumbo Backpack (Slot #3)"));
        assertEquals(Optional.of(new StorageKey(Type.RIFT, 1)), title("\u00a78Rift Storage (1/2)"));
        for (String other : new String[] {"Chest", "Large Chest", "Storage Upgrades", "Ender Chest", "Ender Chest (0/9)"}) {
            assertEquals(Optional.empty(), title(other), other);
        }
    }

    @Test
    void indexIconsAndRiftTotal() {
        assertEquals(Optional.of(new StorageKey(Type.ENDER_CHEST, 4)),
                StorageKey.fromIndexItem(Component.literal("Ender Chest Page 4")));
        assertEquals(Optional.of(new StorageKey(Type.BACKPACK, 18)),
                StorageKey.fromIndexItem(Component.literal("Backpack Slot 18")));
        assertEquals(Optional.empty(), StorageKey.fromIndexItem(Component.literal("Empty Backpack Slot 5")));
        assertEquals(Optional.empty(), StorageKey.fromIndexItem(Component.literal("Locked Page")));

        assertEquals(Optional.of(5), StorageKey.riftTotalPages(Component.literal("Rift Storage (2/5)")));
        assertEquals(Optional.empty(), StorageKey.riftTotalPages(Component.literal("Ender Chest (2/5)")));
    }

    @Test
    void idRoundTripsAndJunkIsRejected() {
        for (Type type : Type.values()) {
            StorageKey key = new StorageKey(type, 7);
            assertEquals(Optional.of(key), StorageKey.fromId(key.id()));
        }
        for (String junk : new String[] {"", "version", "backpack", "backpack:", "backpack:x", "chest:1", "rift:0", "rift:-1", "rift:99999999999"}) {
            assertEquals(Optional.empty(), StorageKey.fromId(junk), junk);
        }
    }
}
