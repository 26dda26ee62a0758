// Stand-in for RRV's OverlayManager: paints the background of RRV's overlays (the search bar) behind a container screen.
package cc.cassian.rrv.common.overlay;

import cc.cassian.rrv.common.config.Configs;
import cc.cassian.rrv.common.config.instances.ClientConfig;
import cc.cassian.rrv.common.config.options.OverlayDisplay;
import cc.cassian.rrv.common.overlay.itemlist.view.ItemViewOverlay;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class OverlayManager {
    public static final OverlayManager INSTANCE = new OverlayManager();

    private static final int SEARCH_BAR_WIDTH = 160;
    private static final int SEARCH_BAR_HEIGHT = 20;
    private static final int BACKGROUND_COLOR = 0xC0101010;

    /**
     * Called by the host when it installs RRV: every container screen gets RRV's background pass,
     * drawn with the screen's widgets (an empty widget that takes no input).
     */
    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof AbstractContainerScreen<?>)) return;
            screen.addExternalWidget(new AbstractWidget(0, 0, 0, 0, Component.empty()) {
                @Override
                protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
                    INSTANCE.renderAllBackground(graphics, mouseX, mouseY, partialTick);
                }
            });
        });
    }

    /**
     * Draws the search bar's background at the bottom of the screen: centred when the settings
     * centre it outside the JEI-style panel, else at the right edge.
     */
    public void renderAllBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        ClientConfig config = Configs.CLIENT_SETTINGS;
        OverlayDisplay display = config.isShowItemView();
        if (display == OverlayDisplay.DISABLED
                || display == OverlayDisplay.WHEN_SEARCHING && !ItemViewOverlay.INSTANCE.isSearching()) {
            return;
        }
        int width = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int height = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        int x = config.isCenterSearch() && !config.isJeiPanel() ? (width - SEARCH_BAR_WIDTH) / 2 : width - SEARCH_BAR_WIDTH - 2;
        int y = height - SEARCH_BAR_HEIGHT - 2;
        graphics.fill(x, y, x + SEARCH_BAR_WIDTH, y + SEARCH_BAR_HEIGHT, BACKGROUND_COLOR);
    }
}
