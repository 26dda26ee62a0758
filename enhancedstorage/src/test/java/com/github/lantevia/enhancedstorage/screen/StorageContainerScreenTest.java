/*
 * Drives the mod's storage screen end to end through a booted host that takes text commands such
 * as joins, ticks, slash commands, clicks and key presses, then inspects the GUI element states
 * that each rendered frame returns. One host is booted for the whole class and shared by every
 * test, so each test opens its own menu, and the after-each hook puts the config fields back and
 * closes the screen. The helpers open a menu, render a frame at a mouse position, find an element
 * by its description and compare rectangles or fills. The tests combine them to check which screen
 * class opens, what the cards and slots draw, the tooltips and the item redraw rate.
 */
package com.github.lantevia.enhancedstorage.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daqem.uilib.gui.widget.EditBoxWidget;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.AnimatedItemRefreshRate;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.HighlightCopiesMode;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.renderer.state.gui.GuiDrawRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageContainerScreenTest {

    /**
     * Static so the single booted host keeps one run folder for every test in the class.
     */
    @TempDir
    static Path run;
    static Host host;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        host = Host.boot(run, Set.of());
        host.input("join");
        host.input("tick 3");
        // The index makes the pages known, so each gets a card.
        open("storage");
    }

    /**
     * Restores all four config fields the tests change and closes the screen, so a test that
     * turned an overlay off or changed a mode cannot alter what the next test sees.
     */
    @AfterEach
    void reset() {
        EnhancedStorageConfig.enableOverlay = true;
        EnhancedStorageConfig.enableRiftOverlay = true;
        EnhancedStorageConfig.highlightCopies = HighlightCopiesMode.HOLD_KEY;
        EnhancedStorageConfig.animatedItemRefreshRate = AnimatedItemRefreshRate.PER_SECOND_20;
        Minecraft.getInstance().gui.setScreen(null);
    }

    /** Sends the command and lets the menu and its contents arrive. */
    private static Screen open(String command) {
        // The two ticks after the command let the menu open and its slot contents arrive before
        // the current screen is read and returned.
        host.input("/" + command);
        host.input("tick 2");
        return Minecraft.getInstance().gui.screen();
    }

    private static List<GuiElementRenderState> frame(int mouseX, int mouseY) {
        // The partial-tick argument is passed as zero; the returned list is the frame's GUI
        // elements, whose describe strings the finders below match on.
        return Minecraft.getInstance().gameRenderer.render(mouseX, mouseY, 0);
    }

    private static GuiElementRenderState find(List<GuiElementRenderState> frame, String text) {
        // Takes the first match in draw order and otherwise fails with the searched text as the
        // message, so a failing test names the element it could not find.
        return frame.stream().filter(e -> e.describe().contains(text)).findFirst().orElseThrow(() -> new AssertionError(text));
    }

    /**
     * Edges are inclusive, so a rectangle holds itself; for example an outer span of 0..18 holds
     * an inner 1..17 but not 1..19.
     */
    private static boolean holds(ScreenRectangle outer, ScreenRectangle inner) {
        return inner.left() >= outer.left() && inner.top() >= outer.top()
                && inner.right() <= outer.right() && inner.bottom() <= outer.bottom();
    }

    /**
     * Only the low 24 bits of the drawn colour are compared, so any alpha passes, and the fill's
     * bounds must equal the given rectangle exactly rather than merely overlap it.
     */
    private static boolean filled(List<GuiElementRenderState> frame, ScreenRectangle at, int rgb) {
        return frame.stream().anyMatch(e -> e instanceof GuiDrawRenderState draw && draw.kind().equals("fill")
                && draw.bounds().equals(at) && (draw.color() & 0xFFFFFF) == rgb);
    }

    @Test
    void storageChestsOpenAsTheLiveScreenOnlyWithTheirOverlayOn() {
        // With the overlay setting on, the ender chest opens as the mod's screen; with it off the
        // screen must be exactly the plain ContainerScreen class, not a subclass.
        assertInstanceOf(StorageContainerScreen.class, open("ec 1"));
        EnhancedStorageConfig.enableOverlay = false;
        assertEquals(ContainerScreen.class, open("ec 1").getClass());
        // Rift storage follows its own setting.
        assertInstanceOf(StorageContainerScreen.class, open("riftstorage 1"));
        EnhancedStorageConfig.enableOverlay = true;
        EnhancedStorageConfig.enableRiftOverlay = false;
        assertEquals(ContainerScreen.class, open("riftstorage 1").getClass());
        // Turning the ender chest overlay back on is enough for ender chests even while the Rift
        // overlay stays off.
        assertInstanceOf(StorageContainerScreen.class, open("ec 1"));
    }

    @Test
    void aFirstRiftVisitListsEveryRiftPageAndTitlesTheOpenOneAsCaptured() {
        // As on a profile that never opened the Rift: the title alone makes its pages known.
        PageCache.getInstance().updateIndex(StorageKey.Type.RIFT, Set.of());
        open("riftstorage 1");
        List<GuiElementRenderState> frame = frame(0, 0);
        // A card for page 2 appears even though only page 1 was opened and the Rift index was
        // emptied.
        find(frame, "text Rift Page 2");
        // Only title lines starting with 'Rift Page 1 ' are checked, and the trailing space keeps
        // 'Rift Page 10' and higher out; none of them may end with the #FF555555 colour.
        assertTrue(frame.stream().map(GuiElementRenderState::describe)
                .filter(d -> d.startsWith("text Rift Page 1 ")).noneMatch(d -> d.endsWith("#FF555555")));
    }

    @Test
    void livePageFillsTheOpenCardAndAnotherCardOpensItsPage() {
        open("ec 1");
        List<GuiElementRenderState> frame = frame(0, 0);
        // The live 64-diamond stack must lie inside the active card's bounds, and the SkyBlock
        // Menu item must lie inside the inventory panel's bounds.
        assertTrue(holds(find(frame, "page/page_card_active").bounds(), find(frame, "item Diamond x64").bounds()));
        assertTrue(holds(find(frame, "panel/storage_inventory").bounds(), find(frame, "item SkyBlock Menu").bounds()));

        // One card to a row: scroll the next card into view and click its title row.
        host.input("scroll 200 100 -3");
        // Idle cards 18 pixels wide or narrower are skipped, and the visible, clipped bounds are
        // used so that the click below lands on the part that is actually on screen.
        ScreenRectangle card = frame(0, 0).stream()
                .filter(e -> e.describe().contains("page/page_card_idle") && e.bounds().width() > 18)
                .map(GuiElementRenderState::visibleBounds).findFirst().orElseThrow();
        // The first text drawn wholly inside that card is taken as its page name; it is read from
        // a fresh frame rendered at the same mouse position.
        String name = frame(0, 0).stream().filter(e -> e instanceof GuiDrawRenderState draw
                && draw.kind().equals("text") && holds(card, draw.bounds()))
                .map(e -> ((GuiDrawRenderState) e).detail()).findFirst().orElseThrow();
        // Clicks 20 pixels in from the card's left edge and 5 pixels down from its top, inside its
        // title row; the two ticks that follow let the new page's menu arrive.
        host.input("click " + (card.left() + 20) + " " + (card.top() + 5));
        host.input("tick 2");
        Screen page = assertInstanceOf(StorageContainerScreen.class, Minecraft.getInstance().gui.screen());
        // The new screen's title must parse to a key whose display name equals the clicked card's
        // text, and it must differ from the first ender chest page's title.
        assertEquals(name, StorageKey.fromTitle(page.getTitle()).orElseThrow().displayName());
        assertNotEquals("Ender Chest (1/3)", page.getTitle().getString());
    }

    @Test
    void liveSlotsCarrySearchAndCopyMarksAndClipTheirHoverHighlight() {
        // ALWAYS makes the copy marks show without any key being held.
        EnhancedStorageConfig.highlightCopies = HighlightCopiesMode.ALWAYS;
        Screen screen = open("ec 1");
        // The first edit box among the screen's children is taken as the search field, and
        // clicking 5 pixels into it focuses the field before the text is typed.
        EditBoxWidget search = screen.children().stream().filter(EditBoxWidget.class::isInstance)
                .map(EditBoxWidget.class::cast).findFirst().orElseThrow();
        host.input("click " + (search.getX() + 5) + " " + (search.getY() + 5));
        host.input("type golden");
        // The diamond slot is located in an unhovered frame; the mouse is then placed 2 pixels
        // inside it so that the next frame hovers it.
        ScreenRectangle diamond = find(frame(0, 0), "item Diamond x64").bounds();
        List<GuiElementRenderState> frame = frame(diamond.left() + 2, diamond.top() + 2);
        ScreenRectangle apple = find(frame, "item Golden Apple").bounds();
        ScreenRectangle copy = find(frame, "item Diamond x12").bounds();
        // The golden apple matches the search text and gets one fill, while the 12-diamond stack,
        // which holds the same item as the hovered one, gets two fills over its exact slot bounds.
        assertTrue(filled(frame, apple, 0x33CC33));
        assertTrue(filled(frame, copy, 0x101010));
        assertTrue(filled(frame, copy, 0x33CCFF));
        // The hover highlight is cut to the hovered slot's item area.
        assertEquals(diamond, find(frame, "minecraft:container/slot_highlight_back").visibleBounds());
    }

    @Test
    void hoveredLiveItemTooltipTotalsTheLivePageAndTheOtherCachedPages() {
        // ALWAYS puts the totals into the tooltip without any key being held.
        EnhancedStorageConfig.highlightCopies = HighlightCopiesMode.ALWAYS;
        // Backpack 1 holds 5 diamonds; Ender Chest 1 holds 64 + 12 live.
        open("bp 1");
        // The backpack is opened first so its page is cached, which makes the total 5 + 64 + 12 =
        // 81 across the cached backpack and the live ender chest.
        open("ec 1");
        ScreenRectangle diamond = find(frame(0, 0), "item Diamond x64").bounds();
        // The first element whose description contains 'tooltip ' is the tooltip drawn for the
        // hovered diamond slot.
        String tooltip = find(frame(diamond.left() + 2, diamond.top() + 2), "tooltip ").describe();
        assertTrue(tooltip.contains("Total: 81×"), tooltip);
        // Holding the key in hold-key mode hides the item's own tooltip; the totals box stays.
        EnhancedStorageConfig.highlightCopies = HighlightCopiesMode.HOLD_KEY;
        // The key is held for only the one frame that is read and is released before the
        // assertion, so a failing check does not leave it held.
        host.input("key 226 down");
        tooltip = find(frame(diamond.left() + 2, diamond.top() + 2), "tooltip ").describe();
        host.input("key 226 up");
        // The tooltip still shows 81× while no line names Diamond, so only the item's own tooltip
        // was dropped and the totals remain.
        assertTrue(tooltip.contains("81×") && !tooltip.contains("Diamond"), tooltip);
    }

    @Test
    void animatedItemsRedrawAtTheConfiguredRateOnlyWhileTheScreenShows() throws InterruptedException {
        // A golden apple with the glint override set is put in inventory slot 0, so the screen has
        // a glinting item to draw.
        ItemStack glinting = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("minecraft:golden_apple")), 1);
        glinting.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        Minecraft.getInstance().player.getInventory().setItem(0, glinting);
        EnhancedStorageConfig.animatedItemRefreshRate = AnimatedItemRefreshRate.PER_SECOND_5;
        open("ec 1");
        // One frame is rendered first so that the screen's first draw of its items is not counted
        // in the measurements below.
        frame(0, 0);
        // At most one refresh falls into four quick frames at five a second; 200 ms on, one is due
        // (it shows as an upload on the frame after).
        assertTrue(uploadsOverFrames(4) <= 1);
        // At five refreshes a second, one refresh falls due every 1000 / 5 = 200 ms, so after this
        // sleep exactly one upload must show over the next two frames.
        Thread.sleep(200);
        assertEquals(1, uploadsOverFrames(2));
        // A plain chest redraws them every frame again.
        EnhancedStorageConfig.enableOverlay = false;
        open("ec 1");
        // With the overlay off, the plain screen uploads the item once per frame, so four frames
        // give four uploads.
        assertEquals(4, uploadsOverFrames(4));
        Minecraft.getInstance().player.getInventory().setItem(0, ItemStack.EMPTY);
    }

    /** Item images drawn into the atlas over that many frames. */
    private static int uploadsOverFrames(int frames) {
        // Reads the atlas upload counter before and after rendering the frames at mouse 0,0 and
        // returns the difference, so uploads from earlier frames are not counted.
        int before = Minecraft.getInstance().gameRenderer.guiRenderer().itemAtlas().uploads();
        for (int i = 0; i < frames; i++) {
            frame(0, 0);
        }
        return Minecraft.getInstance().gameRenderer.guiRenderer().itemAtlas().uploads() - before;
    }
}
