/*
 * Builds popup panels on a component that covers the whole page: a centred modal checklist and a
 * non-modal menu anchored at a point. Factories measure text and labels, derive the panel size
 * from row counts, then add labels, an optional header widget, toggle rows and option buttons from
 * top to bottom. Each row is `BUTTON_HEIGHT` tall with `BUTTON_GAP` between rows, so layout and
 * size stay in step. Rendering draws a scrim when modal, then the panel sprite and optional
 * divider, then widgets, then child components. Callers can use `isOverPanel` to tell clicks on
 * the panel from clicks on the page around it.
 */
package com.github.lantevia.enhancedstorage.gui.component.common;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.widget.IWidget;
import com.daqem.uilib.gui.component.AbstractComponent;
import com.daqem.uilib.gui.component.text.TextComponent;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;
import com.github.lantevia.enhancedstorage.gui.component.page.PageCardButtonWidget;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.WidgetSprites;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public class PopupComponent extends AbstractComponent {
    private static final int PADDING = 6;
    private static final int LINE_GAP = 2;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 4;
    private static final int BUTTON_LABEL_PADDING = 16;
    private static final int CONFIRM_WIDTH = 200;
    private static final int TOGGLE_COLUMNS = 2;
    private static final int DIVIDER_GAP = 6;
    private static final int SCRIM_COLOR = 0xC0000000;

    private final boolean modal;
    private final int panelX;
    private final int panelY;
    private final int panelWidth;
    private final int panelHeight;
    /**
     * Y of the one-pixel divider line, or -1 for none; only `checklist` sets it.
     */
    private int dividerY = -1;

    /**
     * The component spans the whole page so the modal scrim can cover it. The panel origin is
     * clamped to the page's top-left, so a too-large panel overflows right or down, never above or
     * left.
     */
    private PopupComponent(int pageWidth, int pageHeight, int panelX, int panelY, int panelWidth, int panelHeight, boolean modal) {
        super(0, 0, pageWidth, pageHeight);
        this.modal = modal;
        this.panelX = Math.max(0, panelX);
        this.panelY = Math.max(0, panelY);
        this.panelWidth = panelWidth;
        this.panelHeight = panelHeight;
    }

    /**
     * Panel height comes from the same line and row counts used for the layout below. With no text
     * and three options the panel is 12 + 3*20 + 2*4 = 80 tall.
     */
    private PopupComponent(int pageWidth, int pageHeight, Font font, int panelX, int panelY, int panelWidth, boolean modal, List<Component> text, @Nullable WidgetFactory header, List<Option> options) {
        this(pageWidth, pageHeight, panelX, panelY, panelWidth, panelHeight(font, text.size(), rowCount(header, options)), modal);
        int y = addLines(font, text);
        // This matches `panelHeight`: the gap before the rows exists only when there are both text
        // lines and rows.
        if (!text.isEmpty() && rowCount(header, options) > 0) {
            y += BUTTON_GAP;
        }
        if (header != null) {
            addWidget(header.create(this.panelX + PADDING, y, this.panelWidth - 2 * PADDING, BUTTON_HEIGHT));
            y += BUTTON_HEIGHT + BUTTON_GAP;
        }
        for (Option option : options) {
            addButton(option, this.panelX + PADDING, y, this.panelWidth - 2 * PADDING);
            y += BUTTON_HEIGHT + BUTTON_GAP;
        }
    }

    /**
     * Inner width is the largest of `CONFIRM_WIDTH` minus padding (188), the widest text line, two
     * toggle cells side by side, and all action buttons in one row.
     */
    public static PopupComponent checklist(int pageWidth, int pageHeight, Font font, List<Component> text, List<Toggle> toggles, List<Option> actions) {
        int columns = TOGGLE_COLUMNS;
        int textWidth = text.stream().mapToInt(font::width).max().orElse(0);
        int toggleContent = toggles.stream().mapToInt(toggle -> ToggleRowWidget.contentWidth(font, toggle.label(), toggle.detail())).max().orElse(0);
        int actionContent = actions.stream().mapToInt(option -> font.width(option.label()) + BUTTON_LABEL_PADDING).max().orElse(0);
        int innerWidth = Math.max(CONFIRM_WIDTH - 2 * PADDING, Math.max(textWidth, Math.max(rowWidth(toggleContent, columns), rowWidth(actionContent, actions.size()))));
        // Ceiling division: 3 toggles in 2 columns gives (3 + 1) / 2 = 2 rows.
        int toggleRows = (toggles.size() + columns - 1) / columns;
        // The height stacks padding, text lines, a gap after the text, the toggle grid, the
        // divider's gaps and its 1-pixel line, and one action row. Two lines and three toggles
        // give 12 + 2*(lineHeight + 2) + 4 + 44 + 13 + 20.
        int panelHeight = 2 * PADDING + text.size() * (font.lineHeight + LINE_GAP) + (text.isEmpty() ? 0 : BUTTON_GAP) + stackHeight(toggleRows) + 2 * DIVIDER_GAP + 1 + BUTTON_HEIGHT;
        int panelWidth = innerWidth + 2 * PADDING;
        // Centred on the page; the constructor clamps a negative origin to 0.
        PopupComponent p = new PopupComponent(pageWidth, pageHeight, (pageWidth - panelWidth) / 2, (pageHeight - panelHeight) / 2, panelWidth, panelHeight, true);
        int x = p.panelX + PADDING;
        int y = p.addLines(font, text);
        if (!text.isEmpty()) {
            y += BUTTON_GAP;
        }
        // Two cells share the inner width around one gap: an inner width of 188 gives (188 - 4) /
        // 2 = 92.
        int cellWidth = (innerWidth - BUTTON_GAP) / columns;
        for (int i = 0; i < toggles.size(); i++) {
            Toggle toggle = toggles.get(i);
            // Toggles fill row by row: index 3 lands in column 1, row 1.
            int cellX = x + (i % columns) * (cellWidth + BUTTON_GAP);
            int cellY = y + (i / columns) * (BUTTON_HEIGHT + BUTTON_GAP);
            ToggleRowWidget row = new ToggleRowWidget(cellX, cellY, cellWidth, BUTTON_HEIGHT, toggle.label(), toggle.detail(), toggle.checked(), b -> toggle.action().run());
            row.active = toggle.enabled();
            p.addWidget(row);
        }
        y += stackHeight(toggleRows) + DIVIDER_GAP;
        // The divider sits `DIVIDER_GAP` below the toggle grid, and the action row starts
        // `DIVIDER_GAP` plus the 1-pixel line below it.
        p.dividerY = y;
        y += DIVIDER_GAP + 1;
        // `actions` must be non-empty here because the width is divided by its size.
        int buttonWidth = (innerWidth - BUTTON_GAP * (actions.size() - 1)) / actions.size();
        for (int i = 0; i < actions.size(); i++) {
            int buttonX = x + i * (buttonWidth + BUTTON_GAP);
            // The last button takes the rounding remainder so the row ends exactly at the inner
            // edge. With inner 190 and 3 actions, the others are (190 - 8) / 3 = 60 wide and the
            // last is 62.
            int width = i == actions.size() - 1 ? x + innerWidth - buttonX : buttonWidth;
            p.addButton(actions.get(i), buttonX, y, width);
        }
        return p;
    }

    public static PopupComponent menu(int pageWidth, int pageHeight, Font font, int anchorX, int anchorY, List<Option> options) {
        return menu(pageWidth, pageHeight, font, anchorX, anchorY, null, 0, options);
    }

    /**
     * The width fits the widest label plus `BUTTON_LABEL_PADDING`, or `headerWidth` if larger. The
     * anchor is pulled left and up so the panel ends inside the page, and the constructor then
     * stops it at 0.
     */
    public static PopupComponent menu(int pageWidth, int pageHeight, Font font, int anchorX, int anchorY, @Nullable WidgetFactory header, int headerWidth, List<Option> options) {
        int content = options.stream().mapToInt(option -> font.width(option.label())).max().orElse(0);
        int panelWidth = 2 * PADDING + Math.max(content + BUTTON_LABEL_PADDING, headerWidth);
        int panelHeight = panelHeight(font, 0, rowCount(header, options));
        return new PopupComponent(pageWidth, pageHeight, font, Math.min(anchorX, pageWidth - panelWidth), Math.min(anchorY, pageHeight - panelHeight), panelWidth, false, List.of(), header, options);
    }

    private static int rowCount(@Nullable WidgetFactory header, List<Option> options) {
        return options.size() + (header != null ? 1 : 0);
    }

    /**
     * Width of `cells` equal cells with `BUTTON_GAP` between them; zero cells take no width.
     */
    private static int rowWidth(int cellWidth, int cells) {
        return cells == 0 ? 0 : cellWidth * cells + BUTTON_GAP * (cells - 1);
    }

    /**
     * Height of `count` rows with gaps only between rows, e.g. 2 rows give 20 + 4 + 20 = 44; 0
     * rows give 0.
     */
    private static int stackHeight(int count) {
        return count * BUTTON_HEIGHT + Math.max(0, count - 1) * BUTTON_GAP;
    }

    private static int panelHeight(Font font, int lines, int count) {
        int textHeight = lines * (font.lineHeight + LINE_GAP);
        int optionGap = lines > 0 && count > 0 ? BUTTON_GAP : 0;
        return 2 * PADDING + textHeight + optionGap + stackHeight(count);
    }

    /**
     * A colour from the line's style is made fully opaque. Uncoloured lines use the theme title
     * colour.
     */
    private static int lineColor(Component line) {
        TextColor color = line.getStyle().getColor();
        return color != null ? 0xFF000000 | color.getValue() : OverlayStyle.titleColor();
    }

    /**
     * Stacks the lines from the panel's top padding and returns the y just below the last line,
     * where the caller continues.
     */
    private int addLines(Font font, List<Component> text) {
        int y = panelY + PADDING;
        for (Component line : text) {
            TextComponent label = new TextComponent(panelX + PADDING, y, line, lineColor(line));
            label.setDrawShadow(OverlayStyle.titleShadow());
            addComponent(label);
            y += font.lineHeight + LINE_GAP;
        }
        return y;
    }

    private void addButton(Option option, int x, int y, int width) {
        Identifier idle = OverlayStyle.Sprite.PAGE_CARD_IDLE.id();
        Identifier active = OverlayStyle.Sprite.PAGE_CARD_ACTIVE.id();
        // The idle sprite serves both the normal and disabled states, and the active sprite is
        // used for the focused state.
        WidgetSprites sprites = new WidgetSprites(idle, idle, active);
        // The alpha byte is dropped because the style colour takes an RGB value.
        int textColor = (option.enabled() ? OverlayStyle.titleColor() : OverlayStyle.secondaryTextColor()) & 0xFFFFFF;
        Component message = Component.literal(option.label()).withStyle(style -> style.withColor(textColor));
        PageCardButtonWidget button = new PageCardButtonWidget(x, y, width, BUTTON_HEIGHT, message, () -> sprites, b -> option.action().run());
        button.active = option.enabled();
        addWidget(button);
    }

    /**
     * Half-open test on the panel rectangle alone, not on the page-wide scrim.
     */
    public boolean isOverPanel(double mouseX, double mouseY) {
        return mouseX >= panelX && mouseX < panelX + panelWidth && mouseY >= panelY && mouseY < panelY + panelHeight;
    }

    /**
     * The scrim and panel are drawn first, then widgets, then child components such as the text
     * labels.
     */
    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, int pageWidth, int pageHeight) {
        extractRenderState(g, mouseX, mouseY, partialTick, pageWidth, pageHeight);
        for (IWidget widget : getWidgets()) {
            widget.extractRenderState(g, mouseX, mouseY, partialTick);
        }
        for (IComponent component : getComponents()) {
            // Children receive the popup's own size, which is the page size, as their page bounds.
            component.extractRenderStateBase(g, mouseX, mouseY, partialTick, getWidth(), getHeight());
        }
    }

    public void extractRenderState(@NonNull GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick, int pageWidth, int pageHeight) {
        if (modal) {
            g.fill(0, 0, getWidth(), getHeight(), SCRIM_COLOR);
        }
        g.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.PAGE_CARD_IDLE.id(), panelX, panelY, panelWidth, panelHeight);
        if (dividerY >= 0) {
            // Secondary text colour at alpha 0x60 gives a faint separator.
            int color = OverlayStyle.secondaryTextColor() & 0xFFFFFF | 0x60000000;
            g.fill(panelX + PADDING, dividerY, panelX + panelWidth - PADDING, dividerY + 1, color);
        }
    }

    @FunctionalInterface
    public interface WidgetFactory {
        IWidget create(int x, int y, int width, int height);
    }

    /**
     * The two-argument form creates an enabled option.
     */
    public record Option(String label, boolean enabled, Runnable action) {
        public Option(String label, Runnable action) {
            this(label, true, action);
        }
    }

    public record Toggle(String label, String detail, boolean checked, boolean enabled, Runnable action) {
    }
}
