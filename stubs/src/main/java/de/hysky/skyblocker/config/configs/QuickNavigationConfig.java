// Stand-in for Skyblocker's QuickNavigationConfig: quick navigation on/off and which of its 14 tabs render.
package de.hysky.skyblocker.config.configs;

public class QuickNavigationConfig {
    public boolean enableQuickNav = true;

    /** Tabs 1-7 form the top row, 8-14 the bottom row. */
    public QuickNavItem button1 = new QuickNavItem("SkyBlock Menu");
    public QuickNavItem button2 = new QuickNavItem("Your Skills");
    public QuickNavItem button3 = new QuickNavItem("Collections");
    public QuickNavItem button4 = new QuickNavItem("Pets");
    public QuickNavItem button5 = new QuickNavItem("Wardrobe");
    public QuickNavItem button6 = new QuickNavItem("Storage");
    public QuickNavItem button7 = new QuickNavItem("Ender Chest");
    public QuickNavItem button8 = new QuickNavItem("Bazaar");
    public QuickNavItem button9 = new QuickNavItem("Auction House");
    public QuickNavItem button10 = new QuickNavItem("Craft Item");
    public QuickNavItem button11 = new QuickNavItem("Museum");
    public QuickNavItem button12 = new QuickNavItem("Your Bags");
    public QuickNavItem button13 = new QuickNavItem("Accessory Bag");
    public QuickNavItem button14 = new QuickNavItem("Rift Storage");

    public QuickNavItem[] buttons() {
        return new QuickNavItem[] {button1, button2, button3, button4, button5, button6, button7,
            button8, button9, button10, button11, button12, button13, button14};
    }

    public static class QuickNavItem {
        public boolean render = true;
        /** The tab shows as selected on a screen whose title starts with this text. */
        public String uiTitle;

        public QuickNavItem(String uiTitle) {
            this.uiTitle = uiTitle;
        }
    }
}
