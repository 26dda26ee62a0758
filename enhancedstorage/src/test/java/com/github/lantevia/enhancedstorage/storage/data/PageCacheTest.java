/*
 * Round-trips the page cache singleton through its save and load methods on a temporary folder.
 * Before each test an empty folder is loaded to reset the shared singleton. The test then puts one
 * page, marks a second key as known, saves, loads again and checks that slot positions, item
 * components and the known set all come back.
 */
package com.github.lantevia.enhancedstorage.storage.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PageCacheTest {

    private static final Item DIAMOND = BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("diamond"));

    private static final StorageKey EC1 = new StorageKey(Type.ENDER_CHEST, 1);
    private static final StorageKey BP1 = new StorageKey(Type.BACKPACK, 1);

    @TempDir
    Path dir;

    /**
     * The singleton is shared with every other test that uses it, so this field is only a handle
     * to it, and the before-each load is what isolates each test.
     */
    private final PageCache cache = PageCache.getInstance();

    @BeforeEach
    void emptyCache() {
        // Loading a folder without a file clears the singleton and leaves it loaded.
        cache.load(dir);
    }

    @Test
    void pagesSurviveSaveAndLoadWithEmptySlotsInPlace() {
        ItemStack named = new ItemStack(DIAMOND, 5);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Shiny"));
        // Empty stacks at both ends check that slot positions are kept rather than the list being
        // compacted, and the custom name on the middle stack checks that item components survive
        // as well.
        cache.put(EC1, List.of(ItemStack.EMPTY, named, ItemStack.EMPTY));
        // BP1 is only marked known and has no items, yet after the load it must still be in the
        // known set alongside EC1, which does have items.
        cache.addKnown(Set.of(BP1));
        cache.save(dir);

        cache.load(dir);
        List<ItemStack> items = cache.get(EC1).orElseThrow().items();
        assertEquals(3, items.size());
        assertTrue(items.get(0).isEmpty() && items.get(2).isEmpty());
        assertTrue(ItemStack.matches(named, items.get(1)));
        assertEquals(Set.of(EC1, BP1), cache.allKnown());
    }
}
