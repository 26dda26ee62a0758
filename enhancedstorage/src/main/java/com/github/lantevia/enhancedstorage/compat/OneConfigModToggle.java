package com.github.lantevia.enhancedstorage.compat;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;

import org.polyfrost.oneconfig.api.toggle.v1.ModToggle;

/**
 * One switch for both storage overlays, surfaced in OneConfig's mod list. Setting it sets the
 * normal and Rift overlay switches to match and saves the config.
 */
public final class OneConfigModToggle implements ModToggle {
    @Override
    public boolean isEnabled() {
        // Reports enabled if either overlay is on, so a mixed state shows as on.
        return EnhancedStorageConfig.enableOverlay || EnhancedStorageConfig.enableRiftOverlay;
    }

    @Override
    public void setEnabled(boolean enabled) {
        EnhancedStorageConfig.enableOverlay = enabled;
        EnhancedStorageConfig.enableRiftOverlay = enabled;
        // Saved at once, so the toggle survives a restart without opening the config screen.
        EnhancedStorageConfig.write("enhanced_storage");
    }
}
