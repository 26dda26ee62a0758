// Stand-in for Minecraft's ResolvableProfile component: the player (name and skin texture) a head item shows.
package net.minecraft.world.item.component;

import org.jspecify.annotations.Nullable;

/** {@code texture} is the skin texture property value, as head items carry it. */
public record ResolvableProfile(@Nullable String name, @Nullable String texture) {}
