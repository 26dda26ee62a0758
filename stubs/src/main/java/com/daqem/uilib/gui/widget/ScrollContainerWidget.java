// Stand-in for uilib's ScrollContainerWidget: a clipped viewport over a vertical stack of components, with a scroll bar.
package com.daqem.uilib.gui.widget;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.widget.IWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The components are stacked top to bottom with the content spacing between them, their y
 * relative to the viewport and shifted up by the scroll amount. The scroll bar takes the right
 * {@link #SCROLLBAR_WIDTH} pixels of the bounds while the content is taller than the viewport.
 */
public class ScrollContainerWidget extends AbstractWidget implements IWidget {
    public static final int SCROLLBAR_WIDTH = 6;
    private static final int MIN_SCROLLER_HEIGHT = 32;
    private static final int TRACK_COLOR = 0xFF000000;
    private static final int SCROLLER_COLOR = 0xFF808080;
    private static final int SCROLLER_HIGHLIGHT_COLOR = 0xFFC0C0C0;

    private final List<IComponent> components = new ArrayList<>();
    private final int contentSpacing;
    private double scrollAmount;
    /** True while the scroll bar is being dragged. */
    private boolean scrolling;
    private @Nullable GuiEventListener focused;

    public ScrollContainerWidget(int width, int height, int contentSpacing) {
        super(0, 0, width, height, Component.empty());
        this.contentSpacing = contentSpacing;
    }

    public List<IComponent> getComponents() {
        return components;
    }

    public void addComponent(IComponent component) {
        components.add(component);
        component.updateParentPosition(getX(), getY(), getWidth(), getHeight());
        positionComponents();
    }

    public void removeComponent(IComponent component) {
        components.remove(component);
        positionComponents();
    }

    public int getContentSpacing() {
        return contentSpacing;
    }

    @Override
    public void setX(int x) {
        super.setX(x);
        anchorComponents();
    }

    @Override
    public void setY(int y) {
        super.setY(y);
        anchorComponents();
    }

    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        anchorComponents();
    }

    private void anchorComponents() {
        for (IComponent component : components) {
            component.updateParentPosition(getX(), getY(), getWidth(), getHeight());
        }
    }

    /** Stacks the components from the negated, truncated scroll amount. */
    private void positionComponents() {
        int y = -(int) scrollAmount;
        for (IComponent component : components) {
            if (component.getY() != y) {
                component.setY(y);
            }
            y += component.getHeight() + contentSpacing;
        }
    }

    /** Heights of the components plus the spacing between them. */
    protected int contentHeight() {
        if (components.isEmpty()) {
            return 0;
        }
        int height = contentSpacing * (components.size() - 1);
        for (IComponent component : components) {
            height += component.getHeight();
        }
        return height;
    }

    /** Pixels scrolled per wheel step. */
    protected double scrollRate() {
        return 10;
    }

    public int maxScrollAmount() {
        return Math.max(0, contentHeight() - getHeight());
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    /** Clamped to 0..maxScrollAmount(). */
    public void setScrollAmount(double scrollAmount) {
        this.scrollAmount = Math.clamp(scrollAmount, 0, maxScrollAmount());
        positionComponents();
    }

    protected boolean scrollbarVisible() {
        return maxScrollAmount() > 0;
    }

    private int scrollBarX() {
        return getRight() - SCROLLBAR_WIDTH;
    }

    /** Thumb height in proportion to the visible share of the content, never below 32 nor past the track. */
    private int scrollerHeight() {
        int content = Math.max(1, contentHeight());
        return Math.clamp((long) getHeight() * getHeight() / content, Math.min(MIN_SCROLLER_HEIGHT, getHeight()), getHeight());
    }

    protected boolean isOverScrollbar(double mouseX, double mouseY) {
        return scrollbarVisible() && mouseX >= scrollBarX() && mouseX < getRight()
                && mouseY >= getY() && mouseY < getBottom();
    }

    /** Starts a scroll-bar drag when the press is on the bar; reports whether it did. */
    protected boolean updateScrolling(MouseButtonEvent event) {
        scrolling = visible && isValidClickButton(event.buttonInfo()) && isOverScrollbar(event.x(), event.y());
        return scrolling;
    }

    /** The widgets held anywhere in the component tree, in tree order. */
    public List<? extends GuiEventListener> children() {
        List<GuiEventListener> children = new ArrayList<>();
        for (IComponent component : components) {
            collectWidgets(component, children);
        }
        return children;
    }

    private static void collectWidgets(IComponent component, List<GuiEventListener> into) {
        into.addAll(component.getWidgets());
        for (IComponent child : component.getComponents()) {
            collectWidgets(child, into);
        }
    }

    /** Moves child focus: the old child is unfocused, the new one focused. */
    public void setFocused(@Nullable GuiEventListener child) {
        if (focused != null && focused != child) {
            focused.setFocused(false);
        }
        focused = child;
        if (child != null) {
            child.setFocused(true);
        }
    }

    /** A press on the scroll bar starts a drag; one inside the viewport goes to the first child widget that takes it. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isActive()) {
            return false;
        }
        if (updateScrolling(event)) {
            return true;
        }
        if (event.x() < getX() || event.x() >= getRight() || event.y() < getY() || event.y() >= getBottom()) {
            return false;
        }
        for (GuiEventListener child : children()) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    /** While the bar is dragged the thumb follows the mouse; above or below the track it pins to an end. */
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (scrolling) {
            if (event.y() < getY()) {
                setScrollAmount(0);
            } else if (event.y() > getBottom()) {
                setScrollAmount(maxScrollAmount());
            } else {
                int track = Math.max(1, getHeight() - scrollerHeight());
                setScrollAmount(scrollAmount + dragY * Math.max(1, maxScrollAmount() / (double) track));
            }
            return true;
        }
        return focused != null && focused.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (scrolling) {
            scrolling = false;
            return true;
        }
        return focused != null && focused.mouseReleased(event);
    }

    /** Scrolls while the mouse is over the viewport. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible || mouseX < getX() || mouseX >= getRight() || mouseY < getY() || mouseY >= getBottom()) {
            return false;
        }
        setScrollAmount(scrollAmount - scrollY * scrollRate());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return focused != null && focused.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** The components inside the viewport, clipped to it, then the scroll bar. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.enableScissor(getX(), getY(), getRight(), getBottom());
        positionComponents();
        for (IComponent component : components) {
            if (component.getY() + component.getHeight() > 0 && component.getY() < getHeight()) {
                component.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, getWidth(), getHeight());
            }
        }
        graphics.disableScissor();
        extractScrollbar(graphics, mouseX, mouseY);
    }

    protected void extractScrollbar(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!scrollbarVisible()) {
            return;
        }
        int x = scrollBarX();
        int scroller = scrollerHeight();
        int top = getY() + (int) (scrollAmount * (getHeight() - scroller) / maxScrollAmount());
        graphics.fill(x, getY(), getRight(), getBottom(), TRACK_COLOR);
        graphics.fill(x, top, getRight(), top + scroller, SCROLLER_COLOR);
        graphics.fill(x, top, getRight() - 1, top + scroller - 1, scrolling || isOverScrollbar(mouseX, mouseY) ? 0xFFFFFFFF : SCROLLER_HIGHLIGHT_COLOR);
    }
}
