// Stand-in for Skyblocker's SkyblockerConfigManager: hands out the one settings instance.
package de.hysky.skyblocker.config;

public final class SkyblockerConfigManager {
    private static final SkyblockerConfig CONFIG = new SkyblockerConfig();

    private SkyblockerConfigManager() {
    }

    public static SkyblockerConfig get() {
        return CONFIG;
    }
}
