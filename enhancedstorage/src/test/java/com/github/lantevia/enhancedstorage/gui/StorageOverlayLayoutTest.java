/*
 * Checks how a layout snapshot is built from the known pages and the saved order, without booting
 * a game host. Before each test, every data store is loaded from an empty temporary profile
 * folder. The test then adds known pages and a saved order, and compares the snapshot's entries
 * for each context.
 */
package com.github.lantevia.enhancedstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout.Context;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.PageOrder;
import com.github.lantevia.enhancedstorage.storage.data.PageWidths;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageOverlayLayoutTest {

    private static final StorageKey EC1 = new StorageKey(Type.ENDER_CHEST, 1);
    private static final StorageKey EC2 = new StorageKey(Type.ENDER_CHEST, 2);
    private static final StorageKey EC3 = new StorageKey(Type.ENDER_CHEST, 3);
    private static final StorageKey BP1 = new StorageKey(Type.BACKPACK, 1);
    private static final StorageKey RIFT1 = new StorageKey(Type.RIFT, 1);

    @TempDir
    Path profile;

    @BeforeEach
    void emptyStores() {
        // Loading a folder without files leaves every store empty and loaded.
        for (var store : List.of(PageCache.getInstance(), PageLayout.getInstance(), PageWidths.getInstance(),
                PageNames.getInstance(), PageOrder.getInstance())) {
            // The profile folder is a fresh temp folder per test, so no store keeps pages from an
            // earlier test.
            store.load(profile);
        }
    }

    private static List<LayoutEntry> pages(StorageKey... keys) {
        // Wraps each key as a plain page entry, in argument order.
        return List.of(keys).stream().<LayoutEntry>map(LayoutEntry.Page::new).toList();
    }

    @Test
    void snapshotResolvesTheSavedLayoutAgainstTheKnownPages() {
        // Nothing known: the export refuses an empty layout.
        assertEquals(0, StorageOverlayLayout.snapshot(Context.STORAGE).pageCount());
        // The keys are given out of order and mixed. The default order puts the Ender Chest pages
        // by number before the backpack, and the rift page appears only in the rift context.
        PageCache.getInstance().addKnown(Set.of(BP1, EC2, RIFT1, EC1));
        // No saved layout: the known pages in default order, each in its own context.
        assertEquals(pages(EC1, EC2, BP1), StorageOverlayLayout.snapshot(Context.STORAGE).entries());
        // The rift context holds only the rift page.
        assertEquals(pages(RIFT1), StorageOverlayLayout.snapshot(Context.RIFT).entries());
        // A saved layout keeps its shape: a page no longer known goes, a new one joins after its
        // default neighbour.
        PageLayout.getInstance().setOrder(Context.STORAGE, List.of(new LayoutEntry.Stack(List.of(BP1, EC3)),
                new LayoutEntry.Spacer(0, 4), new LayoutEntry.Page(EC1)));
        // EC3 is not known, so the stack [BP1, EC3] shrinks to a plain BP1 page. EC2 is known but
        // not saved, so it is added after EC1. The spacer keeps its place.
        assertEquals(List.of(new LayoutEntry.Page(BP1), new LayoutEntry.Spacer(0, 4), new LayoutEntry.Page(EC1),
                new LayoutEntry.Page(EC2)), StorageOverlayLayout.snapshot(Context.STORAGE).entries());
    }
}
