// Stand-in for uilib's IComponent: a node of a component tree whose position is relative to its parent.
package com.daqem.uilib.api.component;

import com.daqem.uilib.api.widget.IWidget;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IComponent {
    /** y relative to the parent. */
    int getY();

    void setX(int x);

    void setY(int y);

    int getWidth();

    int getHeight();

    void setWidth(int width);

    /** Absolute screen x: the parent's absolute x plus its x. */
    int getTotalX();

    /** Absolute screen y: the parent's absolute y plus {@link #getY()}. */
    int getTotalY();

    /** Anchors a component that has no parent component (held by a screen or a widget) at an absolute origin. */
    void updateParentPosition(int parentX, int parentY, int parentWidth, int parentHeight);

    List<IComponent> getComponents();

    void addComponent(IComponent component);

    void removeComponent(IComponent component);

    List<IWidget> getWidgets();

    void addWidget(IWidget widget);

    /** Whether the parent draws this child before drawing itself. */
    boolean isRenderBeforeParent();

    /**
     * Draws this component and its subtree. The last two arguments are the size of the parent the
     * component is drawn in.
     */
    void extractRenderStateBase(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight);

    /** Draws this component alone; children are drawn by {@link #extractRenderStateBase}. */
    void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, int parentWidth, int parentHeight);
}
