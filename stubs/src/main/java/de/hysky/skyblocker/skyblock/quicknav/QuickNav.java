// Stand-in for Skyblocker's quick navigation setup: puts the enabled tabs on every container screen when Skyblocker is installed.
package de.hysky.skyblocker.skyblock.quicknav;

import de.hysky.skyblocker.config.SkyblockerConfigManager;
import de.hysky.skyblocker.config.configs.QuickNavigationConfig;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public final class QuickNav {
    private QuickNav() {
    }

    /** Called by the host when it installs Skyblocker. */
    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            QuickNavigationConfig config = SkyblockerConfigManager.get().quickNav;
            if (!config.enableQuickNav || !(screen instanceof AbstractContainerScreen<?>)) return;
            String title = ChatFormatting.stripFormatting(screen.getTitle().getString());
            QuickNavigationConfig.QuickNavItem[] items = config.buttons();
            for (int i = 0; i < items.length; i++) {
                if (!items[i].render) continue;
                // The tab of the screen that is open shows as selected.
                QuickNavButton button = new QuickNavButton(i, title.startsWith(items[i].uiTitle),
                    Component.literal(items[i].uiTitle));
                button.updateCoordinates();
                screen.addExternalWidget(button);
            }
        });
    }
}
