// Stand-in for Minecraft's RegistryAccess: the level's registries; EMPTY serves when no level exists.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {

    RegistryAccess EMPTY = new RegistryAccess() {};
}
