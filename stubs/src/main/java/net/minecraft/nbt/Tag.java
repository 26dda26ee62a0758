// Stand-in for Minecraft's NBT tag: one value of the binary NBT format, with typed views.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Optional;

public interface Tag {

    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    /** The binary type id written before the payload. */
    byte getId();

    /** Writes the payload only (no type id, no name). */
    void write(DataOutput out) throws IOException;

    /** A deep copy; immutable tags return themselves. */
    Tag copy();

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<Number> asNumber() {
        return Optional.empty();
    }

    default Optional<Integer> asInt() {
        return asNumber().map(Number::intValue);
    }

    default Optional<Boolean> asBoolean() {
        return asNumber().map(n -> n.byteValue() != 0);
    }
}
