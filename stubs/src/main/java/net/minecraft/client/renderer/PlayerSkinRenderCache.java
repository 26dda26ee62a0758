// Stand-in for Minecraft's player skin cache: there is no skin server, so every lookup is done at once.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.world.item.component.ResolvableProfile;

public class PlayerSkinRenderCache {
    /** The skin texture the profile carries, if any; never pending. */
    public CompletableFuture<Optional<String>> lookup(ResolvableProfile profile) {
        return CompletableFuture.completedFuture(Optional.ofNullable(profile.texture()));
    }
}
