package com.github.lantevia.enhancedstorage.gui.component.page;

import com.daqem.uilib.gui.component.AbstractComponent;
import com.github.lantevia.enhancedstorage.gui.layout.Rect;
import com.github.lantevia.enhancedstorage.storage.data.LayoutEntry;

/**
 * One cell of the storage grid, backed by a layout entry.
 */
public abstract class GridCellComponent extends AbstractComponent {

    /** Stack tag value for a cell that belongs to no stack. */
    public static final int NO_STACK = -1;

    /** Tag of the stack this cell belongs to, or {@link #NO_STACK}. */
    private int stackTag = NO_STACK;

    protected GridCellComponent(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * NO_STACK until setStackTag is called.
     */
    public int stackTag() {
        return stackTag;
    }

    /**
     * Accepts any value; passing NO_STACK detaches the cell from its stack.
     */
    public void setStackTag(int stackTag) {
        this.stackTag = stackTag;
    }

    /** The layout entry this cell represents. */
    public abstract LayoutEntry entry();

    /** The cell's absolute screen bounds. */
    public Rect bounds() {
        // Built fresh from current totals on each call, so it follows moves of the cell or its
        // parents.
        return new Rect(getTotalX(), getTotalY(), getWidth(), getHeight());
    }
}
