// Stand-in for Minecraft's button: a sprite-backed widget with a centred label that runs an action on press.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public class Button extends AbstractWidget {
    protected static final WidgetSprites SPRITES = new WidgetSprites(
            Identifier.withDefaultNamespace("widget/button"),
            Identifier.withDefaultNamespace("widget/button_disabled"),
            Identifier.withDefaultNamespace("widget/button_highlighted"));

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress();
    }

    /** A focused button is pressed by Enter or Space too. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused() || !(event.isConfirmation() || event.key() == InputConstants.KEY_SPACE)) {
            return false;
        }
        onPress();
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
        handleCursor(graphics);
    }

    /** The background sprite and the label; subclasses that draw themselves replace both. */
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITES.get(active, isHoveredOrFocused()),
                getX(), getY(), getWidth(), getHeight(), ARGB.white(alpha));
        Font font = Minecraft.getInstance().font;
        int color = active ? 0xFFFFFFFF : 0xFFA0A0A0;
        // The label is centred with no clipping, so one wider than the button spills past its
        // edges; Minecraft's button instead scrolls text that does not fit.
        graphics.text(font, getMessage(), getX() + (getWidth() - font.width(getMessage())) / 2,
                getY() + (getHeight() - font.lineHeight) / 2 + 1, color, true);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }
}
