// Stand-in for uilib's AbstractComponent: a component with children and widgets, drawn as a tree.
package com.daqem.uilib.gui.component;

import com.daqem.uilib.api.component.IComponent;
import com.daqem.uilib.api.widget.IWidget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.Nullable;

public abstract class AbstractComponent implements IComponent {
    private final List<IComponent> components = new ArrayList<>();
    private final List<IWidget> widgets = new ArrayList<>();
    private @Nullable AbstractComponent parent;
    private int x;
    private int y;
    private int width;
    private int height;
    private int parentX;
    private int parentY;

    protected AbstractComponent(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public void setX(int x) {
        this.x = x;
        anchorWidgets();
    }

    @Override
    public void setY(int y) {
        this.y = y;
        anchorWidgets();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getTotalX() {
        return (parent != null ? parent.getTotalX() : parentX) + x;
    }

    @Override
    public int getTotalY() {
        return (parent != null ? parent.getTotalY() : parentY) + y;
    }

    /** The parent size is not needed by this stand-in. */
    @Override
    public void updateParentPosition(int parentX, int parentY, int parentWidth, int parentHeight) {
        this.parentX = parentX;
        this.parentY = parentY;
        anchorWidgets();
    }

    @Override
    public List<IComponent> getComponents() {
        return components;
    }

    @Override
    public void addComponent(IComponent component) {
        components.add(component);
        if (component instanceof AbstractComponent child) {
            child.parent = this;
            child.anchorWidgets();
        } else {
            component.updateParentPosition(getTotalX(), getTotalY(), width, height);
        }
    }

    @Override
    public void removeComponent(IComponent component) {
        if (components.remove(component) && component instanceof AbstractComponent child) {
            child.parent = null;
        }
    }

    @Override
    public List<IWidget> getWidgets() {
        return widgets;
    }

    /** The widget's position is taken as relative to this component and follows it when it moves. */
    @Override
    public void addWidget(IWidget widget) {
        widgets.add(widget);
        widget.uilib$updateParentPosition(getTotalX(), getTotalY());
    }

    /** Nothing marks a child to be drawn first, so children are drawn after their parent. */
    @Override
    public boolean isRenderBeforeParent() {
        return false;
    }

    /** Re-anchors the widgets of this subtree after its absolute position changed. */
    private void anchorWidgets() {
        for (IWidget widget : widgets) {
            widget.uilib$updateParentPosition(getTotalX(), getTotalY());
        }
        for (IComponent component : components) {
            if (component instanceof AbstractComponent child) {
                child.anchorWidgets();
            }
        }
    }

    /**
     * This component, then the children, then the widgets. Children get this component's size as
     * their parent size.
     */
    @Override
    public void extractRenderStateBase(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight) {
        extractRenderState(graphics, mouseX, mouseY, partialTick, parentWidth, parentHeight);
        for (IComponent component : components) {
            component.extractRenderStateBase(graphics, mouseX, mouseY, partialTick, width, height);
        }
        for (IWidget widget : widgets) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public abstract void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight);
}
