// Stand-in for Fabric API's KeyMappingHelper: registers the mod's key mappings and reads their bound key.
package net.fabricmc.fabric.api.client.keymapping.v1;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /** The mapping already counts presses once made (KeyMapping keeps every mapping), so it is handed back. */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return keyMapping;
    }

    /** The key the mapping is bound to now (its default until the player rebinds it). */
    public static InputConstants.Key getBoundKeyOf(KeyMapping keyMapping) {
        return keyMapping.key;
    }
}
