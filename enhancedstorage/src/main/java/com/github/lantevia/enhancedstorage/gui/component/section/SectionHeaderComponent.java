package com.github.lantevia.enhancedstorage.gui.component.section;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.widget.IWidget;
import com.daqem.uilib.gui.component.text.TextComponent;
import com.daqem.uilib.gui.component.text.TruncatedTextComponent;
import com.daqem.uilib.gui.widget.EditBoxWidget;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;
import com.github.lantevia.enhancedstorage.gui.component.page.GridCellComponent;
import com.github.lantevia.enhancedstorage.gui.layout.LiveCell;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;
import com.github.lantevia.enhancedstorage.util.TextUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Section header tile. In edit mode a grip precedes the arrow and a trash icon follows the stats:
 *
 *   [PAD] [grip 10] [gap 3] [arrow 10] [gap 3] name (left-aligned, colored)
 *   ... right: stats, [gap 3] [trash 10] [PAD]?
 */
public class SectionHeaderComponent extends GridCellComponent implements LiveCell {
    public static final int OPEN_HEIGHT = 16;
    public static final int CLOSED_HEIGHT = 17;
    // Layout constants in local px
    private static final int BORDER = 2;
    private static final int STRIP_OPEN = 14;
    private static final int STRIP_CLOSED = 13;
    private static final int ICON_SIZE = 10;
    private static final int ICON_Y = 4;
    private static final int TEXT_Y = 5;
    private static final int EDGE_PAD = 3;
    private static final int GAP = 3;
    private static final int NAME_STATS_GAP = 8;
    /** Click-to-edit hotspot never shrinks below this, even with no name. */
    private static final int MIN_NAME_TARGET = 20;

    private final LayoutEntry.Section entry;
    private final boolean collapsed;
    private final boolean editMode;
    private final int gripX;

    private final int arrowX;
    private final int nameX;
    private final int trashX;
    private final int statsRight;

    private final int pages;
    private final String stats;

    // positioned to the live width in layoutText()
    private final TextComponent statsText;
    private final String name;

    private final TruncatedTextComponent nameText;

    private int nameMaxWidth;
    private int nameWidth;
    /** -1 while no filter is active, else the number of matching pages in this section. */
    private int searchMatches = -1;
    private boolean open;

    /** Forces the section open during a drag hover: transient rendering only, never persisted. */
    private boolean openForDrag;

    // The click-to-rename editor, non-null while editing.
    private @Nullable EditBoxWidget nameEditor;

    public SectionHeaderComponent(int width, LayoutEntry.Section entry, boolean collapsed, boolean editMode, int pages, int freeSlots) {
        // Starts at the closed height; bounds() switches to OPEN_HEIGHT only after setOpen(true).
        super(0, 0, width, CLOSED_HEIGHT);
        this.entry = entry;
        this.collapsed = collapsed;
        this.editMode = editMode;
        this.gripX = BORDER + EDGE_PAD;
        // Edit mode shifts the arrow past the grip: gripX 5 gives arrowX 18; otherwise the arrow
        // takes the grip's spot at 5.
        this.arrowX = editMode ? gripX + ICON_SIZE + GAP : gripX;
        // Name starts after the arrow: 31 in edit mode, 18 otherwise.
        this.nameX = arrowX + ICON_SIZE + GAP;
        // Right-anchored to the live width, e.g. width 200 gives 185. It is only used for drawing
        // and hit tests in edit mode.
        this.trashX = width - BORDER - GAP - ICON_SIZE;
        // Stats end before the trash icon (182 for width 200) or at the border gap (195).
        this.statsRight = editMode ? trashX - GAP : width - BORDER - GAP;
        this.pages = pages;
        // Example: "3 pages · 12 empty slots"; the singular is used only for exactly 1.
        this.stats = pages + (pages == 1 ? " page" : " pages") + " · " + freeSlots + (freeSlots == 1 ? " empty slot" : " empty slots");
        this.statsText = new TextComponent(0, TEXT_Y, Component.literal(this.stats), OverlayStyle.titleColor());
        this.statsText.setDrawShadow(OverlayStyle.titleShadow());
        addComponent(statsText);
        // Long names are truncated to fit before the stats
        this.name = TextUtils.colorCodes(entry.name());
        this.nameText = new TruncatedTextComponent(nameX, TEXT_Y, 0, Component.literal(name), OverlayStyle.titleColor());
        this.nameText.setDrawShadow(OverlayStyle.titleShadow());
        addComponent(nameText);
        // Must run after name and nameText are set, because layoutText reads both.
        layoutText(stats);
    }

    /** Name slot capped by the stats' live right edge; TruncatedTextComponent truncates to fit. */
    private void layoutText(String statsString) {
        Font font = Minecraft.getInstance().font;
        // Right-aligns the stats so they end at statsRight.
        int statsX = statsRight - font.width(statsString);
        statsText.setText(Component.literal(statsString));
        statsText.setX(statsX);
        // Clamped at 0 so long stats leave an empty name slot, never a negative width. Example:
        // statsX 82, nameX 31 gives 82 - 8 - 31 = 43.
        nameMaxWidth = Math.max(0, statsX - NAME_STATS_GAP - nameX);
        // The visible name width, which sizes the click hotspot in nameBounds().
        nameWidth = Math.min(font.width(name), nameMaxWidth);
        nameText.setMaxWidth(nameMaxWidth);
    }

    @Override
    public LayoutEntry.Section entry() {
        return entry;
    }

    /** A search match force-opens its section; the header shows the section as drawn, not as stored. */
    public boolean isCollapsed() {
        // -1 (no filter) and 0 (no matches) keep the stored state; any positive count shows the
        // section open.
        return collapsed && !openForDrag && searchMatches <= 0;
    }

    /** Swap the stats line for the in-section match count; only real changes touch the text components. */
    public void setSearchMatches(int matches) {
        // Skipping unchanged values avoids re-measuring and re-setting text on repeated calls.
        if (matches == searchMatches) {
            return;
        }
        searchMatches = matches;
        // Example: "2 of 5 pages match", or "1 of 5 pages matches".
        layoutText(matches < 0
                ? stats
                : matches + " of " + pages + (pages == 1 ? " page" : " pages") + (matches == 1 ? " matches" : " match"));
    }

    /** Force the section's boxes visible for the drag hover; reverted via closeAfterDrag. */
    public void openForDrag() {
        openForDrag = true;
    }

    /** End the drag hover; a genuinely collapsed section re-collapses without persisting. */
    public void closeAfterDrag() {
        openForDrag = false;
    }

    /** Open state; drives the header's strip height and cell bounds. */
    public void setOpen(boolean open) {
        this.open = open;
    }

    /** Open headers claim one row less than closed ones. */
    @Override
    public Rect bounds() {
        return new Rect(
                getTotalX(), getTotalY(), getWidth(), open ? OPEN_HEIGHT : CLOSED_HEIGHT);
    }

    /** The 10px icons live in 12x12 footprints (1px padding); the whole footprint is the click target. */
    private Rect iconBounds(int localX) {
        // Example: arrowX 18 gives a footprint spanning x 17 to 29 and y 3 to 15, relative to the
        // header.
        return new Rect(
                getTotalX() + localX - 1, getTotalY() + ICON_Y - 1, ICON_SIZE + 2, ICON_SIZE + 2);
    }

    /** Hit tests shared by the drawing hover highlight and the mouse handlers. */
    public boolean isOverArrow(double x, double y) {
        return iconBounds(arrowX).contains(x, y);
    }

    public boolean isOverGrip(double x, double y) {
        // Grip and trash are only drawn in edit mode, so they are only hit there.
        return editMode && iconBounds(gripX).contains(x, y);
    }

    public boolean isOverTrash(double x, double y) {
        return editMode && iconBounds(trashX).contains(x, y);
    }

    /**
     * Click hotspot for the name; never narrower than MIN_NAME_TARGET plus padding.
     */
    public Rect nameBounds() {
        // Starts 2px left of the name and adds 4px of width, e.g. an empty name gives 20 + 4 = 24.
        // The height stays STRIP_CLOSED whether open or not.
        return new Rect(
                getTotalX() + nameX - 2, getTotalY() + 2, Math.max(nameWidth, MIN_NAME_TARGET) + 4, STRIP_CLOSED);
    }

    public boolean isOverName(double x, double y) {
        return nameBounds().contains(x, y);
    }

    /** Open the inline name editor at the name's slot, prefilled with the current name. */
    public EditBoxWidget beginNameEdit(Font font) {
        String defaultName = LayoutEntry.Section.DEFAULT_NAME;
        // Width comes from the most recent layoutText, so the editor never runs into the stats.
        EditBoxWidget box = new EditBoxWidget(font, nameX, TEXT_Y, nameMaxWidth, 9,
                Component.literal("Section name | Click to edit"));
        box.setBordered(false);
        box.setMaxLength(48);
        box.setTextColor(OverlayStyle.titleColor());
        box.setResponder(text -> box.setSuggestion(text.isEmpty() ? defaultName : null));
        // A section still named "New section" opens empty, with the default shown only as a
        // suggestion.
        box.setValue(entry.name().equals(defaultName) ? "" : entry.name());
        box.setSuggestion(box.getValue().isEmpty() ? defaultName : null);
        nameEditor = box;
        // Setting nameEditor switches drawsLive() on.
        addWidget(box);
        return box;
    }

    @Override
    public boolean drawsLive() { return nameEditor != null; }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        // Re-anchors the editor to the header's current position every frame, so it follows the
        // header when it moves.
        if (nameEditor != null) nameEditor.uilib$updateParentPosition(getTotalX(), getTotalY());
        int x = getTotalX();
        int y = getTotalY();
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.SECTION_HEADER.id(),
                x + BORDER, y + BORDER, getWidth() - 2 * BORDER, open ? STRIP_OPEN : STRIP_CLOSED);

        if (editMode) {
            drawIcon(graphics, OverlayStyle.Sprite.SECTION_GRIP.id(), gripX,
                    isOverGrip(mouseX, mouseY) ? OverlayStyle.iconHoverColor() : OverlayStyle.iconColor());
            drawIcon(graphics, OverlayStyle.Sprite.SECTION_TRASH.id(), trashX,
                    isOverTrash(mouseX, mouseY) ? OverlayStyle.dangerColor() : OverlayStyle.iconColor());
        }

        // The arrow reads the stored flag with only the drag override; search matches do not
        // change it.
        boolean showCollapsed = entry.collapsed() && !openForDrag;
        drawIcon(graphics, showCollapsed
                        ? OverlayStyle.Sprite.SECTION_COLLAPSE_ARROW.id()
                        : OverlayStyle.Sprite.SECTION_EXPAND_ARROW.id(),
                arrowX, OverlayStyle.iconColor());

        for (IComponent component : getComponents()) {
            // Hiding the static name while the editor is up stops the text being drawn twice.
            if (component == nameText && nameEditor != null) continue; // edit box draws in place
            component.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, getWidth(), getHeight());
        }
        for (IWidget widget : getWidgets()) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void drawIcon(GuiGraphicsExtractor graphics, Identifier sprite, int localX, int color) {
        OverlayStyle.blitIcon(graphics, sprite, getTotalX() + localX, getTotalY() + ICON_Y, ICON_SIZE, ICON_SIZE, color);
    }

    /**
     * Intentionally empty; all drawing happens in extractRenderStateBase.
     */
    public void extractRenderState(@NonNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {}
}
