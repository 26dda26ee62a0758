/*
 * Boots the test host with one extra mod enabled, joins, opens the storage index and reads the
 * page the cache captured for it. It checks that the captured first icon carries the item model a
 * resource pack gives its slot, that an icon no pack models has none, and that the live menu slot
 * on screen is not altered by the capture.
 */
package com.github.lantevia.enhancedstorage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CatharsisCompatTest {

    @TempDir
    static Path run;

    @Test
    void capturedIndexIconsKeepTheModelTheResourcePacksGiveTheirSlot() throws ReflectiveOperationException {
        // The temp folder is static, so the host runs in one folder for the class.
        Host host = Host.boot(run, Set.of("catharsis"));
        host.input("join");
        // Ticks between inputs let the join and then the command settle before the cache is read.
        host.input("tick 3");
        host.input("/storage");
        host.input("tick 2");
        // The index is cached under the STORAGE_INDEX key with page 1; orElseThrow fails the test
        // if the command cached nothing.
        List<ItemStack> icons = PageCache.getInstance().get(new StorageKey(StorageKey.Type.STORAGE_INDEX, 1))
                .orElseThrow().items();
        assertEquals(Identifier.parse("storagepack:index/ender_chest_page_1"), icons.getFirst().get(DataComponents.ITEM_MODEL));
        // A slot no pack models keeps its own model, and the live slot is left as it is.
        assertNull(icons.get(3).get(DataComponents.ITEM_MODEL));
        // The open screen is cast to a container screen so that its live menu, not the cached
        // copy, can be inspected.
        var menu = ((AbstractContainerScreen<?>) Minecraft.getInstance().gui.screen()).getMenu();
        assertNull(menu.getSlot(9).getItem().get(DataComponents.ITEM_MODEL));
    }
}
