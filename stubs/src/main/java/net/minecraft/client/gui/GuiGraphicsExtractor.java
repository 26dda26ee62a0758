// Stand-in for Minecraft's GUI graphics: records each text, sprite, item, fill and tooltip into a render state.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.cursor.CursorType;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.gui.GuiDrawRenderState;
import net.minecraft.client.renderer.state.gui.GuiItemRenderState;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.jspecify.annotations.Nullable;

/**
 * Positions are GUI coordinates mapped through {@link #pose()}; each element keeps the scissor
 * active when it was recorded. Nothing is rasterised.
 */
public class GuiGraphicsExtractor {
    private static final int ITEM_SIZE = 16;
    private static final int TOOLTIP_OFFSET = 12;
    private static final int TOOLTIP_LINE_HEIGHT = 10;
    private static final int TOOLTIP_BACKGROUND = 0xF0100010;

    private final Minecraft minecraft;
    public final GuiRenderState guiRenderState;
    public final ScissorStack scissorStack = new ScissorStack();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private @Nullable GuiDrawRenderState deferredTooltip;

    /** The mouse position is handed to each extract call, so it is not kept here. */
    public GuiGraphicsExtractor(Minecraft minecraft, GuiRenderState guiRenderState, int mouseX, int mouseY) {
        this.minecraft = minecraft;
        this.guiRenderState = guiRenderState;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Later strata draw above earlier ones; the recording already keeps call order, which is the
     * order the strata stack in.
     */
    public void nextStratum() {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissorStack.push(transform(x0, y0, x1, y1));
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        ScreenRectangle scissor = scissorStack.peek();
        return scissor == null || scissor.containsPoint(x, y);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        add("fill", "", color, transform(x0, y0, x1, y1));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, -1);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, float alpha) {
        blitSprite(pipeline, sprite, x, y, width, height, ARGB.white(alpha));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        add("sprite", sprite.toString(), color, transform(x, y, x + width, y + height));
    }

    /** Text with no alpha is not drawn. */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) {
            return;
        }
        add("text", ChatFormatting.stripFormatting(text), color,
                transform(x, y, x + font.width(text), y + font.lineHeight));
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        ItemStackRenderState state = new ItemStackRenderState();
        minecraft.getItemModelResolver().updateForTopItem(state, stack, ItemDisplayContext.GUI,
                minecraft.level, minecraft.player, 0);
        guiRenderState.addGuiElement(new GuiItemRenderState(stack, state,
                transform(x, y, x + ITEM_SIZE, y + ITEM_SIZE), scissorStack.peek()));
    }

    /** The stack size in the item's bottom-right corner, when it is not 1. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || stack.getCount() == 1) {
            return;
        }
        String count = String.valueOf(stack.getCount());
        text(font, count, x + ITEM_SIZE + 1 - font.width(count), y + ITEM_SIZE - font.lineHeight + 2, -1, true);
    }

    public void setTooltipForNextFrame(Font font, Component line, int x, int y) {
        setTooltipForNextFrame(font, List.of(line), Optional.empty(), x, y);
    }

    /** The stack's tooltip lines, built now (tooltip listeners run during this frame). */
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setTooltipForNextFrame(font, Screen.getTooltipFromItem(minecraft, stack), Optional.empty(), x, y);
    }

    /** Only one tooltip shows per frame: the last one set. */
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y) {
        if (lines.isEmpty()) {
            return;
        }
        int width = 0;
        StringBuilder detail = new StringBuilder();
        for (Component line : lines) {
            width = Math.max(width, font.width(line));
            if (!detail.isEmpty()) {
                detail.append(" / ");
            }
            detail.append(ChatFormatting.stripFormatting(line.getString()));
        }
        // Right of the mouse, or left of it when that would leave the screen; kept inside vertically.
        int height = lines.size() * TOOLTIP_LINE_HEIGHT;
        int left = x + TOOLTIP_OFFSET;
        if (left + width > minecraft.getWindow().getGuiScaledWidth()) {
            left = Math.max(0, x - TOOLTIP_OFFSET - width);
        }
        int top = Math.clamp(y - TOOLTIP_OFFSET, 0, Math.max(0, minecraft.getWindow().getGuiScaledHeight() - height));
        deferredTooltip = new GuiDrawRenderState("tooltip", detail.toString(), TOOLTIP_BACKGROUND,
                new ScreenRectangle(left, top, width, height), null);
    }

    /** Adds what was deferred to the end of the frame: the tooltip, above everything. */
    public void extractDeferredElements() {
        if (deferredTooltip != null) {
            guiRenderState.addGuiElement(deferredTooltip);
            deferredTooltip = null;
        }
    }

    /** The stand-in window has no cursor to change. */
    public void requestCursor(CursorType cursor) {
    }

    private void add(String kind, String detail, int color, ScreenRectangle bounds) {
        guiRenderState.addGuiElement(new GuiDrawRenderState(kind, detail, color, bounds, scissorStack.peek()));
    }

    /** A GUI rectangle between two corners, mapped through the pose. */
    private ScreenRectangle transform(int x0, int y0, int x1, int y1) {
        return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformAxisAligned(pose);
    }

    /** Nested clip areas; each pushed area is cut to the one below it. */
    public static final class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        public void push(ScreenRectangle area) {
            ScreenRectangle top = stack.peekLast();
            if (top != null) {
                ScreenRectangle inside = top.intersection(area);
                area = inside != null ? inside : ScreenRectangle.empty();
            }
            stack.addLast(area);
        }

        public @Nullable ScreenRectangle pop() {
            return stack.pollLast();
        }

        public @Nullable ScreenRectangle peek() {
            return stack.peekLast();
        }
    }
}
