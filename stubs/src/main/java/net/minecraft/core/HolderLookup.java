// Stand-in for Minecraft's HolderLookup: the registry view item (de)serialization is given.
package net.minecraft.core;

public interface HolderLookup {

    /** Registries to resolve ids against; the stand-in items need none. */
    interface Provider {}
}
