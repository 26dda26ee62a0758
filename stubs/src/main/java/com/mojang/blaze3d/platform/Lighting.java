// Stand-in for Blaze3D's GUI lighting setup: a recording has no lights to set up.
package com.mojang.blaze3d.platform;

public class Lighting {
    public void setupFor(Entry entry) {
    }

    public enum Entry {
        ITEMS_3D
    }
}
