package com.github.lantevia.enhancedstorage.config;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.InventoryPosition;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.LayoutDensity;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.NavigationPanelSide;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.PageTitleStyle;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.SlotSize;

import eu.midnightdust.lib.config.MidnightConfigScreen;

import java.util.function.ToIntFunction;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

import org.jspecify.annotations.Nullable;

/**
 * Resolves layout spacing values from the configured layout density.
 *
 * <p>While a preset is chosen its values drive layout, while {@code CUSTOM} reads the
 * individual tuning fields, and every sync pass on the config screen pushes the
 * title-style and slot-size fields a preset demands.
 */
public final class LayoutSpacing {

    /**
     * A built-in set of layout values.
     *
     * @param horizontalMargin distance from page content to the inventory edges
     * @param topMargin        distance from the inventory top edge to the page block
     * @param bottomMargin     clearance below the displayed page
     * @param innerPadding     inset between a panel border and panel content
     * @param cardSpacing      vertical stack between rendered cards inside a page
     * @param scrollbarGap     distance from the page block to the scrollbar
     * @param modWidgetGap     distance from the inventory border to mod widgets
     * @param panelGap         distance from the page block to side panels
     * @param columnGap        horizontal gap between overview card columns
     */
    private record Preset(
        int horizontalMargin,
        int topMargin,
        int bottomMargin,
        int innerPadding,
        int cardSpacing,
        int scrollbarGap,
        int modWidgetGap,
        int panelGap,
        int columnGap,
        PageTitleStyle titleStyle,
        SlotSize slotSize
    ) {
    }

    private static final Preset NORMAL_PRESET =
        new Preset(15, 15, 25, 6, 3, 4, 2, 2, 2, PageTitleStyle.NORMAL, SlotSize.NORMAL);
    private static final Preset COMPACT_PRESET =
        new Preset(8, 8, 14, 4, 1, 1, 1, 1, 1, PageTitleStyle.COMPACT, SlotSize.NORMAL);
    private static final Preset DENSE_PRESET =
        new Preset(4, 4, 6, 3, 0, 0, 0, 0, 0, PageTitleStyle.COMPACT, SlotSize.COMPACT);

    /**
     * Null until the first config screen opens; only then does syncPresetChoices compare against a
     * real previous value.
     */
    private static LayoutDensity lastDensity;

    private LayoutSpacing() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof MidnightConfigScreen)) {
                return;
            }
            // Recording the density on open means opening the screen never pushes preset values;
            // only a change made while the screen is open does.
            lastDensity = EnhancedStorageConfig.layoutDensity;
            syncPanelsBesidePages();
            // Registered on this screen instance only, so the sync runs every tick while that
            // config screen stays open.
            ScreenEvents.afterTick(screen).register(screenAfterTick -> {
                syncPresetChoices();
                syncPanelsBesidePages();
            });
        });
    }

    /**
     * When the density changes, pushes the new preset's title style and slot size
     * into the config fields; leaving {@code CUSTOM} first preserves the values the
     * user had tuned there, and returning to it restores them.
     */
    private static void syncPresetChoices() {
        LayoutDensity currentDensity = EnhancedStorageConfig.layoutDensity;
        // Returning on an unchanged density keeps this per-tick pass from overwriting title-style
        // or slot-size edits the user makes while a preset is active.
        if (currentDensity == lastDensity) {
            return;
        }
        LayoutDensity previousDensity = lastDensity;
        lastDensity = currentDensity;

        // Saving before the preset overwrites the shared fields is what lets a later return to
        // CUSTOM restore the tuned values.
        if (previousDensity == LayoutDensity.CUSTOM) {
            EnhancedStorageConfig.customPageTitleStyle = EnhancedStorageConfig.pageTitleStyle;
            EnhancedStorageConfig.customSlotSize = EnhancedStorageConfig.slotSize;
        }

        // Reads the density again, which is currentDensity here; null means the new density is
        // CUSTOM.
        Preset preset = preset();
        EnhancedStorageConfig.setPageTitleStyleFromPreset(preset != null ? preset.titleStyle()
            : EnhancedStorageConfig.customPageTitleStyle);
        EnhancedStorageConfig.setSlotSizeFromPreset(preset != null ? preset.slotSize()
            : EnhancedStorageConfig.customSlotSize);
    }

    /** Panels go beside the pages unless the inventory is at the bottom and navigation is disabled. */
    private static void syncPanelsBesidePages() {
        EnhancedStorageConfig.setPanelsBesidePages(EnhancedStorageConfig.inventoryPosition != InventoryPosition.BOTTOM
            || EnhancedStorageConfig.navigationPanel != NavigationPanelSide.DISABLED);
    }

    private static @Nullable Preset preset() {
        // The switch expression must cover every LayoutDensity constant, so a new density fails to
        // compile until it gets a case.
        return switch (EnhancedStorageConfig.layoutDensity) {
            case CUSTOM -> null;
            case NORMAL -> NORMAL_PRESET;
            case COMPACT -> COMPACT_PRESET;
            case DENSE -> DENSE_PRESET;
        };
    }

    /**
     * The custom value is read even when a preset wins; it is simply discarded.
     */
    private static int pick(ToIntFunction<Preset> fromPreset, int custom) {
        Preset preset = preset();
        return preset != null ? fromPreset.applyAsInt(preset) : custom;
    }

    public static int horizontalMargin() {
        return pick(Preset::horizontalMargin, EnhancedStorageConfig.horizontalMargin);
    }

    public static int topMargin() {
        return pick(Preset::topMargin, EnhancedStorageConfig.overviewTopMargin);
    }

    public static int bottomMargin() {
        return pick(Preset::bottomMargin, EnhancedStorageConfig.overviewBottomMargin);
    }

    public static int innerPadding() {
        return pick(Preset::innerPadding, EnhancedStorageConfig.innerPadding);
    }

    public static int cardSpacing() {
        return pick(Preset::cardSpacing, EnhancedStorageConfig.cardSpacing);
    }

    public static int scrollbarGap() {
        return pick(Preset::scrollbarGap, EnhancedStorageConfig.scrollbarGap);
    }

    public static int modWidgetGap() {
        return pick(Preset::modWidgetGap, EnhancedStorageConfig.modWidgetGap);
    }

    public static int panelGap() {
        return pick(Preset::panelGap, EnhancedStorageConfig.panelGap);
    }

    public static int columnGap() {
        return pick(Preset::columnGap, EnhancedStorageConfig.columnGap);
    }

    public static PageTitleStyle pageTitleStyle() {
        return EnhancedStorageConfig.pageTitleStyle;
    }

    public static int slotSize() {
        // COMPACT yields 16, and every other slot size yields 18.
        return EnhancedStorageConfig.slotSize == SlotSize.COMPACT ? 16 : 18;
    }
}
