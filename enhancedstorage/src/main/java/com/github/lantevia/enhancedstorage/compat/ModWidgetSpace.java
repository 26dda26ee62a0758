package com.github.lantevia.enhancedstorage.compat;

import cc.cassian.rrv.common.config.Configs;
import cc.cassian.rrv.common.config.instances.ClientConfig;
import cc.cassian.rrv.common.config.options.OverlayDisplay;
import cc.cassian.rrv.common.overlay.itemlist.view.ItemViewOverlay;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.config.LayoutSpacing;

import de.hysky.skyblocker.config.SkyblockerConfigManager;
import de.hysky.skyblocker.config.configs.QuickNavigationConfig;

import java.lang.reflect.Field;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Reserves screen space for the other widgets that hang off the storage screen,
 * so nothing from EnhancedStorage draws on top of them.
 *
 * <p>Two modes, picked by {@code EnhancedStorageConfig.modWidgetSpacing}:
 * <ul>
 *   <li>{@code AUTOMATIC} reads each mod's settings and reserves the space that mod is
 *       currently showing.</li>
 *   <li>Otherwise the mods are ignored and the extra-margin settings are used.</li>
 * </ul>
 *
 * <p>If reading a mod's settings fails with a {@link LinkageError}, automatic mode falls back
 * to the manual margins.
 */
public final class ModWidgetSpace {
    /**
     * Loader state is read once, at class load.
     */
    private static final boolean SKYBLOCKER_LOADED =
        FabricLoader.getInstance().isModLoaded("skyblocker");
    private static final boolean RRV_LOADED =
        FabricLoader.getInstance().isModLoaded("rrv");
    private static final boolean SKYRECIPES_LOADED =
        FabricLoader.getInstance().isModLoaded("skyrecipes");

    /** One side of the quick-nav rows, in GUI pixels. */
    private static final int QUICK_NAV_TAB_REACH = 28;
    /**
     * An unselected bottom tab reaches 24 px, 4 less than a selected one.
     */
    private static final int QUICK_NAV_UNSELECTED_BOTTOM_TAB_REACH = QUICK_NAV_TAB_REACH - 4;
    /** Height reserved for RRV's search bar. */
    private static final int RRV_SEARCH_BAR_REACH = 22;
    /** One category-button cell: a 16px stack plus a 2px margin. */
    private static final int CATEGORY_BUTTON_SIZE = 16;
    private static final int CATEGORY_BUTTON_GAP = 2;
    /** Fallback when SkyRecipes' static category list cannot be read. */
    private static final int FALLBACK_CATEGORY_COUNT = 9;
    /** Subtracted from the manual-mode bottom margin for Skyblocker's quick nav. */
    private static final int MANUAL_QUICK_NAV_BOTTOM_OVERLAP = 5;

    private static boolean warnedFallback;
    private static boolean skyRecipesResolved;
    private static Field hideCategoryButtons;
    private static Field hideCategoryButtonsWhenNotSearching;
    private static int categoryCount = FALLBACK_CATEGORY_COUNT;

    private ModWidgetSpace() {}

    /**
     * Top margin for the inventory panel, in GUI pixels. Only quick nav's top row sits above
     * the storage screen, so this is quick nav's own reach; nothing else is counted here.
     */
    public static int topMargin(int margin) {
        // With quick nav off, the margin is returned unchanged in both modes.
        if (!quickNavEnabled()) return margin;
        if (automatic()) {
            try {
                // Never smaller than the given margin. For example, with margin 10 and a gap of 2,
                // the result is max(10, 28 + 2) = 30.
                return quickNavRowShown(true)
                    ? Math.max(margin, QUICK_NAV_TAB_REACH + LayoutSpacing.modWidgetGap())
                    : margin;
            } catch (LinkageError e) {
                // Falls through to the manual margin below.
                warnFallback(e);
            }
        }
        return margin + EnhancedStorageConfig.extraTopAndBottomMarginForQuickNav;
    }

    /**
     * Bottom margin for the inventory panel, in GUI pixels: the total bottom-edge reach of
     * whatever else is drawn there. SkyRecipes' category buttons stack above RRV's search bar
     * and are counted too. A selected bottom quick-nav tab reaches further than unselected ones.
     */
    public static int bottomMargin(int margin, boolean bottomTabSelected) {
        if (automatic()) {
            try {
                int reach = 0;
                if (quickNavEnabled() && quickNavRowShown(false)) {
                    reach += bottomTabSelected
                        ? QUICK_NAV_TAB_REACH : QUICK_NAV_UNSELECTED_BOTTOM_TAB_REACH;
                }
                if (RRV_LOADED && rrvSearchBarAtBottom()) {
                    reach += RRV_SEARCH_BAR_REACH + categoryButtonsHeight();
                }
                // If nothing is drawn at the bottom, the margin is returned unchanged and no gap
                // is added.
                return reach == 0 ? margin : Math.max(margin, reach + LayoutSpacing.modWidgetGap());
            } catch (LinkageError e) {
                warnFallback(e);
            }
        }
        if (quickNavEnabled()) {
            // In manual mode, quick nav's bottom row overlaps by 5 px. For example, an extra
            // margin of 20 adds only 15.
            margin += EnhancedStorageConfig.extraTopAndBottomMarginForQuickNav - MANUAL_QUICK_NAV_BOTTOM_OVERLAP;
        }
        if (RRV_LOADED) margin += EnhancedStorageConfig.extraBottomMarginForRecipeSearchBar;
        return margin;
    }

    private static boolean automatic() {
        return EnhancedStorageConfig.modWidgetSpacing == EnhancedStorageConfig.ModWidgetSpacing.AUTOMATIC;
    }

    private static boolean quickNavEnabled() {
        if (!SKYBLOCKER_LOADED) return false;
        try {
            return SkyblockerConfigManager.get().quickNav.enableQuickNav;
        } catch (NoClassDefFoundError e) {
            return false; // jar present but config classes missing; same shape as the missing-mod case
        }
    }

    /**
     * Buttons 1–7 form the top row and 8–14 the bottom row. A row counts as shown if any one of
     * its buttons renders.
     */
    private static boolean quickNavRowShown(boolean topBar) {
        QuickNavigationConfig quickNav = SkyblockerConfigManager.get().quickNav;
        if (topBar) {
            return quickNav.button1.render || quickNav.button2.render || quickNav.button3.render
                || quickNav.button4.render || quickNav.button5.render || quickNav.button6.render
                || quickNav.button7.render;
        }
        return quickNav.button8.render || quickNav.button9.render || quickNav.button10.render
            || quickNav.button11.render || quickNav.button12.render || quickNav.button13.render
            || quickNav.button14.render;
    }

    private static boolean rrvSearchBarAtBottom() {
        ClientConfig rrv = Configs.CLIENT_SETTINGS;
        // The search bar is drawn centered at the bottom only with the item view on and the JEI panel off.
        boolean barDrawn = rrv.isShowItemView() != OverlayDisplay.DISABLED
            && !rrv.isJeiPanel();
        return barDrawn && rrv.isCenterSearch();
    }

    /** Total height of SkyRecipes' category-button block, or 0 if it hides it. */
    private static int categoryButtonsHeight() {
        if (!SKYRECIPES_LOADED || !categoryButtonsShown()) return 0;
        // The buttons wrap within half the screen width, so the row count is what grows the block upward.
        Screen current = Minecraft.getInstance().gui.screen();
        int screenWidth = current != null ? current.width : Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int halfScreenWidth = screenWidth / 2;
        // At least one button per row, so a very narrow screen cannot cause a division by zero.
        // For example, width 427 gives half 213, and (213 + 2) / 18 = 11 per row.
        int buttonsPerRow = Math.max(1, (halfScreenWidth + CATEGORY_BUTTON_GAP) / (CATEGORY_BUTTON_SIZE + CATEGORY_BUTTON_GAP));
        // Rounds up, so a partly filled row still takes a full row. For example, 9 categories at
        // 11 per row give 1 row, which is 18 px.
        int rows = Math.ceilDiv(categoryCount, buttonsPerRow);
        return rows * (CATEGORY_BUTTON_SIZE + CATEGORY_BUTTON_GAP);
    }

    /** Mirrors SkyRecipes' own visibility rules for its category buttons. */
    private static boolean categoryButtonsShown() {
        resolveSkyRecipes();
        // If the settings fields could not be read, the buttons are assumed to be shown.
        if (hideCategoryButtons == null || hideCategoryButtonsWhenNotSearching == null) return true;
        try {
            // Both fields are static, which is why {@code null} is passed as the instance.
            if (hideCategoryButtons.getBoolean(null)) return false;
            OverlayDisplay showItemView = Configs.CLIENT_SETTINGS.isShowItemView();
            if (showItemView == OverlayDisplay.WHEN_SEARCHING) {
                return !hideCategoryButtonsWhenNotSearching.getBoolean(null)
                    || ItemViewOverlay.INSTANCE.isSearching();
            }
            return showItemView != OverlayDisplay.DISABLED;
        } catch (IllegalAccessException e) {
            return true; // cannot prove hidden; taking room is the safe direction
        }
    }

    /** Reads SkyRecipes' settings fields and category count once, by reflection. */
    private static void resolveSkyRecipes() {
        // The flag is set before the attempt, so a failed lookup is never retried. Anything read
        // before the failure is kept, and the count stays at 9 if the list was not reached.
        if (skyRecipesResolved) return;
        skyRecipesResolved = true;
        try {
            Class<?> config = Class.forName("com.github.lantevia.skyrecipes.client.config.SkyRecipesConfig");
            hideCategoryButtons = config.getField("hideCategoryButtons");
            hideCategoryButtonsWhenNotSearching = config.getField("hideCategoryButtonsWhenNotSearching");
            Class<?> category = Class.forName("com.github.lantevia.skyrecipes.core.model.SkyblockItemCategory");
            categoryCount = ((List<?>) category.getField("BUTTON_CATEGORIES").get(null)).size();
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            EnhancedStorage.LOGGER.warn("Could not read SkyRecipes settings; leaving room for its category buttons.", e);
        }
    }

    /**
     * Only the first fallback is logged. Later failures fall back silently.
     */
    private static void warnFallback(LinkageError e) {
        if (warnedFallback) return;
        warnedFallback = true;
        EnhancedStorage.LOGGER.warn(
            "Could not read Skyblocker/RRV settings for automatic mod spacing; using the manual margins instead.", e);
    }
}
