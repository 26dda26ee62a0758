// Stand-in for Minecraft's options: the two video settings the GUI scale depends on.
package net.minecraft.client;

public class Options {
    /** 0 means as large as the window allows. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    private final OptionInstance<Boolean> forceUnicodeFont = new OptionInstance<>(false);

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Boolean> forceUnicodeFont() {
        return forceUnicodeFont;
    }
}
