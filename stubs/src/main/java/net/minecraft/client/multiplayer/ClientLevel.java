// Stand-in for Minecraft's client world: only its registries, of which the stand-in has none to sync.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;

public class ClientLevel {
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }
}
