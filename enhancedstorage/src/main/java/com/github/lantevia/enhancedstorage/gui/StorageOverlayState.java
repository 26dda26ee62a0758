package com.github.lantevia.enhancedstorage.gui;

import com.github.lantevia.enhancedstorage.storage.StorageEvents;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import org.jspecify.annotations.Nullable;

/**
 * What the storage screens share for one session: the open page, the search query and where the
 * panels were scrolled. The server opens a new screen for every page, so this outlives them; it is
 * kept while a page change is on its way and forgotten when the storage is really closed.
 */
public final class StorageOverlayState {
    private static final StorageOverlayState SESSION = new StorageOverlayState();

    private @Nullable StorageKey openKey;
    private String searchQuery = "";
    /** Set from a sent command until the next storage screen opens. */
    private boolean navigating;
    private double overviewScroll;
    private double navigationScroll;
    /** Bumped when the known pages or the profile change; layouts built before it rebuild. */
    private int generation;

    private StorageOverlayState() {
        StorageEvents.INDEX_CHANGED.subscribe(() -> generation++);
        StorageEvents.PROFILE_CHANGED.subscribe(() -> generation++);
    }

    public static StorageOverlayState session() {
        return SESSION;
    }

    /** Runs on every init, rebuilds included: the awaited screen has arrived. */
    public void onStorageScreenOpened() {
        navigating = false;
    }

    /** A close that no sent command caused ends the session: the next storage opens fresh. */
    public void onStorageScreenClosed() {
        if (navigating) {
            return;
        }
        openKey = null;
        searchQuery = "";
        overviewScroll = 0;
        navigationScroll = 0;
    }

    public @Nullable StorageKey getOpenKey() {
        return openKey;
    }

    public void setOpenKey(StorageKey key) {
        this.openKey = key;
    }

    /** Marks a page change as on its way; the screen closing for it keeps the state. */
    public void beginNavigation() {
        navigating = true;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
    }

    double overviewScroll() {
        return overviewScroll;
    }

    void setOverviewScroll(double scroll) {
        this.overviewScroll = scroll;
    }

    double navigationScroll() {
        return navigationScroll;
    }

    void setNavigationScroll(double scroll) {
        this.navigationScroll = scroll;
    }

    int generation() {
        return generation;
    }
}
