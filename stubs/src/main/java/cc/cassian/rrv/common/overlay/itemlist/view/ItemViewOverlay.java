// Stand-in for RRV's ItemViewOverlay: the item list overlay and its search text.
package cc.cassian.rrv.common.overlay.itemlist.view;

public class ItemViewOverlay {
    public static final ItemViewOverlay INSTANCE = new ItemViewOverlay();

    /** What the player typed into the search bar. */
    public String searchText = "";

    public boolean isSearching() {
        return !searchText.isEmpty();
    }
}
