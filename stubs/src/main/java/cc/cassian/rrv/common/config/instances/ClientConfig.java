// Stand-in for RRV's ClientConfig: the client settings that place its item list and search bar.
package cc.cassian.rrv.common.config.instances;

import cc.cassian.rrv.common.config.options.OverlayDisplay;

public class ClientConfig {
    /** Public so the host and tests can change the settings a player would change. */
    public OverlayDisplay showItemView = OverlayDisplay.ALWAYS;
    public boolean jeiPanel;
    public boolean centerSearch = true;

    public OverlayDisplay isShowItemView() {
        return showItemView;
    }

    public boolean isJeiPanel() {
        return jeiPanel;
    }

    public boolean isCenterSearch() {
        return centerSearch;
    }
}
