// Stand-in for Minecraft's NBT compound tag: named child tags, with typed Optional getters.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public final class CompoundTag implements Tag {

    /** Insertion order is kept so the same data always writes the same bytes. */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    public @Nullable Tag put(String key, Tag tag) {
        return tags.put(key, java.util.Objects.requireNonNull(tag));
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf(value));
    }

    public @Nullable Tag get(String key) {
        return tags.get(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    private Optional<Tag> find(String key) {
        return Optional.ofNullable(tags.get(key));
    }

    /** Any numeric tag reads as an int; other types read as absent. */
    public Optional<Integer> getInt(String key) {
        return find(key).flatMap(Tag::asInt);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<String> getString(String key) {
        return find(key).flatMap(Tag::asString);
    }

    public Optional<Boolean> getBoolean(String key) {
        return find(key).flatMap(Tag::asBoolean);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return find(key).filter(CompoundTag.class::isInstance).map(CompoundTag.class::cast);
    }

    /** The child compound, or a new empty one that is not attached to this tag. */
    public CompoundTag getCompoundOrEmpty(String key) {
        return getCompound(key).orElseGet(CompoundTag::new);
    }

    public Optional<ListTag> getList(String key) {
        return find(key).filter(ListTag.class::isInstance).map(ListTag.class::cast);
    }

    /** The child list, or a new empty one that is not attached to this tag. */
    public ListTag getListOrEmpty(String key) {
        return getList(key).orElseGet(ListTag::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && tags.equals(other.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
