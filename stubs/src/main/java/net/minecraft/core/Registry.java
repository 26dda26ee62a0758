// Stand-in for Minecraft's Registry: id to value lookup.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public interface Registry<T> {

    T getValue(@Nullable Identifier id);

    Identifier getKey(T value);
}
