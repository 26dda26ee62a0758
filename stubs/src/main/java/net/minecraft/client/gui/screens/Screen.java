// Stand-in for Minecraft's Screen: title, size, child widgets with focus, input routing and drawing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jspecify.annotations.Nullable;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    protected final Minecraft minecraft;
    protected final Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    protected final List<Renderable> renderables = new ArrayList<>();
    private @Nullable GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
    }

    public Component getTitle() {
        return title;
    }

    /**
     * Opens the screen at a size: drops its per-screen listeners and widgets, builds it with
     * {@link #init()}, then fires Fabric's AFTER_INIT.
     */
    public void init(int width, int height) {
        ScreenEvents.clearScreen(this);
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        dragging = false;
        init();
        ScreenEvents.AFTER_INIT.invoker().afterInit(minecraft, this, width, height);
    }

    /** Builds the widgets; sizes are set. */
    protected void init() {
    }

    /** Builds the widgets again at the same size; Fabric's screen events fire as on init. */
    protected void rebuildWidgets() {
        init(width, height);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** Stand-in hook, what Fabric's Screens.getButtons gives other mods: a widget added from outside the screen. */
    public <T extends GuiEventListener & Renderable> T addExternalWidget(T widget) {
        return addRenderableWidget(widget);
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    /** Children in the order they receive input. */
    public List<? extends GuiEventListener> children() {
        return children;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** Called every client tick while open. */
    public void tick() {
    }

    /** Called when the screen is closed or replaced. */
    public void removed() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    /** Esc closes the screen; other keys go to the focused child. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        return focused != null && focused.keyReleased(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** The first child that takes the click gets focus; a primary click starts a drag. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                if (event.button() == InputConstants.MOUSE_BUTTON_LEFT) {
                    setDragging(true);
                }
                return true;
            }
        }
        return false;
    }

    /** Releasing the primary button ends the drag; the focused child that took the press hears it. */
    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() != InputConstants.MOUSE_BUTTON_LEFT || !dragging) {
            return false;
        }
        setDragging(false);
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && event.button() == InputConstants.MOUSE_BUTTON_LEFT
                && focused.mouseDragged(event, dragX, dragY);
    }

    /** The wheel goes to the children under the mouse until one takes it. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public @Nullable GuiEventListener getFocused() {
        return focused;
    }

    /** The old focused child loses focus, the new one gains it. */
    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused == listener) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = listener;
        if (listener != null) {
            listener.setFocused(true);
        }
    }

    /** Only unfocusing has a meaning for a screen: it clears the focused child. */
    @Override
    public void setFocused(boolean focused) {
        if (!focused) {
            setFocused(null);
        }
    }

    @Override
    public boolean isFocused() {
        return focused != null;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /** The stack's tooltip: name, lore and what tooltip listeners add. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
    }
}
