// Stand-in for Minecraft's NBT string tag (modified UTF-8 on the wire).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public record StringTag(String value) implements Tag {

    public StringTag {
        java.util.Objects.requireNonNull(value);
    }

    /**
     * Always a new tag, where Minecraft reuses one shared empty tag.
     */
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public Tag copy() { return this; }
    @Override public Optional<String> asString() { return Optional.of(value); }
}
