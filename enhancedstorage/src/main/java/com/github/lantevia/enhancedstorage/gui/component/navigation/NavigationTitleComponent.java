/*
 * Draws the navigation's title band: a header sprite across the full width, the fixed title at the
 * left and, when toggle text is given, a toggle label pinned to the right. The constructor
 * measures the text once and stores the toggle's position and width. The click test and the hover
 * highlight both use toggleBounds, so they always cover the same padded area. All drawing,
 * children included, happens in extractRenderStateBase.
 */
package com.github.lantevia.enhancedstorage.gui.component.navigation;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.gui.component.AbstractComponent;
import com.daqem.uilib.gui.component.text.TextComponent;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * The navigation's title band: the "Pages" title and an optional right-aligned,
 * clickable toggle label.
 */
public class NavigationTitleComponent extends AbstractComponent {

    /** Band height in px. */
    public static final int HEIGHT = 13;

    private static final String TITLE = "Pages";

    /** Title text x, and the toggle's distance from the right edge. */
    private static final int TEXT_X = 4;

    /** Text y offset within the band. */
    private static final int TEXT_Y = 3;

    /**
     * Minimum px between the title and the toggle label; the title is hidden when it
     * does not fit.
     */
    private static final int MIN_GAP = 6;

    /** px of padding around the toggle label for hover and clicks. */
    private static final int HOVER_PAD = 2;

    private final boolean hasToggle;

    private final int toggleX;

    private final int toggleWidth;

    public NavigationTitleComponent(int x, int y, int width, @Nullable String toggleText) {
        super(x, y, width, HEIGHT);
        Font font = Minecraft.getInstance().font;
        this.hasToggle = toggleText != null;
        this.toggleWidth = toggleText != null ? font.width(toggleText) : 0;
        // Right-aligns the toggle with a TEXT_X margin: for a width of 100 and a 30 px label,
        // toggleX is 66. Without a toggle it is width - 4, but hasToggle keeps it from being used.
        this.toggleX = width - TEXT_X - toggleWidth;

        // The title is kept only if its end plus MIN_GAP reaches no further than toggleX. With
        // toggleX 66 and a 25 px title, 4 + 25 + 6 = 35 fits. With no toggle the title is always
        // shown.
        if (!hasToggle || TEXT_X + font.width(TITLE) + MIN_GAP <= toggleX) {
            addText(TEXT_X, TITLE, OverlayStyle.navEmphasisColor());
        }
        if (toggleText != null) {
            addText(toggleX, toggleText, OverlayStyle.navEmphasisColor());
        }
    }

    private void addText(int textX, String text, int color) {
        TextComponent titleText = new TextComponent(textX, TEXT_Y,
                Component.literal(text), color);
        titleText.setDrawShadow(OverlayStyle.titleShadow());
        addComponent(titleText);
    }

    public boolean isOverToggle(double mouseX, double mouseY) {
        return hasToggle && toggleBounds().contains(mouseX, mouseY);
    }

    /**
     * The toggle label's bounds including padding.
     */
    private Rect toggleBounds() {
        // Starts HOVER_PAD left of the label and 1 px below the band top. The height of 11 leaves
        // 1 px free at the bottom of the 13 px band. A 30 px label gives a 34 px wide area.
        return new Rect(getTotalX() + toggleX - HOVER_PAD,
                getTotalY() + 1,
                toggleWidth + 2 * HOVER_PAD, 11);
    }

    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta,
            int containerWidth, int containerHeight) {
        // The background is drawn first so that the hover fill and the text render above it.
        guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.SECTION_HEADER.id(), getTotalX(),
                getTotalY(), getWidth(), HEIGHT);
        if (isOverToggle(mouseX, mouseY)) {
            Rect hover = toggleBounds();
            guiGraphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.NAV_ROW_HOVER.id(), hover.x(),
                    hover.y(), hover.width(), hover.height(), OverlayStyle.titleHoverFill());
            guiGraphics.requestCursor(CursorTypes.POINTING_HAND);
        }
        // Children are drawn after the hover fill, so the toggle label stays visible on top of it.
        for (IComponent child : getComponents()) {
            child.extractRenderStateBase(guiGraphics, mouseX, mouseY, delta, getWidth(), getHeight());
        }
    }

    public void extractRenderState(@NonNull GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float delta,
            int containerWidth, int containerHeight) {}
}
