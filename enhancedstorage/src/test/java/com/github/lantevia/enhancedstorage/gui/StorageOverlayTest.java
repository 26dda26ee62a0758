/*
 * Drives the storage overlay and its layout editor through one test host for the whole class. Boot
 * opens the index, two Ender Chest pages and the rift menu, so the pages are known and cached for
 * every test. Each test starts from default layouts in both contexts. Afterwards a held key is
 * released, two config fields are put back and the screen closes. Tests open a screen by command
 * and render a frame of draw states. They find cards, items, sprites and texts by their
 * description, then click, drag, type or press keys, and check the session's open page, the layout
 * snapshot and the name and width stores.
 */
package com.github.lantevia.enhancedstorage.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daqem.uilib.gui.widget.EditBoxWidget;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.BackgroundType;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayLayout.ResetPart;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.LayoutSnapshot;
import com.github.lantevia.enhancedstorage.storage.data.LayoutTransfer;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout.Context;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.PageWidths;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey.Type;

import eu.midnightdust.lib.config.MidnightConfig;
import eu.midnightdust.lib.config.MidnightConfigScreen;

import host.Host;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.GuiDrawRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageOverlayTest {

    private static final StorageKey EC1 = new StorageKey(Type.ENDER_CHEST, 1);
    private static final StorageKey EC2 = new StorageKey(Type.ENDER_CHEST, 2);
    private static final StorageKey EC3 = new StorageKey(Type.ENDER_CHEST, 3);
    private static final StorageKey BP1 = new StorageKey(Type.BACKPACK, 1);
    private static final StorageKey RIFT1 = new StorageKey(Type.RIFT, 1);
    private static final StorageKey RIFT2 = new StorageKey(Type.RIFT, 2);

    @TempDir
    static Path run;
    /**
     * Shared by every test, so the pages made known and cached during boot carry through the
     * class.
     */
    static Host host;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        host = Host.boot(run, Set.of());
        host.input("join");
        // Ticks let the join settle before the storage commands run.
        host.input("tick 3");
        // The index makes the pages known; the two Ender Chest pages are cached on the way, and the
        // rift menu registers the rift pages.
        for (String command : List.of("storage", "ec 1", "ec 2", "riftstorage 1")) {
            host.input("/" + command);
            host.input("tick 2");
        }
        // Room for the first cards side by side.
        EnhancedStorageConfig.overlayGuiScale = 2;
    }

    @BeforeEach
    void defaultLayouts() {
        for (boolean rift : new boolean[] {false, true}) {
            // False picks the storage editor and true the rift one; resetting every part in both
            // means no test sees another test's layout edits.
            StorageOverlayLayout.forEditMode(rift).resetLayout(EnumSet.allOf(ResetPart.class));
        }
    }

    @AfterEach
    void close() {
        // Key 226 is released even when a test fails while still holding it.
        host.input("key 226 up");
        // Config fields that single tests change are put back to the values the other tests
        // expect.
        EnhancedStorageConfig.hidePagesWithoutCopies = false;
        EnhancedStorageConfig.backgroundType = BackgroundType.LIGHT;
        Minecraft.getInstance().gui.setScreen(null);
    }

    private static List<GuiElementRenderState> open(String command) {
        host.input(command);
        // One tick lets the command open its screen before the frame is drawn.
        host.input("tick 1");
        return frame();
    }

    private static List<GuiElementRenderState> frame() {
        return frame(0, 0);
    }

    private static List<GuiElementRenderState> frame(int mouseX, int mouseY) {
        // Renders at the given mouse position, so hover marks and tooltips show in the returned
        // draw states.
        return Minecraft.getInstance().gameRenderer.render(mouseX, mouseY, 0);
    }

    private static List<LayoutEntry> entries(Context context) {
        return StorageOverlayLayout.snapshot(context).entries();
    }

    private static StorageKey openKey() {
        return StorageOverlayState.session().getOpenKey();
    }

    private static GuiElementRenderState find(List<GuiElementRenderState> frame, String text) {
        // Returns the first draw state whose description contains the text; the text is also the
        // failure message.
        return frame.stream().filter(e -> e.describe().contains(text)).findFirst().orElseThrow(() -> new AssertionError(text));
    }

    /** The page card holding the title. */
    private static ScreenRectangle card(List<GuiElementRenderState> frame, String title) {
        ScreenRectangle text = find(frame, "text " + title).bounds();
        // The card is the page-card sprite whose bounds contain the title text, so it is that
        // page's card and not just any card; the prefix matches the active variant too.
        return frame.stream().filter(e -> e.describe().contains("page/page_card_") && holds(e.bounds(), text))
                .map(GuiElementRenderState::bounds).findFirst().orElseThrow();
    }

    private static boolean holds(ScreenRectangle outer, ScreenRectangle inner) {
        // Containment includes the edges on all four sides.
        return inner.left() >= outer.left() && inner.top() >= outer.top()
                && inner.right() <= outer.right() && inner.bottom() <= outer.bottom();
    }

    private static void click(int x, int y) {
        host.input("click " + x + " " + y);
        // A press and a release at one point make one full click.
        host.input("release " + x + " " + y);
    }

    private static void clickOn(List<GuiElementRenderState> frame, String text) {
        ScreenRectangle at = find(frame, text).bounds();
        // Clicks 2 px inside the element's top-left corner.
        click(at.left() + 2, at.top() + 2);
    }

    private static void rightClick(int x, int y) {
        host.input("click " + x + " " + y + " 3");
        host.input("release " + x + " " + y + " 3");
    }

    /** Picks the cell up at the first point, carries it to the second and drops it there. */
    private static void dragTo(int x, int y, int toX, int toY) {
        host.input("click " + x + " " + y);
        // A first 10 px move starts the carry before the move to the target, as every drag in
        // these tests does.
        host.input("drag " + (x + 10) + " " + y);
        host.input("drag " + toX + " " + toY);
        host.input("release " + toX + " " + toY);
    }

    private static boolean filled(List<GuiElementRenderState> frame, ScreenRectangle at, int rgb) {
        // Only the RGB bits are compared, with alpha masked off, and the fill must have exactly
        // the given bounds.
        return frame.stream().anyMatch(e -> e instanceof GuiDrawRenderState draw && draw.kind().equals("fill")
                && draw.bounds().equals(at) && (draw.color() & 0xFFFFFF) == rgb);
    }

    /** Clicks the open slider at its left end: the smallest width, 2 slots. */
    private static void slideToTheLeftEnd() {
        ScreenRectangle slider = find(frame(), "button/slider_button").bounds();
        // 1 px from the slider's left edge and 5 px down, inside its track.
        click(slider.left() + 1, slider.top() + 5);
    }

    @Test
    void viewShowsTheCachedPagesAndACardClickSelectsItsPage() {
        List<GuiElementRenderState> frame = open("/es test_storage");
        assertInstanceOf(StorageOverlay.class, Minecraft.getInstance().gui.screen());
        // The cached Diamond stack is drawn inside page 1's card.
        assertTrue(holds(card(frame, "Ender Chest Page 1"), find(frame, "item Diamond x64").bounds()));

        ScreenRectangle page2 = card(frame, "Ender Chest Page 2");
        // 20 px in and 30 px down lands in the card body, away from the title.
        click(page2.left() + 20, page2.top() + 30);
        assertEquals(EC2, StorageOverlayState.session().getOpenKey());
        // The fresh frame draws page 2's card with the active sprite, in the same place.
        assertEquals(page2, find(frame(), "page/page_card_active").bounds());
    }

    @Test
    void viewFoldsASectionByItsArrowForGoodAndItsPagesLeaveTheOverview() {
        // The section starts expanded; the arrow click must save its collapsed copy.
        LayoutEntry.Section ores = new LayoutEntry.Section(0, "Ores", false);
        PageLayout.getInstance().setOrder(Context.STORAGE, List.of(ores, new LayoutEntry.Page(EC1), new LayoutEntry.SectionEnd()));
        List<GuiElementRenderState> frame = open("/es test_storage");
        // Before the fold, page 1's title is drawn.
        find(frame, "text Ender Chest Page 1");
        clickOn(frame, "common/section_expand_arrow");
        assertEquals(ores.withCollapsed(true), entries(Context.STORAGE).getFirst());
        // A new frame is drawn, because the old one still holds the title.
        assertTrue(frame().stream().noneMatch(e -> e.describe().contains("text Ender Chest Page 1")));
    }

    @Test
    void editorDragStacksAPageOnAnotherAndUndoTakesItBack() {
        List<GuiElementRenderState> frame = open("/es edit");
        ScreenRectangle page1 = card(frame, "Ender Chest Page 1");
        ScreenRectangle page2 = card(frame, "Ender Chest Page 2");
        // A press in page 1's body, then a 10 px move, starts the drag.
        host.input("click " + (page1.left() + 20) + " " + (page1.top() + 40));
        host.input("drag " + (page1.left() + 30) + " " + (page1.top() + 40));
        // The top band of a card stacks the dragged page above it.
        host.input("drag " + (page2.left() + 20) + " " + (page2.top() + 2));
        host.input("release " + (page2.left() + 20) + " " + (page2.top() + 2));
        host.input("tick 1");
        // Dropping on the top 2 px of page 2 stacks EC1 above EC2 as the first entry.
        assertEquals(new LayoutEntry.Stack(List.of(EC1, EC2)), StorageOverlayLayout.snapshot(Context.STORAGE).entries().getFirst());
        // Stack mates share one column, the first above.
        frame = frame();
        ScreenRectangle upper = card(frame, "Ender Chest Page 1");
        ScreenRectangle lower = card(frame, "Ender Chest Page 2");
        assertEquals(upper.left(), lower.left());
        assertTrue(lower.top() >= upper.bottom());

        // The ctrl chord is the undo; it takes the stack back to a plain page 1.
        host.input("key 29 ctrl");
        assertEquals(new LayoutEntry.Page(EC1), StorageOverlayLayout.snapshot(Context.STORAGE).entries().getFirst());
    }

    @Test
    void importRefusesAnotherContextsLayoutAndADamagedCode() {
        var clipboard = Minecraft.getInstance().keyboardHandler;
        // A valid code for the rift context is put on the clipboard and then imported from the
        // storage side.
        clipboard.setClipboard(LayoutTransfer.encode(Context.RIFT,
                new LayoutSnapshot(List.of(new LayoutEntry.Page(RIFT1)), Map.of(), Map.of())));
        find(open("/es layout import"), "This layout is for Rift Storage.");
        // Calls the after-each hook directly, so the second import starts with no screen open.
        close();
        // A code with the right prefix but a short body.
        clipboard.setClipboard(LayoutTransfer.PREFIX + "H4sIAAAA");
        find(open("/es layout import"), "That layout is incomplete or damaged.");
    }

    @Test
    void viewNavigatesByItsRowsTheArrowKeysAndTheIndexIcons() {
        List<GuiElementRenderState> frame = open("/es test_storage");
        // The navigation lists the pages in layout order; the second row is Ender Chest Page 2.
        ScreenRectangle row = frame.stream().filter(e -> e.describe().contains("common/nav_page"))
                .skip(1).findFirst().orElseThrow().bounds();
        // The first nav_page sprite is skipped; clicking 20 px past the second's right edge, 2 px
        // down, lands on the row for Ender Chest Page 2.
        click(row.right() + 20, row.top() + 2);
        assertEquals(EC2, openKey());
        // Key 79 steps from EC2 to EC3. Two presses of key 80 step back through EC2 to EC1.
        host.input("key 79");
        assertEquals(EC3, openKey());
        host.input("key 80");
        host.input("key 80");
        assertEquals(EC1, openKey());
        // The backpack's icon was drawn in the first frame; clicking it opens the backpack page.
        ScreenRectangle icon = find(frame, "item Backpack Slot 1").bounds();
        click(icon.left() + 2, icon.top() + 2);
        assertEquals(BP1, openKey());
    }

    @Test
    void searchMarksMatchesDimsPagesWithoutThemAndItsKeyTakesTheHoveredItem() {
        open("/es test_storage");
        // The search box is the screen's first EditBoxWidget child.
        EditBoxWidget search = Minecraft.getInstance().gui.screen().children().stream()
                .filter(EditBoxWidget.class::isInstance).map(EditBoxWidget.class::cast).findFirst().orElseThrow();
        click(search.getX() + 5, search.getY() + 5);
        host.input("type golden");
        List<GuiElementRenderState> frame = frame();
        // A match gets a 0x33CC33 fill under it, and an item that does not match gets 0x101010.
        assertTrue(filled(frame, find(frame, "item Golden Apple").bounds(), 0x33CC33));
        assertTrue(filled(frame, find(frame, "item Diamond x64").bounds(), 0x101010));
        // Page 1 holds the apple, page 2 does not: its navigation row is dimmed like that of the
        // uncached page 3.
        List<Integer> rows = frame.stream().filter(e -> e.describe().startsWith("text Ender Ches..."))
                .map(e -> ((GuiDrawRenderState) e).color()).toList();
        // Navigation titles are cut to "Ender Ches..."; the three rows are pages 1, 2 and 3.
        assertNotEquals(rows.get(0), rows.get(1));
        assertEquals(rows.get(2), rows.get(1));

        // Once Esc leaves the box, the search key searches for the hovered item.
        host.input("key 41");
        // The hovered-item search is bound to key 34 for this test.
        host.input("bind key.enhanced_storage.search_hovered 34");
        ScreenRectangle diamond = find(frame, "item Diamond x64").bounds();
        // Drawing a frame with the mouse on the diamond sets the hover that the key reads.
        frame(diamond.left() + 2, diamond.top() + 2);
        host.input("key 34");
        // The box is filled with the hovered item's name, without its count.
        assertEquals("Diamond", search.getValue());
    }

    @Test
    void holdingTheCopyKeyMarksCopiesTotalsThemAndHidesPagesWithoutThem() {
        // With pages that lack copies hidden, only page 1 stays while the key is held.
        EnhancedStorageConfig.hidePagesWithoutCopies = true;
        ScreenRectangle diamond = find(open("/es test_storage"), "item Diamond x64").bounds();
        // Holding key 226 down marks copies of the hovered item.
        host.input("key 226 down");
        List<GuiElementRenderState> frame = frame(diamond.left() + 2, diamond.top() + 2);
        // The other Diamond stack on page 1, x12, gets a 0x33CCFF fill.
        assertTrue(filled(frame, find(frame, "item Diamond x12").bounds(), 0x33CCFF));
        // The item's tooltip gives way to the total box: 64 + 12 on page 1.
        find(frame, "tooltip 76×");
        assertTrue(frame().stream().noneMatch(e -> e.describe().contains("text Ender Chest Page 2")));
        host.input("key 226 up");
        // Releasing the key brings page 2 back.
        find(frame(), "text Ender Chest Page 2");
    }

    @Test
    void toolbarCyclesTheThemeAndOpensTheSettingsAndTheEditor() {
        clickOn(open("/es test_storage"), "icons/icon_light");
        // The new theme is saved: a restart reads it back.
        EnhancedStorageConfig.backgroundType = BackgroundType.LIGHT;
        MidnightConfig.init("enhanced_storage", EnhancedStorageConfig.class);
        assertEquals(BackgroundType.TRANSPARENT, EnhancedStorageConfig.backgroundType);
        List<GuiElementRenderState> frame = frame();
        // The panel sprite switches to the transparent set.
        find(frame, "transparent/panel/main_panel");
        clickOn(frame, "icons/gear_icon");
        assertInstanceOf(MidnightConfigScreen.class, Minecraft.getInstance().gui.screen());
        // Closing the settings returns to the overlay, whose edit button opens the editor.
        host.input("close");
        // The settings screen closed back to the overlay, so a new frame shows its toolbar.
        clickOn(frame(), "icons/edit_icon");
        // The reset icon appears only in the editor.
        find(frame(), "icons/reset_icon");
    }

    @Test
    void riftEditorSharesItsLayoutAndImportsOnlyTheTickedPartsAsOneStep() throws LayoutTransfer.InvalidCodeException {
        var clipboard = Minecraft.getInstance().keyboardHandler;
        // The RIFT1 name is set so that the copied code carries a name.
        PageNames.getInstance().set(RIFT1, "Start");
        clickOn(open("/es edit rift"), "icons/share_icon");
        clickOn(frame(), "text Copy Layout");
        // decode reads the context and the snapshot back from the clipboard text. The snapshot
        // holds both rift pages in order, no widths and the RIFT1 name.
        LayoutTransfer.Shared copied = LayoutTransfer.decode(clipboard.getClipboard());
        assertEquals(new LayoutSnapshot(List.of(new LayoutEntry.Page(RIFT1), new LayoutEntry.Page(RIFT2)),
                Map.of(), Map.of(RIFT1, "Start")), copied.layout());
        assertEquals(Context.RIFT, copied.context());

        close();
        List<LayoutEntry> swapped = List.of(new LayoutEntry.Page(RIFT2), new LayoutEntry.Page(RIFT1));
        // The order and the name are changed so that the import has something to put back.
        PageLayout.getInstance().setOrder(Context.RIFT, swapped);
        PageNames.getInstance().set(RIFT1, "Later");
        // Clicking "Page names" unticks it, so the order is imported but the name stays "Later".
        clickOn(open("/es layout import rift"), "text Page names");
        clickOn(frame(), "text Import Selected");
        // A tick lets the import finish before the notice is looked for.
        host.input("tick 1");
        find(frame(), "text Layout imported.");
        assertEquals(copied.layout().entries(), entries(Context.RIFT));
        assertEquals("Later", PageNames.getInstance().get(RIFT1).orElseThrow());
        // One undo takes the whole import back.
        host.input("key 29 ctrl");
        // The order returns to the swapped list.
        assertEquals(swapped, entries(Context.RIFT));
        clickOn(frame(), "icons/share_icon");
        // Share > Paste asks the same, every part ticked.
        clickOn(frame(), "text Paste Layout");
        // The paste dialog asks the same question with every part ticked, so this import brings
        // the name back to "Start".
        find(frame(), "text Import Rift Storage layout?");
        clickOn(frame(), "text Import Selected");
        assertEquals("Start", PageNames.getInstance().get(RIFT1).orElseThrow());
    }

    @Test
    void editorRenamesAPageByItsTitleAndSizesItWithTheWidthSlider() {
        ScreenRectangle page1 = card(open("/es edit"), "Ender Chest Page 1");
        // 5 px below the card's top hits the title and opens the name for editing.
        click(page1.left() + 20, page1.top() + 5);
        host.input("type Ores");
        // Space is typed into the name; only Enter keeps the edit.
        host.input("key 44");
        // Key 44 types a space only while editing; the assert shows it does not reach the kept
        // name.
        host.input("type Gear");
        // Key 40 commits the edit, giving the saved name "OresGear".
        host.input("key 40");
        assertEquals("OresGear", PageNames.getInstance().get(EC1).orElseThrow());
        // A right click in the card body opens the page's menu.
        rightClick(page1.left() + 20, page1.top() + 40);
        clickOn(frame(), "text Page Width...");
        slideToTheLeftEnd();
        // The slider's left end saves the smallest width, 2 slots.
        assertEquals(2, PageWidths.getInstance().get(EC1).orElseThrow());
    }

    @Test
    void editorAddsFillsSizesAndRemovesSpacers() {
        ScreenRectangle page1 = card(open("/es edit"), "Ender Chest Page 1");
        rightClick(page1.left() + 20, page1.top() + 40);
        // "Add Space After" inserts a spacer of width 9 right after EC1.
        clickOn(frame(), "text Add Space After");
        assertEquals(new LayoutEntry.Spacer(0, 9), entries(Context.STORAGE).get(1));
        // The spacer's bounds are read once and used for each later right click.
        ScreenRectangle spacer = find(frame(), "page/page_spacer").bounds();
        rightClick(spacer.left() + 5, spacer.top() + 5);
        clickOn(frame(), "text Fill Row");
        // "Fill Row" sets the spacer's width to FILL.
        assertEquals(new LayoutEntry.Spacer(0, LayoutEntry.Spacer.FILL), entries(Context.STORAGE).get(1));
        rightClick(spacer.left() + 5, spacer.top() + 5);
        clickOn(frame(), "text Space Width...");
        slideToTheLeftEnd();
        // The slider's left end gives width 2 here as well.
        assertEquals(new LayoutEntry.Spacer(0, 2), entries(Context.STORAGE).get(1));
        // Key 41 is pressed before the next right click on the spacer.
        host.input("key 41");
        rightClick(spacer.left() + 5, spacer.top() + 5);
        clickOn(frame(), "text Remove Space");
        // With the spacer removed, EC2 is second again.
        assertEquals(new LayoutEntry.Page(EC2), entries(Context.STORAGE).get(1));
    }

    @Test
    void editorInsertsANamedSectionOnABoundaryAndItsTrashDeletesIt() {
        ScreenRectangle page1 = card(open("/es edit"), "Ender Chest Page 1");
        // A click on the line above the first row inserts a section there, its name open for typing.
        click(page1.left() + 40, page1.top());
        // The click on page 1's top edge hits the boundary line above the first row and opens the
        // new section's name for typing.
        host.input("type Ores");
        host.input("key 40");
        // The section is added empty: its end follows at once, before EC1.
        assertEquals(List.of(new LayoutEntry.Section(0, "Ores", false), new LayoutEntry.SectionEnd(),
                new LayoutEntry.Page(EC1)), entries(Context.STORAGE).subList(0, 3));
        clickOn(frame(), "common/section_trash");
        assertEquals(new LayoutEntry.Page(EC1), entries(Context.STORAGE).getFirst());
        // The trash removes both the section and its end.
        assertTrue(entries(Context.STORAGE).stream().noneMatch(e -> e instanceof LayoutEntry.SectionEnd));
    }

    @Test
    void editorDragsPagesAndSectionsAndSpringsACollapsedSectionOpen() throws InterruptedException {
        // The section starts collapsed and empty, ahead of three pages.
        LayoutEntry.Section ores = new LayoutEntry.Section(0, "Ores", true);
        PageLayout.getInstance().setOrder(Context.STORAGE, List.of(ores, new LayoutEntry.SectionEnd(),
                new LayoutEntry.Page(EC1), new LayoutEntry.Page(EC2), new LayoutEntry.Page(EC3)));
        List<GuiElementRenderState> frame = open("/es edit");
        ScreenRectangle page1 = card(frame, "Ender Chest Page 1");
        ScreenRectangle page2 = card(frame, "Ender Chest Page 2");
        // The right half of a card takes the page after it.
        dragTo(page1.left() + 20, page1.top() + 40, page2.right() - 10, page2.top() + 50);
        // Dropping page 1 on the right half of page 2 puts EC1 after EC2, just after the section
        // and its end.
        assertEquals(List.of(new LayoutEntry.Page(EC2), new LayoutEntry.Page(EC1)), entries(Context.STORAGE).subList(2, 4));

        // Held over the collapsed header, the section springs open and takes the page.
        ScreenRectangle page3 = card(frame(), "Ender Chest Page 3");
        // The arrow's bounds are read while the section is collapsed; 40 px to its right lies on
        // the header.
        ScreenRectangle arrow = find(frame(), "common/section_collapse_arrow").bounds();
        host.input("click " + (page3.left() + 20) + " " + (page3.top() + 20));
        host.input("drag " + (page3.left() + 30) + " " + (page3.top() + 20));
        host.input("drag " + (arrow.right() + 40) + " " + arrow.top());
        // The sleep holds the page over the header long enough for the section to spring open; the
        // frame at that point lets the overlay check the hover.
        Thread.sleep(700);
        frame(arrow.right() + 40, arrow.top());
        host.input("release " + (arrow.right() + 40) + " " + arrow.top());
        // EC3 now sits inside the section, which is saved expanded.
        assertEquals(List.of(ores.withCollapsed(false), new LayoutEntry.Page(EC3), new LayoutEntry.SectionEnd()),
                entries(Context.STORAGE).subList(0, 3));

        // A section moves by its grip, folded while it is carried: dropped on the lower half of the
        // row below, it goes after that row.
        ScreenRectangle grip = find(frame(), "common/section_grip").bounds();
        // A press on the grip, then a 10 px move, starts carrying the section.
        host.input("click " + (grip.left() + 2) + " " + (grip.top() + 2));
        host.input("drag " + (grip.left() + 12) + " " + (grip.top() + 2));
        page2 = card(frame(), "Ender Chest Page 2");
        // 5 px above page 2's bottom lies in the lower half of its row.
        host.input("drag " + (page2.left() + 20) + " " + (page2.bottom() - 5));
        host.input("release " + (page2.left() + 20) + " " + (page2.bottom() - 5));
        // EC2 and EC1 share that row, so the section goes after both of them. EC2 becomes first,
        // and the section, holding EC3, ends the list.
        assertEquals(new LayoutEntry.Page(EC2), entries(Context.STORAGE).getFirst());
        assertEquals(List.of(ores.withCollapsed(false), new LayoutEntry.Page(EC3), new LayoutEntry.SectionEnd()),
                entries(Context.STORAGE).subList(entries(Context.STORAGE).size() - 3, entries(Context.STORAGE).size()));
    }

    @Test
    void resetDialogPutsTheTickedPartBackAndTheNoticeAndRedoKeyStepThroughIt() {
        PageNames.getInstance().set(EC1, "Ores");
        // EC1 gets a name and a width of 5. Only names are ticked, so the width survives the
        // reset.
        PageWidths.getInstance().set(EC1, 5);
        clickOn(open("/es edit"), "icons/reset_icon");
        clickOn(frame(), "text Page names");
        clickOn(frame(), "text Reset Selected");
        assertTrue(PageNames.getInstance().get(EC1).isEmpty());
        assertEquals(5, PageWidths.getInstance().get(EC1).orElseThrow());
        // The notice's Undo brings the name back; the ctrl chord on key 28 then redoes the reset.
        clickOn(frame(), "text Undo");
        assertEquals("Ores", PageNames.getInstance().get(EC1).orElseThrow());
        host.input("key 28 ctrl");
        assertTrue(PageNames.getInstance().get(EC1).isEmpty());
    }
}
