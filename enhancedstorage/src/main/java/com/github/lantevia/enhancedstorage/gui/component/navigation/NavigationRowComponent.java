package com.github.lantevia.enhancedstorage.gui.component.navigation;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.gui.component.AbstractComponent;
import com.daqem.uilib.gui.component.text.TruncatedTextComponent;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;
import com.github.lantevia.enhancedstorage.gui.component.page.GridCellComponent;
import com.github.lantevia.enhancedstorage.gui.component.page.PageCardComponent;
import com.github.lantevia.enhancedstorage.gui.component.section.SectionHeaderComponent;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.util.TextUtils;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;

/**
 * One row in the pages navigation: either a section row (collapse triangle, label and a
 * divider line) or a page row (page icon and label, optionally indented under a section
 * with a tree guide).
 */
public class NavigationRowComponent extends AbstractComponent {

    /** Row height in px. */
    private static final int HEIGHT = 11;

    /** Size of the square icon drawn left of the label. */
    private static final int ICON_SIZE = 8;

    /** px from the row's left edge to the icon column ... */
    private static final int ICON_X = 4;

    /** ... and from the row's top to the icon. */
    private static final int ICON_Y = 1;

    /** Label y offset within the row. */
    private static final int TEXT_Y = 2;

    /** px between the icon and the label. */
    private static final int TEXT_GAP = 3;

    /** Tree guide x offset from the row's left edge. */
    private static final int GUIDE_X = 7;

    /** Extra indentation of page rows under a section. */
    private static final int INDENT = 7;

    /** How far the guide stops short of the row's bottom on the last page row. */
    private static final int GUIDE_END_GAP = 2;

    /** px between the end of a section label and its horizontal divider. */
    private static final int LINE_GAP = 4;

    /** Divider y offset within a section row. */
    private static final int SECTION_LINE_Y = 5;

    /** Page icon alpha for cached pages. */
    private static final float CACHED_ALPHA = 0.7f;

    /** Page icon alpha for uncached or dimmed pages. */
    private static final float UNCACHED_ALPHA = 0.4f;

    /** What a click on this row points at (section header or page card). */
    private final GridCellComponent target;

    /**
     * The label text after TextUtils.colorCodes; name() returns this form, not the raw section or
     * page name.
     */
    private final String name;

    /**
     * Picks the drawing branch: section rows draw a triangle and divider, page rows a page icon.
     * It also gates the triangle hit test.
     */
    private final boolean section;

    /** Section triangle direction (section rows only). */
    private final boolean collapsed;

    /** Indented under a section (page rows only). */
    private final boolean indented;

    /** This page is the one currently open ("active" style). */
    private final boolean open;

    /** Whether the page's contents are cached. */
    private final boolean cached;

    /** Whether the tree guide continues to the next row. */
    private final boolean continues;

    /** Whole row renders dim, text included. */
    private final boolean dimmed;

    /** Whether the label does not fit the row and is truncated. */
    private final boolean truncated;

    /** x of the icon within the row. */
    private final int iconX;

    /** x where the drawn label ends within the row. */
    private final int textEnd;

    /**
     * Computes the label layout once, measuring with the client font at construction, so a row
     * built for one width or name is not re-laid out later.
     */
    private NavigationRowComponent(int itemWidth, GridCellComponent target,
            String name,
            boolean section, boolean collapsed, boolean indented,
            boolean open, boolean cached, boolean continues, boolean dimmed) {
        // The row's height is fixed at HEIGHT and its width is the caller's item width.
        super(0, 0, itemWidth, HEIGHT);
        this.target = target;
        this.name = name;
        this.section = section;
        this.collapsed = collapsed;
        this.indented = indented;
        this.open = open;
        this.cached = cached;
        this.continues = continues;
        this.dimmed = dimmed;

        // The icon sits at 4 px, or 4 + 7 = 11 px when indented under a section.
        this.iconX = indented ? ICON_X + INDENT : ICON_X;
        Font font = Minecraft.getInstance().font;
        // The label starts after the icon and gap: 4 + 8 + 3 = 15 px, or 22 px when indented.
        int textX = this.iconX + ICON_SIZE + TEXT_GAP;
        int fullWidth = font.width(name);
        // If itemWidth is below textX, this is zero or negative and the row always counts as
        // truncated.
        int textWidth = itemWidth - textX;
        this.truncated = fullWidth > textWidth;
        // Example: itemWidth 100, unindented, so textWidth is 85. A 40 px name ends at 55, while a
        // 120 px name is clamped and ends at 100.
        this.textEnd = textX + Math.min(fullWidth, textWidth);
        // Color priority is open, then dimmed, then section, then cached state.
        int textColor = open ? OverlayStyle.navActiveTitleColor()
                : (dimmed ? OverlayStyle.navUncachedColor()
                : (section ? OverlayStyle.navEmphasisColor()
                : (cached ? OverlayStyle.navPageColor() : OverlayStyle.navUncachedColor())));
        TruncatedTextComponent label = new TruncatedTextComponent(textX, TEXT_Y, textWidth,
                Component.literal(name), textColor);
        label.setDrawShadow(OverlayStyle.titleShadow());
        addComponent(label);
    }

    /**
     * A section row: labeled by the section, triangle points by its collapsed flag.
     *
     * @param continues whether page rows follow below (the tree guide is drawn)
     */
    public static NavigationRowComponent section(int itemWidth, SectionHeaderComponent header, boolean continues,
            boolean dimmed) {
        LayoutEntry.Section entry = header.entry();
        // Section rows pass open=false, indented=false and cached=true; the section branch never
        // reads cached when drawing.
        return new NavigationRowComponent(itemWidth, header, TextUtils.colorCodes(entry.name()), true,
                entry.collapsed(), false, false, true, continues, dimmed);
    }

    /**
     * A page row: the custom page name when set, else the key's display name.
     *
     * @param indented under a section (the tree guide is drawn)
     * @param continues whether the tree guide continues to the next row
     */
    public static NavigationRowComponent page(int itemWidth, PageCardComponent card, boolean indented,
            boolean continues, boolean open, boolean dimmed) {
        StorageKey key = card.getKey();
        // A name stored in PageNames for this key wins over the key's display name.
        String name = TextUtils.colorCodes(PageNames.getInstance().get(key).orElse(key.displayName()));
        return new NavigationRowComponent(itemWidth, card, name, false, false, indented, open,
                card.isCached(), continues, dimmed);
    }

    /**
     * Blits a sprite tinted with the given color.
     */
    private static void blit(GuiGraphicsExtractor g, Identifier sprite, int x, int y, int w,
            int h, int argb) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x, y, w, h, argb);
    }

    /**
     * Draws a vertical tree guide from top to bottom.
     */
    private static void guide(GuiGraphicsExtractor g, int absX, int top, int bottom) {
        g.fill(absX + GUIDE_X, top, absX + GUIDE_X + 1, bottom, OverlayStyle.navLineColor());
    }

    /**
     * What a click on this row points at.
     */
    public GridCellComponent target() {
        return target;
    }

    public String name() {
        return name;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public Rect bounds() {
        return new Rect(getTotalX(), getTotalY(), getWidth(), getHeight());
    }

    /**
     * Whether the point lies over the collapse triangle of a section row.
     */
    public boolean isOverTriangle(double mouseX, double mouseY) {
        // The hit area is the row's left 4 + 8 + 2 = 14 px at full row height. Page rows never
        // match.
        return section && new Rect(
                getTotalX(), getTotalY(), ICON_X + ICON_SIZE + 2, HEIGHT).contains(mouseX, mouseY);
    }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta,
            int containerWidth, int containerHeight) {
        int absX = getTotalX();
        int absY = getTotalY();

        // The active background is drawn first so the hover fill layers over it.
        if (open) {
            blit(guiGraphics, OverlayStyle.Sprite.NAV_ROW_ACTIVE.id(), absX, absY, getWidth(), HEIGHT,
                    OverlayStyle.navActiveRowColor());
        }
        Rect bounds = bounds();
        // The scissor check keeps rows that are clipped out of view from highlighting or changing
        // the cursor.
        if (bounds.contains(mouseX, mouseY) && guiGraphics.containsPointInScissor(mouseX, mouseY)) {
            blit(guiGraphics, OverlayStyle.Sprite.NAV_ROW_HOVER.id(), absX, absY, getWidth(), HEIGHT,
                    OverlayStyle.titleHoverFill());
            guiGraphics.requestCursor(CursorTypes.POINTING_HAND);
        }

        if (section) {
            OverlayStyle.blitIcon(guiGraphics, collapsed ? OverlayStyle.Sprite.NAV_SECTION_COLLAPSED.id()
                    : OverlayStyle.Sprite.NAV_SECTION_EXPANDED.id(), absX + ICON_X, absY + ICON_Y, ICON_SIZE, ICON_SIZE,
                    OverlayStyle.iconColor(dimmed ? UNCACHED_ALPHA : 1.0f));
            // On a section row the guide starts below the triangle, at 1 + 8 = 9 px, and runs to
            // the row bottom to meet the first page row.
            int guideStart = ICON_Y + ICON_SIZE;
            if (continues) {
                guide(guiGraphics, absX, absY + guideStart, absY + HEIGHT);
            }
            int dividerStart = textEnd + LINE_GAP;
            // The divider starts 4 px after the drawn label end and is skipped when no px remain,
            // e.g. for labels that fill the row.
            if (dividerStart < getWidth()) {
                guiGraphics.fill(absX + dividerStart, absY + SECTION_LINE_Y,
                        absX + getWidth(), absY + SECTION_LINE_Y + 1,
                        OverlayStyle.navLineColor());
            }
        } else {
            if (indented) {
                // Continuing rows run the guide full height to join the next row. The last row
                // stops 2 px short, at 9 px, closing the tree.
                guide(guiGraphics, absX, absY, absY + (continues ? HEIGHT : HEIGHT - GUIDE_END_GAP));
            }
            // The icon is at 0.7 alpha only when cached and not dimmed; otherwise it is 0.4.
            guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.NAV_PAGE.id(), absX + iconX,
                    absY + ICON_Y, ICON_SIZE, ICON_SIZE, (cached && !dimmed) ? CACHED_ALPHA : UNCACHED_ALPHA);
        }

        // Children draw after the backgrounds and icons so the label sits on top. They get this
        // row's size as their container.
        for (IComponent child : getComponents()) {
            child.extractRenderStateBase(guiGraphics, mouseX, mouseY, delta, getWidth(), getHeight());
        }
    }

    public void extractRenderState(@NonNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta,
            int containerWidth, int containerHeight) {
        // Everything, children included, is drawn in extractRenderStateBase.
    }
}
