// Stand-in for Skyblocker's SkyblockerConfig: the settings groups the storage screen reads.
package de.hysky.skyblocker.config;

import de.hysky.skyblocker.config.configs.QuickNavigationConfig;

public class SkyblockerConfig {
    public QuickNavigationConfig quickNav = new QuickNavigationConfig();
}
