package com.github.lantevia.enhancedstorage.config;

import eu.midnightdust.lib.config.MidnightConfig;
import eu.midnightdust.lib.config.MidnightConfigScreen;

import net.minecraft.client.Minecraft;

/**
 * Every EnhancedStorage setting, saved under the id {@code enhanced_storage} and shown on its
 * settings screen in the order declared here.
 */
public class EnhancedStorageConfig extends MidnightConfig {
    private static final String ID = "enhanced_storage";

    /** Background texture set of the overlay; text and line colours follow it. */
    public enum BackgroundType {
        LIGHT, DARK, TRANSPARENT
    }

    public enum HighlightCopiesMode {
        OFF, ALWAYS, HOLD_KEY
    }

    /** A preset for every spacing value, or {@code CUSTOM} for the individual tuning fields. */
    public enum LayoutDensity {
        CUSTOM, NORMAL, COMPACT, DENSE
    }

    public enum PageTitleStyle {
        NORMAL, COMPACT
    }

    /** {@code NORMAL} slots are 18 px apart, {@code COMPACT} ones 16 px. */
    public enum SlotSize {
        NORMAL, COMPACT
    }

    public enum InventoryPosition {
        BOTTOM, LEFT, RIGHT
    }

    public enum NavigationPanelSide {
        LEFT, RIGHT, DISABLED
    }

    /** {@code AUTOMATIC} reads the other mods' settings, {@code MANUAL} uses the extra margins. */
    public enum ModWidgetSpacing {
        AUTOMATIC, MANUAL
    }

    /** How often animated items are redrawn on storage screens; zero means every frame. */
    public enum AnimatedItemRefreshRate {
        EVERY_FRAME(0), PER_SECOND_20(50), PER_SECOND_10(100), PER_SECOND_5(200);

        public final int intervalMillis;

        AnimatedItemRefreshRate(int intervalMillis) {
            this.intervalMillis = intervalMillis;
        }
    }

    @Entry public static boolean enableOverlay = true;
    @Entry public static boolean enableRiftOverlay = true;
    @Entry public static BackgroundType backgroundType = BackgroundType.LIGHT;
    /** Zero or below follows the game's GUI scale. */
    @Entry(min = 0, max = 10) public static int overlayGuiScale = 0;
    /** Pixels scrolled per wheel step. */
    @Entry(min = 1, max = 100) public static double overlayScrollSpeed = 10;
    @Entry public static boolean invertScrollDirection = false;
    @Entry public static HighlightCopiesMode highlightCopies = HighlightCopiesMode.HOLD_KEY;
    @Entry public static boolean hidePagesWithoutCopies = false;
    /** "#RRGGBB"; anything else draws in the default colour. */
    @Entry public static String copyHighlightColor = "#33CCFF";
    @Entry(min = 0, max = 100) public static int copyHighlightOpacity = 50;
    @Entry public static String searchHighlightColor = "#33CC33";
    @Entry(min = 0, max = 100) public static int searchHighlightOpacity = 50;
    @Entry public static boolean showItemTotals = true;
    @Entry public static AnimatedItemRefreshRate animatedItemRefreshRate = AnimatedItemRefreshRate.PER_SECOND_20;

    @Entry public static LayoutDensity layoutDensity = LayoutDensity.NORMAL;
    @Entry public static PageTitleStyle pageTitleStyle = PageTitleStyle.NORMAL;
    @Entry public static SlotSize slotSize = SlotSize.NORMAL;
    /** The title style and slot size tuned under {@code CUSTOM}, kept while a preset is chosen. */
    @Entry @Hidden public static PageTitleStyle customPageTitleStyle = PageTitleStyle.NORMAL;
    @Entry @Hidden public static SlotSize customSlotSize = SlotSize.NORMAL;
    @Entry public static InventoryPosition inventoryPosition = InventoryPosition.BOTTOM;
    @Entry public static NavigationPanelSide navigationPanel = NavigationPanelSide.LEFT;
    /** Follows inventory position and navigation side; see {@link #setPanelsBesidePages}. */
    @Entry public static boolean panelsBesidePages = true;
    // The tuning fields below count only under CUSTOM; their defaults are the NORMAL preset's.
    @Entry(min = 0, max = 100) public static int horizontalMargin = 15;
    @Entry(min = 0, max = 100) public static int overviewTopMargin = 15;
    @Entry(min = 0, max = 100) public static int overviewBottomMargin = 25;
    @Entry(min = 0, max = 50) public static int innerPadding = 6;
    @Entry(min = 0, max = 50) public static int cardSpacing = 3;
    @Entry(min = 0, max = 50) public static int scrollbarGap = 4;
    @Entry(min = 0, max = 50) public static int modWidgetGap = 2;
    @Entry(min = 0, max = 50) public static int panelGap = 2;
    @Entry(min = 0, max = 50) public static int columnGap = 2;

    @Entry public static ModWidgetSpacing modWidgetSpacing = ModWidgetSpacing.AUTOMATIC;
    @Entry(min = 0, max = 100) public static int extraTopAndBottomMarginForQuickNav = 30;
    @Entry(min = 0, max = 100) public static int extraBottomMarginForRecipeSearchBar = 24;

    /** Sets the title style a preset demands, on the open settings screen too. */
    public static void setPageTitleStyleFromPreset(PageTitleStyle style) {
        pageTitleStyle = style;
        showOnOpenScreen("pageTitleStyle");
    }

    /** Sets the slot size a preset demands, on the open settings screen too. */
    public static void setSlotSizeFromPreset(SlotSize size) {
        slotSize = size;
        showOnOpenScreen("slotSize");
    }

    /** Records whether side panels sit beside the pages, on the open settings screen too. */
    public static void setPanelsBesidePages(boolean beside) {
        panelsBesidePages = beside;
        showOnOpenScreen("panelsBesidePages");
    }

    /**
     * The settings screen keeps the value each entry shows, and a click cycles on from that value,
     * so a value set from code must reach the open screen as well.
     */
    private static void showOnOpenScreen(String field) {
        if (Minecraft.getInstance().gui.screen() instanceof MidnightConfigScreen screen
                && screen.modid.equals(ID)) {
            screen.updateEntry(field);
        }
    }
}
