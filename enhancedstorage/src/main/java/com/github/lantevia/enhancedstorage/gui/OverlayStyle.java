package com.github.lantevia.enhancedstorage.gui;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig.BackgroundType;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

/**
 * Single source of truth for the overlay's background/text adaptation: background textures,
 * text and line colors — all derived from the one {@code backgroundType} option. Cycling writes
 * to that same config value; there is no parallel state.
 */
public final class OverlayStyle {
	/**
	 * Each sprite carries light, dark and transparent identifiers; fixed ones repeat one path
	 * three times, themed ones differ per type.
	 */
	public enum Sprite {
		PAGE_CARD_IDLE(themed("page/page_card_idle")),
		PAGE_CARD_ACTIVE(themed("page/page_card_active")),
		PAGE_CARD_HOVER(themed("page/page_card_hover")),
		PAGE_SPACER(themed("page/page_spacer")),
		SECTION_FRAME(themed("section/section_frame")),
		SECTION_HEADER(themed("section/section_header")),
		// section header controls: expand/collapse arrows, trash and drag grip
		SECTION_EXPAND_ARROW(fixed("common/section_expand_arrow")),
		SECTION_COLLAPSE_ARROW(fixed("common/section_collapse_arrow")),
		SECTION_TRASH(fixed("common/section_trash")),
		SECTION_GRIP(fixed("common/section_grip")),
		STORAGE_SLOT(themed("page/storage_slot")),
		STORAGE_SLOT_SMALL(themed("page/storage_slot_small")),
		MAIN_PANEL(themed("panel/main_panel")),
		STORAGE_INVENTORY(themed("panel/storage_inventory")),
		STORAGE_INVENTORY_FILLED(themed("panel/storage_inventory_filled")),
		STORAGE_OVERVIEW(themed("panel/storage_overview")),
		STORAGE_INVENTORY_TOP(themed("panel/storage_inventory_top")),
		STORAGE_INVENTORY_FILLED_TOP(themed("panel/storage_inventory_filled_top")),
		STORAGE_OVERVIEW_TOP(themed("panel/storage_overview_top")),
		// nav rows: fixed across all three types
		NAV_PAGE(fixed("common/nav_page")),
		NAV_SECTION_EXPANDED(fixed("common/nav_section_expanded")),
		NAV_SECTION_COLLAPSED(fixed("common/nav_section_collapsed")),
		NAV_ROW_HOVER(fixed("common/nav_row_hover")),
		NAV_ROW_ACTIVE(fixed("common/nav_row_active")),
		SLIDER_BUTTON(themed("button/slider_button")),
		SLOT_HIGHLIGHT_BACK(fixed("common/storage_slot_highlight_back")),
		SLOT_HIGHLIGHT_FRONT(fixed("common/storage_slot_highlight_front")),
		// icons are fixed across all three types; the theme icon has one variant per type
		SETTINGS_ICON(fixed("icons/gear_icon")),
		EDIT_ICON(fixed("icons/edit_icon")),
		RESET_ICON(fixed("icons/reset_icon")),
		SHARE_ICON(fixed("icons/share_icon")),
		THEME_ICON(variants("icons/icon_light", "icons/icon_dark", "icons/icon_transparent"));

		private final Identifier light;
		private final Identifier dark;
		private final Identifier transparent;

		/**
		 * Array order is light, dark, transparent, matching the parameter order of variants().
		 */
		Sprite(Identifier[] variants) {
			this.light = variants[0];
			this.dark = variants[1];
			this.transparent = variants[2];
		}

		/** Themed base: `light/` path, `dark/` path with `_dark`, `transparent/` path with `_trans`. */
		private static Identifier[] themed(String name) {
			// Example: "page/page_card_idle" gives light/page/page_card_idle,
			// dark/page/page_card_idle_dark and transparent/page/page_card_idle_trans, all in the
			// enhanced_storage namespace.
			return variants("light/" + name, "dark/" + name + "_dark", "transparent/" + name + "_trans");
		}

		/** Fixed across all three types. */
		private static Identifier[] fixed(String path) {
			return variants(path, path, path);
		}

		private static Identifier[] variants(String light, String dark, String transparent) {
			return new Identifier[]{
					Identifier.fromNamespaceAndPath("enhanced_storage", light),
					Identifier.fromNamespaceAndPath("enhanced_storage", dark),
					Identifier.fromNamespaceAndPath("enhanced_storage", transparent)};
		}

		public Identifier id() {
			// Resolved from the config on every call, so a cycle shows on the next draw without
			// rebuilding anything.
			return switch (current()) {
				case LIGHT -> light;
				case DARK -> dark;
				case TRANSPARENT -> transparent;
			};
		}
	}

	// -----------------------------------------------------------------------------------------
	// Palette. Two ladders: LIGHT is used by the light type; DARK is used by the dark and
	// transparent types. Transparent only differs in its line color.
	// -----------------------------------------------------------------------------------------

	// Light family.
	private static final int LIGHT_STRONG     = 0xFF000000;
	private static final int LIGHT_NORMAL     = 0xFF404040;
	private static final int LIGHT_MUTED      = 0xFF555555;
	private static final int LIGHT_FAINT      = 0xFF8B8B8B;
	private static final int LIGHT_ACCENT     = 0xFFC8930A;
	private static final int LIGHT_DANGER     = 0xFFAA0000;
	private static final int LIGHT_LINE       = 0xFF555555;
	/**
	 * Alpha 0x18 is 24/255, about 9.4%.
	 */
	private static final int LIGHT_HOVER_FILL = 0x18000000; // 9.4%: dark wash

	// Dark family (dark and transparent types).
	private static final int DARK_STRONG     = 0xFFFFFFFF;
	private static final int DARK_NORMAL     = 0xFFAAAAAA;
	private static final int DARK_MUTED      = 0xFF808080;
	private static final int DARK_FAINT      = 0xFF6A6A6A;
	private static final int DARK_ACCENT     = 0xFFF5C842;
	private static final int DARK_DANGER     = 0xFFFF5555;
	private static final int DARK_LINE       = 0xFF434343;
	private static final int DARK_HOVER_FILL = 0x18FFFFFF; // 9.4%: light wash

	/**
	 * Alpha 0xCC is 204/255, 80%; the RGB matches DARK_LINE.
	 */
	private static final int TRANSPARENT_LINE = 0xCC434343; // dark line @ 80%

	/** Icon shadow color, independent of the type. */
	private static final int ICON_SHADOW_RGB = 0x2a2a2a;

	/** Human-readable name of the active type. */
	public static String displayName() {
		return switch (current()) {
			case TRANSPARENT -> "Transparent";
			case DARK -> "Dark";
			case LIGHT -> "Light";
		};
	}

	/** Emphasis foreground. */
	private static int strong() {
		return byTheme(LIGHT_STRONG, DARK_STRONG);
	}

	/** The normal foreground. */
	private static int normal() {
		return byTheme(LIGHT_NORMAL, DARK_NORMAL);
	}

	/** Secondary text. */
	private static int muted() {
		return byTheme(LIGHT_MUTED, DARK_MUTED);
	}

	/** Weaker foreground for uncached nav pages. */
	private static int faint() {
		return byTheme(LIGHT_FAINT, DARK_FAINT);
	}

	/** The selection accent. */
	public static int accentColor() {
		return byTheme(LIGHT_ACCENT, DARK_ACCENT);
	}

	/** The accent color with the given alpha. */
	public static int accentColor(int alpha) {
		// The given alpha replaces the accent's own alpha.
		return ARGB.color(alpha, accentColor());
	}

	/** Danger foreground. */
	public static int dangerColor() {
		return byTheme(LIGHT_DANGER, DARK_DANGER);
	}

	/** Separator/connector line color. */
	public static int navLineColor() {
		return switch (current()) {
			case TRANSPARENT -> TRANSPARENT_LINE;
			case DARK -> DARK_LINE;
			case LIGHT -> LIGHT_LINE;
		};
	}

	// -----------------------------------------------------------------------------------------
	// Component tokens: intent names for callers, each aliasing a palette accessor.
	// -----------------------------------------------------------------------------------------

	/** Overlay title color. */
	public static int titleColor() {
		return normal();
	}

	/** Secondary text color. */
	public static int secondaryTextColor() {
		return muted();
	}

	public static int fullTextColor() {
		return dangerColor();
	}

	public static int navPageColor() {
		return normal();
	}

	public static int navUncachedColor() {
		return faint();
	}

	public static int navEmphasisColor() {
		return strong();
	}

	/** Strong foreground on the light type, accent otherwise. */
	public static int navActiveTitleColor() {
		return isLight() ? strong() : accentColor();
	}

	public static int navActiveRowColor() {
		return accentColor();
	}

	/** Icon tint. */
	public static int iconColor() {
		return normal();
	}

	public static int iconColor(float alpha) {
		return ARGB.color(alpha, iconColor());
	}

	public static int iconHoverColor() {
		return strong();
	}

	/** Titles cast a shadow on transparent/dark panels; never on light. */
	public static boolean titleShadow() {
		return !isLight();
	}

	/** Content hover: 9.4% translucent black/white over rows/cells/zones. */
	public static int titleHoverFill() {
		return byTheme(LIGHT_HOVER_FILL, DARK_HOVER_FILL);
	}

	/** Draws the icon, preceded by a one-pixel offset shadow on non-light types. */
	public static void blitIcon(GuiGraphicsExtractor graphics, Identifier sprite,
			int x, int y, int width, int height, int color) {
		if (!isLight()) {
			// Keeps the caller's alpha and swaps in the shadow gray, so a faded icon gets an
			// equally faded shadow: 0x80AAAAAA becomes 0x802A2A2A.
			int shadow = color & 0xFF000000 | ICON_SHADOW_RGB;
			// Drawn first, one pixel right and down, so the icon itself paints over it.
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x + 1, y + 1, width, height, shadow);
		}
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, width, height, color);
	}

	/** LIGHT → TRANSPARENT → DARK → LIGHT, saved to the config. */
	public static void cycle() {
		// These switches have no default, so adding a BackgroundType fails to compile until this,
		// id(), displayName() and navLineColor() each handle it.
		EnhancedStorageConfig.backgroundType = switch (current()) {
			case TRANSPARENT -> BackgroundType.DARK;
			case DARK -> BackgroundType.LIGHT;
			case LIGHT -> BackgroundType.TRANSPARENT;
		};
		// Persisted immediately so the chosen type survives a restart; the id matches the one the
		// settings screen opens.
		EnhancedStorageConfig.write("enhanced_storage");
	}

	private static int byTheme(int light, int dark) {
		return isLight() ? light : dark;
	}

	/** Only the light type wears the light palette. */
	private static boolean isLight() {
		// Anything other than LIGHT, including TRANSPARENT, takes the dark palette in byTheme().
		return current() == BackgroundType.LIGHT;
	}

	private static BackgroundType current() {
		return EnhancedStorageConfig.backgroundType;
	}
}
