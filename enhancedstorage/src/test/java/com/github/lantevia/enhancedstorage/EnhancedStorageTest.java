/*
 * Drives the mod end to end through a booted host: a line is typed as a command, key press or
 * tick, and the test then checks the open screen, the chat, the clipboard and the shared PageCache
 * singleton. The host is booted once for the whole class, so all tests share one world, one cache
 * and one set of loaded stores. State from one test carries into the next, which is why test order
 * matters. Each test starts with no screen open, because close() clears it.
 */
package com.github.lantevia.enhancedstorage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.lantevia.enhancedstorage.gui.StorageOverlayState;
import com.github.lantevia.enhancedstorage.storage.data.LayoutTransfer;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout.Context;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;
import com.github.lantevia.enhancedstorage.storage.io.ProfileScopedStore;
import com.github.lantevia.enhancedstorage.storage.profile.ProfileSession;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The mod as a player uses it: commands, the open-storage key and page capture. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EnhancedStorageTest {

    /**
     * Static so that the one temporary directory serves the host for the whole class rather than a
     * fresh one per test.
     */
    @TempDir
    static Path run;
    static Host host;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        host = Host.boot(run, Set.of());
        // Joining and then ticking once puts the player in a world before any test runs, so
        // commands and the open-storage key have somewhere to act.
        host.input("join");
        host.input("tick");
    }

    @AfterEach
    void close() {
        // open() reads whatever screen is current, so a menu left over from an earlier test would
        // be mistaken for the new one.
        Minecraft.getInstance().gui.setScreen(null);
    }

    /** Types the line and lets the server's menu and its content arrive. */
    private static Screen open(String line) {
        host.input(line);
        // Two ticks are needed: as the Ender Chest case below shows, the menu is open after one
        // tick but its content is only captured after the second.
        host.input("tick 2");
        return Minecraft.getInstance().gui.screen();
    }

    private static List<Component> chat() {
        return Minecraft.getInstance().gui.getChat().messages;
    }

    private static String name(StorageKey key, int slot) {
        // orElseThrow makes the test fail outright when the page was never captured, rather than
        // failing later on a null.
        return PageCache.getInstance().get(key).orElseThrow().items().get(slot).getHoverName().getString();
    }

    @Test
    void startRegistersTheCommandsAndTheProfileStores() {
        for (String command : List.of("enhancedstorage", "es", "ecs")) {
            assertNotNull(ClientCommandInternals.getDispatcher().getRoot().getChild(command), command);
        }
        // The expected list is ordered, so this also pins the order in which the stores were
        // registered with the profile session.
        assertEquals(List.of("storage_pages.dat", "storage_names.dat", "storage_order.dat", "storage_widths.dat",
                "storage_layout.dat"), ProfileSession.getInstance().stores().stream().map(ProfileScopedStore::fileName).toList());
    }

    @Test
    void ecsSetsTheSearchQueryAndOpensStorage() {
        // The trailing space is part of each prefix, so appending the query yields a full command
        // line.
        for (String command : List.of("/ecs ", "/es ecs ")) {
            assertEquals("Storage", open(command + "gold apple").getTitle().getString());
            assertEquals("gold apple", StorageOverlayState.session().getSearchQuery());
            close();
        }
    }

    @Test
    @Order(1)
    void layoutExportCopiesTheCodeOnceThePagesAreKnown() throws LayoutTransfer.InvalidCodeException {
        var clipboard = Minecraft.getInstance().keyboardHandler;
        clipboard.setClipboard("kept");
        host.input("/es layout export rift");
        // With no Rift pages known, the export sends a chat notice and leaves the clipboard as it
        // was.
        assertEquals("kept", clipboard.getClipboard());
        assertEquals("[EnhancedStorage] No Rift Storage pages known yet. Open your Rift Storage first.",
                chat().getLast().getString());

        open("/riftstorage 1");
        host.input("/es layout export rift");
        assertTrue(clipboard.getClipboard().startsWith("ES1:"));
        LayoutTransfer.Shared shared = LayoutTransfer.decode(clipboard.getClipboard());
        assertEquals(Context.RIFT, shared.context());
        // The Rift title names a total of two pages, so both become known even though only page 1
        // was opened.
        assertEquals(2, shared.layout().pageCount());
    }

    @Test
    void debugPrintsTheReportAndEveryLineCopiesAllOfIt() {
        int before = chat().size();
        host.input("/es debug");
        List<Component> lines = List.copyOf(chat().subList(before, chat().size()));
        String report = lines.stream().map(line -> ChatFormatting.stripFormatting(line.getString()))
                .collect(Collectors.joining("\n"));
        assertTrue(report.contains("\nstorage_layout.dat: loaded=true, dirty="), report);
        assertTrue(report.contains("\nCached pages: "), report);
        for (Component line : lines) {
            // Every line carries the whole report, joined by newlines, so clicking any single line
            // copies all of it.
            assertEquals(new ClickEvent.CopyToClipboard(report), line.getStyle().getClickEvent());
        }
    }

    @Test
    void openStorageKeySendsStorageOnlyInSkyblockAndInWorld() {
        host.input("bind key.enhanced_storage.open_storage 18");
        var inventory = Minecraft.getInstance().player.getInventory();
        ItemStack menuItem = inventory.getItem(8);
        // Emptying the last hotbar slot removes the SkyBlock menu item, which makes SkyblockState
        // report that the player is not in SkyBlock.
        inventory.setItem(8, ItemStack.EMPTY);
        host.input("key 18");
        host.input("tick");
        assertNull(Minecraft.getInstance().gui.screen());
        // A press outside SkyBlock or outside a world is dropped, not sent once back.
        inventory.setItem(8, menuItem);
        host.input("leave");
        host.input("key 18");
        host.input("tick");
        host.input("join");
        // Several ticks after rejoining give a press queued from before time to be sent, so a null
        // screen here shows that it was really dropped.
        host.input("tick 3");
        assertNull(Minecraft.getInstance().gui.screen());

        assertEquals("Storage", open("key 18").getTitle().getString());
    }

    @Test
    void storageMenusAreCapturedWhenTheirContentArrivesAndChanges() {
        PageCache cache = PageCache.getInstance();
        StorageKey gone = new StorageKey(Type.BACKPACK, 7);
        StorageKey ec1 = new StorageKey(Type.ENDER_CHEST, 1);
        StorageKey bp4 = new StorageKey(Type.BACKPACK, 4);
        cache.addKnown(Set.of(gone));
        // The page is both known and captured with empty contents, so the pruning below can be
        // checked on both sets.
        cache.put(gone, List.of());
        open("/storage");
        assertEquals("Ender Chest Page 1", name(new StorageKey(Type.STORAGE_INDEX, 1), 0));
        assertTrue(cache.allKnown().containsAll(Set.of(ec1, new StorageKey(Type.ENDER_CHEST, 3), bp4)));
        // The index prunes pages it no longer shows once its icons have settled, even though the
        // pages it found rebuilt the screen.
        assertTrue(cache.allKnown().contains(gone));
        // Ten ticks let the index icons settle; only then does updateIndex forget the backpack
        // page the index no longer shows.
        host.input("tick 10");
        assertFalse(cache.allKnown().contains(gone));
        assertTrue(cache.get(gone).isEmpty(), "its contents are dropped with it");

        host.input("/ec 1");
        host.input("tick");
        assertTrue(cache.get(ec1).isEmpty(), "captured before the content arrived");
        host.input("tick");
        assertEquals("Diamond", name(ec1, 0));

        AbstractContainerMenu menu = ((AbstractContainerScreen<?>) open("/bp 4")).getMenu();
        assertEquals("Cobblestone", name(bp4, 0));
        // Copying slot 9 into slot 10 under the next state id changes the slots without any new
        // content from the server, so ContainerContentTracker sees a real change on the next tick.
        menu.setItem(10, menu.getStateId() + 1, menu.getSlot(9).getItem().copy());
        host.input("tick");
        assertEquals("Cobblestone", name(bp4, 1));

        // The Rift title alone makes every Rift page known.
        host.input("/riftstorage 1");
        assertTrue(cache.allKnown().contains(new StorageKey(Type.RIFT, 2)));
        host.input("tick 2");
        assertEquals("Rift Core", name(new StorageKey(Type.RIFT, 1), 0));
    }
}
