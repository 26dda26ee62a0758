// Stand-in for Minecraft's mouse handler: the host moves no real cursor, so there is no motion to skip.
package net.minecraft.client;

public class MouseHandler {
    /** The next cursor move is not to be read as motion (the GUI scale just changed). */
    public void setIgnoreFirstMove() {
    }
}
