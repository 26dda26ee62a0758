// Stand-in for Skyblocker's QuickNavButton: one quick-navigation tab on a row above or below a container screen's image.
package de.hysky.skyblocker.skyblock.quicknav;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class QuickNavButton extends AbstractWidget {
    /** Tabs 0-6 form the top row, 7-13 the bottom row. */
    private static final int TABS_PER_ROW = 7;
    private static final int TAB_STEP = 25;
    private static final int TAB_WIDTH = 24;
    /** A tab reaches 28 px beyond the image; a selected tab also overlaps the image by 4. */
    private static final int TAB_REACH = 28;
    private static final int SELECTED_OVERLAP = 4;
    private static final int COLOR = 0xFF8B8B8B;
    private static final int SELECTED_COLOR = 0xFFC6C6C6;

    private final int index;
    private final boolean toggled;

    public QuickNavButton(int index, boolean toggled, Component title) {
        super(0, 0, TAB_WIDTH, TAB_REACH, title);
        this.index = index;
        this.toggled = toggled;
    }

    /** Whether this tab is the selected one (its screen is open). */
    public boolean toggled() {
        return toggled;
    }

    /**
     * Places the tab from its index along the open container screen's image: top-row tabs sit
     * above the image, bottom-row tabs below it; an unselected bottom tab is 4 px shorter than a
     * selected one, which overlaps the image's edge.
     */
    public void updateCoordinates() {
        if (!(Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        setX(screen.leftPos() + index % TABS_PER_ROW * TAB_STEP);
        setY(index < TABS_PER_ROW
            ? screen.topPos() - TAB_REACH
            : screen.topPos() + screen.imageHeight() - SELECTED_OVERLAP);
        setHeight(toggled ? TAB_REACH + SELECTED_OVERLAP : TAB_REACH);
    }

    /** The tab follows its screen: its place is worked out again on every frame. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        updateCoordinates();
        graphics.fill(getX(), getY(), getRight(), getBottom(), toggled ? SELECTED_COLOR : COLOR);
    }
}
