// Stand-in for Minecraft's DataComponentType: a typed item component key that knows its NBT form.
package net.minecraft.core.component;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public final class DataComponentType<T> {

    private final Identifier id;
    private final Function<T, Tag> encoder;
    private final Function<Tag, Optional<T>> decoder;

    DataComponentType(Identifier id, Function<T, Tag> encoder, Function<Tag, Optional<T>> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public Identifier id() {
        return id;
    }

    public Tag encode(T value) {
        return encoder.apply(value);
    }

    /** Empty when the tag does not hold a value of this type. */
    public Optional<T> decode(Tag tag) {
        return decoder.apply(tag);
    }
}
