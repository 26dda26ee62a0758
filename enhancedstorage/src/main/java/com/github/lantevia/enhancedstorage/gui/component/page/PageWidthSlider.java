/*
 * Maps a slot count onto the slider's 0–1 position and snaps it to whole slots on every move. On
 * mouse release it reports the new count through the callback, but only if it differs from the
 * count the slider opened with. The label shows the count and marks it as the default while the
 * starting default is unchanged. Rendering draws a track sprite, an 8-pixel handle and the centred
 * label.
 */
package com.github.lantevia.enhancedstorage.gui.component.page;

import com.daqem.uilib.api.widget.IWidget;
import com.github.lantevia.enhancedstorage.gui.OverlayStyle;
import com.github.lantevia.enhancedstorage.storage.data.PageWidths;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

/**
 * Column width slider: drag to pick a width in slots, release to commit it.
 */
public class PageWidthSlider extends AbstractSliderButton implements IWidget {

    /**
     * Number of one-slot steps across the full travel, so the slider spans MIN_WIDTH to MIN_WIDTH
     * + 16.
     */
    private static final int STEPS = 16;
    private static final int LABEL_PADDING = 16;

    // slot count the slider was created with; only a different one is committed
    private final int initialSlots;
    /**
     * True when the starting count is the default width, which controls the "(default)" suffix.
     */
    private final boolean usingDefault;
    private final IntConsumer onCommit;
    private int slots;

    public PageWidthSlider(int x, int y, int width, int height, int slots, boolean usingDefault,
                           IntConsumer onCommit) {
        super(x, y, width, height, Component.empty(), toValue(slots));
        this.initialSlots = slots;
        this.usingDefault = usingDefault;
        this.onCommit = onCommit;
        this.slots = slots;
        updateMessage();
    }

    /** How wide this slider must be laid out to fit its longest label. */
    public static int preferredWidth(Font font) {
        // Sized from the MAX_WIDTH label with the default suffix, plus 16 pixels of padding.
        return font.width(label(PageWidths.MAX_WIDTH, true)) + LABEL_PADDING;
    }

    private static double toValue(int slots) {
        // For example, MIN_WIDTH + 4 slots gives 4 / 16 = 0.25, and MIN_WIDTH gives 0.
        return (slots - PageWidths.MIN_WIDTH) / (double) STEPS;
    }

    private static String label(int slots, boolean atDefault) {
        return "Width: " + slots + " slots" + (atDefault ? " (default)" : "");
    }

    // snap the slider position to whole slots
    @Override protected void applyValue() {
        // A raw position of 0.27 gives round(4.32) = 4, so the count becomes MIN_WIDTH + 4.
        slots = PageWidths.MIN_WIDTH + (int) Math.round(this.value * STEPS);
        // Writing back the snapped value puts the handle exactly on the step (0.25 in that
        // example).
        this.value = toValue(slots);
    }

    @Override protected void updateMessage() {
        // Moving away from the starting count drops the "(default)" suffix, even when the slider
        // later returns to it.
        setMessage(Component.literal(label(slots, usingDefault && slots == initialSlots)));
    }

    @Override public void onRelease(MouseButtonEvent event) {
        super.onRelease(event);
        // Dragging back to the starting count commits nothing.
        if (slots != initialSlots) onCommit.accept(slots);
    }

    @Override public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                                   float partialTick) {
        int tint = ARGB.white(alpha);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.SLIDER_BUTTON.id(),
                getX(), getY(), getWidth(), getHeight(), tint);

        int handleWidth = 8;
        // Scaling by width minus the handle width keeps the handle inside the track at value 1.
        int handleX = getX() + (int) (this.value * (getWidth() - handleWidth));
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, OverlayStyle.Sprite.PAGE_CARD_ACTIVE.id(),
                handleX, getY(), handleWidth, getHeight(), tint);

        Font font = Minecraft.getInstance().font;
        Component label = getMessage();
        int labelX = getX() + (getWidth() - font.width(label)) / 2;
        // Centred vertically, then shifted down one pixel.
        int labelY = getY() + (getHeight() - font.lineHeight) / 2 + 1;
        graphics.text(font, label, labelX, labelY, OverlayStyle.titleColor(), OverlayStyle.titleShadow());

        handleCursor(graphics);
    }
}
