package com.github.lantevia.enhancedstorage.gui.layout;

/**
 * Marks a cell that can draw live. Layer mode draws live cells directly,
 * on top of the layer image, instead of inside it.
 */
public interface LiveCell {
    /**
     * True while this cell should draw live instead of inside the page layer.
     */
    boolean drawsLive();
}
