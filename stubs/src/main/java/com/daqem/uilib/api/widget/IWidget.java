// Stand-in for uilib's IWidget: a Minecraft widget that can sit in a uilib screen or component.
package com.daqem.uilib.api.widget;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * Met by any Minecraft {@code AbstractWidget} that declares it: every member but the parent anchor
 * is one the widget already has.
 */
public interface IWidget extends GuiEventListener, Renderable {
    int getX();

    int getY();

    void setX(int x);

    void setY(int y);

    /**
     * Places the widget at the parent's absolute origin plus the position the widget had when it
     * was first anchored, so it follows the parent when the parent moves.
     */
    default void uilib$updateParentPosition(int parentX, int parentY) {
        int[] offset = Anchors.OFFSETS.computeIfAbsent(this, w -> new int[]{w.getX(), w.getY()});
        setX(parentX + offset[0]);
        setY(parentY + offset[1]);
    }
}

/** Position of each anchored widget relative to its parent (the library keeps it on the widget). */
final class Anchors {
    static final Map<IWidget, int[]> OFFSETS = new WeakHashMap<>();

    private Anchors() {
    }
}
