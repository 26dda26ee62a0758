package com.github.lantevia.enhancedstorage.gui;

import com.daqem.uilib.gui.widget.EditBoxWidget;

import net.minecraft.client.input.KeyEvent;

/**
 * When a key press may start a page search on its own, and when the search lets go of the keys
 * again. Key codes are the game's keyboard usage ids.
 */
public final class SearchAutofocus {
    /** Letters run from 4 (A) to 29 (Z), the digit row from 30 (1) to 39 (0). */
    private static final int FIRST_LETTER = 4;
    private static final int LAST_DIGIT = 39;
    private static final int BACKSPACE = 42;
    private static final int DELETE = 76;

    private SearchAutofocus() {
    }

    /**
     * A plain letter or digit starts a search, unless an item is hovered: keys over an item belong to
     * the item (hotbar swaps, drops, the search-hovered key).
     */
    public static boolean shouldFocus(KeyEvent event, boolean itemHovered) {
        return !itemHovered && !event.hasControlDownWithQuirk() && !event.hasAltDown()
                && event.key() >= FIRST_LETTER && event.key() <= LAST_DIGIT;
    }

    /** Erasing the last character lets go of the search, so the next keys act on the screen again. */
    public static boolean shouldRelease(KeyEvent event, EditBoxWidget search) {
        return (event.key() == BACKSPACE || event.key() == DELETE) && search.getValue().isEmpty();
    }
}
