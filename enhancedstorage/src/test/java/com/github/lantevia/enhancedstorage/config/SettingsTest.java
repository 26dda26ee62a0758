/*
 * Drives the settings screen through the test host and checks how config fields act on each other:
 * a density change pushing its preset, tuned custom values kept and restored, a derived panel
 * flag, a typed overlay GUI scale that applies only while the overlay shows, and a OneConfig
 * toggle that writes both overlay flags. One host is booted and joined for the whole class. The
 * config fields are static and carry over between tests, so each test sets the ones it relies on
 * before opening the screen. Helpers find a row by its label, scroll it into view, click it and
 * read back either the shown value or the saved JSON file.
 */
package com.github.lantevia.enhancedstorage.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.lantevia.enhancedstorage.compat.OneConfigModToggle;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.InventoryPosition;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.LayoutDensity;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.NavigationPanelSide;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.PageTitleStyle;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.SlotSize;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.midnightdust.lib.config.MidnightConfig;
import eu.midnightdust.lib.config.MidnightConfigScreen;

import host.Host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.polyfrost.oneconfig.api.toggle.v1.ModToggle;
import org.polyfrost.oneconfig.internal.ModToggles;

class SettingsTest {

    /**
     * Static so that the single host booted in BeforeAll has one run folder; the saved config file
     * is read from it.
     */
    @TempDir
    static Path run;
    static Host host;

    @BeforeAll
    static void boot() throws ReflectiveOperationException {
        host = Host.boot(run, Set.of());
        host.input("join");
    }

    @AfterEach
    void closeScreen() {
        // Clearing the screen lets the next test open the config screen fresh.
        Minecraft.getInstance().gui.setScreen(null);
    }

    private static MidnightConfigScreen open() {
        host.input("/es config");
        host.input("tick");
        return assertInstanceOf(MidnightConfigScreen.class, Minecraft.getInstance().gui.screen());
    }

    /** The entry's row on the open screen, scrolled into view. */
    private static AbstractWidget row(String field) {
        var screen = Minecraft.getInstance().gui.screen();
        // Rows are matched by labels of the form "field: value"; the cast needs every child of the
        // screen to be a widget. The loop scrolls one step at a time, by 1 while the row lies in
        // the top half of the screen and by -1 otherwise, until the row is visible.
        var row = screen.children().stream().map(AbstractWidget.class::cast)
            .filter(w -> w.getMessage().getString().startsWith(field + ": ")).findFirst().orElseThrow();
        while (!row.visible) host.input("scroll 0 0 " + (row.getY() < screen.height / 2 ? 1 : -1));
        return row;
    }

    private static String shown(String field) {
        // Drops the field name and the ": " after it, so "slotSize: COMPACT" gives "COMPACT".
        return row(field).getMessage().getString().substring(field.length() + 2);
    }

    /** Clicks the entry, then lets a tick pass so the open screen's sync runs. */
    private static void click(String field) {
        var row = row(field);
        // 2 px inside the row's top-left corner, so the click lands on the widget.
        host.input("click " + (row.getX() + 2) + " " + (row.getY() + 2));
        host.input("tick");
    }

    private static JsonObject saved() throws IOException {
        // The file the config screen writes on close, under config/enhanced_storage.json in the
        // run folder.
        return JsonParser.parseString(Files.readString(run.resolve("config/enhanced_storage.json"))).getAsJsonObject();
    }

    @Test
    void configCommandPushesPresetOfNewDensityAndSavesOnClose() throws IOException {
        // Starting from COMPACT with a NORMAL title style and slot size, one density click moves
        // on to the value saved as DENSE, and its preset shows COMPACT for both fields.
        EnhancedStorageConfig.layoutDensity = LayoutDensity.COMPACT;
        EnhancedStorageConfig.pageTitleStyle = PageTitleStyle.NORMAL;
        EnhancedStorageConfig.slotSize = SlotSize.NORMAL;
        // An open screen pushes nothing until the density changes; then it pushes its preset.
        open();
        // An extra tick with an unchanged density must leave the NORMAL title style as it is.
        host.input("tick");
        assertEquals("NORMAL", shown("pageTitleStyle"));
        click("layoutDensity");
        assertEquals("COMPACT", shown("pageTitleStyle"));
        assertEquals("COMPACT", shown("slotSize"));
        // Closing the screen saves the file; both reads after it see the pushed values.
        host.input("close");
        assertNull(Minecraft.getInstance().gui.screen());
        assertEquals("DENSE", saved().get("layoutDensity").getAsString());
        assertEquals("COMPACT", saved().get("slotSize").getAsString());
    }

    @Test
    void leavingCustomKeepsTunedValuesAndReturningRestoresThem() {
        // Under CUSTOM, one slot-size click tunes that field. Leaving CUSTOM shows the preset's
        // NORMAL, and three more density clicks cycle back to CUSTOM, where the tuned COMPACT slot
        // size returns and the title style goes back to NORMAL.
        EnhancedStorageConfig.layoutDensity = LayoutDensity.CUSTOM;
        EnhancedStorageConfig.pageTitleStyle = PageTitleStyle.NORMAL;
        EnhancedStorageConfig.slotSize = SlotSize.NORMAL;
        open();
        click("slotSize");
        click("layoutDensity");
        assertEquals("NORMAL", shown("slotSize"));
        // A title-style edit under a preset stays until the density changes again.
        click("pageTitleStyle");
        assertEquals(PageTitleStyle.COMPACT, EnhancedStorageConfig.pageTitleStyle);
        click("layoutDensity");
        click("layoutDensity");
        click("layoutDensity");
        assertEquals("CUSTOM", shown("layoutDensity"));
        assertEquals("COMPACT", shown("slotSize"));
        assertEquals("NORMAL", shown("pageTitleStyle"));
        // The restored COMPACT slot size reaches the layout code as 16.
        assertEquals(16, LayoutSpacing.slotSize());
    }

    @Test
    void panelsBesidePagesFollowInventoryPositionAndNavigationSide() {
        // With the inventory at the bottom and no navigation panel, the derived flag shows false;
        // choosing a navigation side turns it true.
        EnhancedStorageConfig.inventoryPosition = InventoryPosition.BOTTOM;
        EnhancedStorageConfig.navigationPanel = NavigationPanelSide.DISABLED;
        open();
        assertEquals("false", shown("panelsBesidePages"));
        click("navigationPanel");
        assertEquals("true", shown("panelsBesidePages"));
        click("navigationPanel");
        click("navigationPanel");
        // Two more navigation clicks bring the side back to DISABLED, and moving the inventory
        // then keeps the flag true.
        click("inventoryPosition");
        assertEquals("DISABLED", shown("navigationPanel"));
        assertEquals("true", shown("panelsBesidePages"));
        host.input("close");
        // Closing the screen writes the shown value into the static field.
        assertTrue(EnhancedStorageConfig.panelsBesidePages);
    }

    @Test
    void overlayGuiScaleTypedOnTheScreenIsSavedAndHoldsWhileTheOverlayShows() throws IOException {
        var window = Minecraft.getInstance().getWindow();
        open();
        // The click focuses the field's text box, so the typed 2 becomes its value.
        click("overlayGuiScale");
        host.input("type 2");
        host.input("close");
        assertEquals(2, saved().get("overlayGuiScale").getAsInt());
        host.input("/es test_storage");
        host.input("tick");
        // While the overlay is open, the window uses the saved scale of 2.
        assertEquals(2, window.getGuiScale());
        // Closing the overlay gives the game its own scale back: the largest the window fits.
        host.input("close");
        assertEquals(4, window.getGuiScale());
        // Set back to 0 so the typed scale does not carry into other tests.
        EnhancedStorageConfig.overlayGuiScale = 0;
    }

    @Test
    void oneConfigToggleSetsBothOverlaysAndSurvivesRestart() {
        // The mod's toggle is picked from every registered OneConfig toggle by its class.
        ModToggle toggle = ModToggles.all().stream().filter(OneConfigModToggle.class::isInstance)
            .findFirst().orElseThrow();
        EnhancedStorageConfig.enableOverlay = false;
        EnhancedStorageConfig.enableRiftOverlay = true;
        // With only the rift overlay on, the toggle still reports enabled.
        assertTrue(toggle.isEnabled());
        toggle.setEnabled(false);
        // Both fields are set back to true in memory, so only the reload of the saved config can
        // bring them back to false.
        EnhancedStorageConfig.enableOverlay = true;
        EnhancedStorageConfig.enableRiftOverlay = true;
        MidnightConfig.init("enhanced_storage", EnhancedStorageConfig.class);
        assertFalse(toggle.isEnabled());
        assertFalse(EnhancedStorageConfig.enableRiftOverlay);
        // Re-enabled so later tests start with the overlays on.
        toggle.setEnabled(true);
    }
}
