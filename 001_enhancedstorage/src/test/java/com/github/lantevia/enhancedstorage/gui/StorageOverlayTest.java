package com.github.lantevia.enhancedstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.LayoutSnapshot;
import com.github.lantevia.enhancedstorage.storage.data.LayoutTransfer;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout.Context;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageOverlayTest {

    private static final StorageKey EC1 = new StorageKey(Type.ENDER_CHEST, 1);
    private static final StorageKey EC2 = new StorageKey(Type.ENDER_CHEST, 2);

    @TempDir
    static Path run;
    static Host host;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        host = Host.boot(run, Set.of());
        host.input("join");
        host.input("tick 3");
        // The index makes the pages known; the two Ender Chest pages are cached on the way.
        for (String command : List.of("storage", "ec 1", "ec 2")) {
            host.input("/" + command);
            host.input("tick 2");
        }
        // Room for the first cards side by side.
        EnhancedStorageConfig.overlayGuiScale = 2;
    }

    @AfterEach
    void close() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    private static List<GuiElementRenderState> open(String command) {
        host.input(command);
        host.input("tick 1");
        return frame();
    }

    private static List<GuiElementRenderState> frame() {
        return Minecraft.getInstance().gameRenderer.render(0, 0, 0);
    }

    private static GuiElementRenderState find(List<GuiElementRenderState> frame, String text) {
        return frame.stream().filter(e -> e.describe().contains(text)).findFirst().orElseThrow(() -> new AssertionError(text));
    }

    /** The page card holding the title. */
    private static ScreenRectangle card(List<GuiElementRenderState> frame, String title) {
        ScreenRectangle text = find(frame, "text " + title).bounds();
        return frame.stream().filter(e -> e.describe().contains("page/page_card_") && holds(e.bounds(), text))
                .map(GuiElementRenderState::bounds).findFirst().orElseThrow();
    }

    private static boolean holds(ScreenRectangle outer, ScreenRectangle inner) {
        return inner.left() >= outer.left() && inner.top() >= outer.top()
                && inner.right() <= outer.right() && inner.bottom() <= outer.bottom();
    }

    private static void click(int x, int y) {
        host.input("click " + x + " " + y);
        host.input("release " + x + " " + y);
    }

    @Test
    void viewShowsTheCachedPagesAndACardClickSelectsItsPage() {
        List<GuiElementRenderState> frame = open("/es test_storage");
        assertInstanceOf(StorageOverlay.class, Minecraft.getInstance().gui.screen());
        assertTrue(holds(card(frame, "Ender Chest Page 1"), find(frame, "item Diamond x64").bounds()));

        ScreenRectangle page2 = card(frame, "Ender Chest Page 2");
        click(page2.left() + 20, page2.top() + 30);
        assertEquals(EC2, StorageOverlayState.session().getOpenKey());
        assertTrue(find(frame(), "page/page_card_active").bounds().equals(page2));
    }

    @Test
    void editorDragStacksAPageOnAnotherAndUndoTakesItBack() {
        List<GuiElementRenderState> frame = open("/es edit");
        ScreenRectangle page1 = card(frame, "Ender Chest Page 1");
        ScreenRectangle page2 = card(frame, "Ender Chest Page 2");
        host.input("click " + (page1.left() + 20) + " " + (page1.top() + 40));
        host.input("drag " + (page1.left() + 30) + " " + (page1.top() + 40));
        // The top band of a card stacks the dragged page above it.
        host.input("drag " + (page2.left() + 20) + " " + (page2.top() + 2));
        host.input("release " + (page2.left() + 20) + " " + (page2.top() + 2));
        host.input("tick 1");
        assertEquals(new LayoutEntry.Stack(List.of(EC1, EC2)), StorageOverlayLayout.snapshot(Context.STORAGE).entries().getFirst());

        host.input("key 29 ctrl");
        assertEquals(new LayoutEntry.Page(EC1), StorageOverlayLayout.snapshot(Context.STORAGE).entries().getFirst());
    }

    @Test
    void pasteRefusesAnotherContextsLayoutAndImportsThePickedParts() {
        var clipboard = Minecraft.getInstance().keyboardHandler;
        StorageKey rift = new StorageKey(Type.RIFT, 1);
        clipboard.setClipboard(LayoutTransfer.encode(Context.RIFT,
                new LayoutSnapshot(List.of(new LayoutEntry.Page(rift)), Map.of(), Map.of())));
        find(open("/es layout import"), "This layout is for Rift Storage.");

        close();
        clipboard.setClipboard(LayoutTransfer.encode(Context.STORAGE, new LayoutSnapshot(
                List.of(new LayoutEntry.Page(EC2), new LayoutEntry.Page(EC1)), Map.of(), Map.of(EC2, "Tools"))));
        ScreenRectangle button = find(open("/es layout import"), "text Import Selected").bounds();
        click(button.left() + 2, button.top() + 2);
        host.input("tick 1");
        List<LayoutEntry> entries = StorageOverlayLayout.snapshot(Context.STORAGE).entries();
        assertTrue(entries.indexOf(new LayoutEntry.Page(EC2)) < entries.indexOf(new LayoutEntry.Page(EC1)), entries::toString);
        assertEquals("Tools", PageNames.getInstance().get(EC2).orElseThrow());
        find(frame(), "text Layout imported.");
    }
}
