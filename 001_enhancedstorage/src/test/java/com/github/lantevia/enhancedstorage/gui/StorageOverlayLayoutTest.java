package com.github.lantevia.enhancedstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.screen.IScreen;
import com.daqem.uilib.api.widget.IWidget;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayLayout.ResetPart;
import com.github.lantevia.enhancedstorage.gui.component.page.GridCellComponent;
import com.github.lantevia.enhancedstorage.gui.component.section.SectionHeaderComponent;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.LayoutSnapshot;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout.Context;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.PageOrder;
import com.github.lantevia.enhancedstorage.storage.data.PageWidths;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageOverlayLayoutTest {

    private static final StorageKey EC1 = new StorageKey(Type.ENDER_CHEST, 1);
    private static final StorageKey EC2 = new StorageKey(Type.ENDER_CHEST, 2);
    private static final StorageKey EC3 = new StorageKey(Type.ENDER_CHEST, 3);
    private static final StorageKey BP1 = new StorageKey(Type.BACKPACK, 1);
    private static final StorageKey RIFT1 = new StorageKey(Type.RIFT, 1);
    private static final int WIDTH = 640;
    private static final int HEIGHT = 400;

    @TempDir
    Path profile;

    @BeforeEach
    void emptyStores() {
        // Loading a folder without files leaves every store empty and loaded.
        for (var store : List.of(PageCache.getInstance(), PageLayout.getInstance(), PageWidths.getInstance(),
                PageNames.getInstance(), PageOrder.getInstance())) {
            store.load(profile);
        }
    }

    private static StorageOverlayLayout build(StorageOverlayLayout layout) {
        IScreen screen = new IScreen() {
            @Override
            public void addComponent(IComponent component) {
            }

            @Override
            public void addWidget(IWidget widget) {
            }
        };
        OverlayActions actions = new OverlayActions(key -> {}, command -> {}, () -> {}, () -> {}, () -> {});
        layout.build(screen, Minecraft.getInstance().font, WIDTH, HEIGHT, StorageOverlayState.session(), null, 0, actions);
        return layout;
    }

    private static List<LayoutEntry> pages(StorageKey... keys) {
        return List.of(keys).stream().<LayoutEntry>map(LayoutEntry.Page::new).toList();
    }

    @Test
    void snapshotResolvesTheSavedLayoutAgainstTheKnownPages() {
        // Nothing known: the export refuses an empty layout.
        assertEquals(0, StorageOverlayLayout.snapshot(Context.STORAGE).pageCount());
        PageCache.getInstance().addKnown(Set.of(BP1, EC2, RIFT1, EC1));
        // No saved layout: the known pages in default order, each in its own context.
        assertEquals(pages(EC1, EC2, BP1), StorageOverlayLayout.snapshot(Context.STORAGE).entries());
        assertEquals(pages(RIFT1), StorageOverlayLayout.snapshot(Context.RIFT).entries());
        // A saved layout keeps its shape: a page no longer known goes, a new one joins after its
        // default neighbour.
        PageLayout.getInstance().setOrder(Context.STORAGE, List.of(new LayoutEntry.Stack(List.of(BP1, EC3)),
                new LayoutEntry.Spacer(0, 4), new LayoutEntry.Page(EC1)));
        assertEquals(List.of(new LayoutEntry.Page(BP1), new LayoutEntry.Spacer(0, 4), new LayoutEntry.Page(EC1),
                new LayoutEntry.Page(EC2)), StorageOverlayLayout.snapshot(Context.STORAGE).entries());
    }

    @Test
    void stackMatesShareOneColumnAndPreviewsKeepTheCells() {
        PageCache.getInstance().addKnown(Set.of(EC1, EC2, EC3, BP1));
        List<LayoutEntry> saved = List.of(new LayoutEntry.Page(EC1), new LayoutEntry.Stack(List.of(EC2, EC3)),
                new LayoutEntry.Page(BP1));
        PageLayout.getInstance().setOrder(Context.STORAGE, saved);
        StorageOverlayLayout layout = build(StorageOverlayLayout.forEditMode(false));
        List<GridCellComponent> cells = List.copyOf(layout.getCells());

        assertEquals(1, StorageOverlayLayout.stackStart(cells, 2));
        assertEquals(3, StorageOverlayLayout.stackEnd(cells, 1));
        assertEquals(0, StorageOverlayLayout.stackStart(cells, 0));
        assertEquals(1, StorageOverlayLayout.stackEnd(cells, 0));
        assertEquals(1, layout.entryIndexOfCell(2));
        assertEquals(cells.get(1).bounds().x(), cells.get(2).bounds().x());
        assertTrue(cells.get(2).bounds().y() >= cells.get(1).bounds().bottom());

        // A section drag hands over a cell order: stack mates kept together become one stack again,
        // the same cell objects are shown, and nothing is saved.
        layout.previewOrder(List.of(cells.get(3), cells.get(1), cells.get(2), cells.get(0)));
        assertEquals(List.of(new LayoutEntry.Page(BP1), new LayoutEntry.Stack(List.of(EC2, EC3)),
                new LayoutEntry.Page(EC1)), layout.currentEntries());
        assertSame(cells.get(0), layout.getCells().get(3));
        assertEquals(saved, StorageOverlayLayout.snapshot(Context.STORAGE).entries());
    }

    @Test
    void applyAndResetChangeOnlyThePickedPartsOfTheEditedContext() {
        PageCache.getInstance().addKnown(Set.of(EC1, EC2, RIFT1));
        PageWidths.getInstance().set(EC1, 5);
        PageWidths.getInstance().set(RIFT1, 4);
        PageNames.getInstance().set(EC1, "Ores");
        StorageOverlayLayout layout = StorageOverlayLayout.forEditMode(false);
        LayoutSnapshot shared = new LayoutSnapshot(pages(EC2, EC1), Map.of(EC2, 12), Map.of(EC2, "Tools"));

        layout.applySnapshot(shared, false, true, false);
        assertEquals(new LayoutSnapshot(pages(EC1, EC2), Map.of(EC2, 12), Map.of(EC1, "Ores")), layout.snapshot());
        assertEquals(4, PageWidths.getInstance().get(RIFT1).orElseThrow());
        assertEquals(0, layout.customCount(ResetPart.ARRANGEMENT));

        layout.applySnapshot(shared, true, false, true);
        assertEquals(shared, layout.snapshot());
        assertEquals(2, layout.customCount(ResetPart.ARRANGEMENT));
        assertEquals(1, layout.customCount(ResetPart.NAMES));

        layout.resetLayout(EnumSet.of(ResetPart.ARRANGEMENT, ResetPart.NAMES));
        assertEquals(new LayoutSnapshot(pages(EC1, EC2), Map.of(EC2, 12), Map.of()), layout.snapshot());
        assertEquals(1, layout.customCount(ResetPart.WIDTHS));
        assertEquals(0, layout.customCount(ResetPart.NAMES));
    }

    @Test
    void hitTestsFindRowsSectionsBoundariesAndTheEnd() {
        PageCache.getInstance().addKnown(Set.of(EC1, EC2, EC3));
        LayoutEntry.Section ores = new LayoutEntry.Section(0, "Ores", false);
        PageLayout.getInstance().setOrder(Context.STORAGE, List.of(new LayoutEntry.Page(EC1), ores,
                new LayoutEntry.Page(EC2), new LayoutEntry.SectionEnd(), new LayoutEntry.Page(EC3)));
        StorageOverlayLayout layout = build(StorageOverlayLayout.forEditMode(false));
        List<GridCellComponent> cells = layout.getCells();
        SectionHeaderComponent header = (SectionHeaderComponent) cells.get(1);
        Rect first = cells.get(0).bounds();
        Rect inSection = cells.get(2).bounds();
        Rect last = cells.get(4).bounds();

        assertSame(cells.get(0), layout.ungroupedRowAt(first.x() + 1, first.y() + 1).first());
        assertSame(header, layout.sectionFrameAt(header.bounds().x() + 1, header.bounds().y() + 1).header());
        assertSame(header, layout.sectionFrameAt(inSection.x() + 1, inSection.y() + 1).header());
        assertNull(layout.ungroupedRowAt(inSection.x() + 1, inSection.y() + 1));
        assertNull(layout.sectionFrameAt(last.x() + 1, last.y() + 1));

        // The line between the first row and the section: a section inserted there goes before the header.
        StorageOverlayLayout.SectionSlot slot = layout.sectionSlotAt(first.x() + 1, first.bottom() + 1);
        assertEquals(1, slot.index());
        assertNull(layout.sectionSlotAt(first.x() + 1, first.y() + first.height() / 2));
        // The whole gap counts while dragging, not only the line.
        assertEquals(1, layout.boundaryAt(first.x() + 1, header.bounds().y() - 1, true).index());

        assertFalse(layout.isPastLastCell(last.x() + 1, last.y() + 1));
        assertTrue(layout.isPastLastCell(last.right() + 1, last.y() + 1));
        assertTrue(layout.isPastLastCell(last.x() + 1, last.bottom() + 1));
        assertEquals(5, layout.spacerSlotAt(last.right() + 1, last.y() + 1));
        assertEquals(3, layout.spacerSlotAt(inSection.right() + 1, inSection.y() + 1));
        assertEquals(-1, layout.spacerSlotAt(first.x() + 1, first.y() + 1));
    }
}
