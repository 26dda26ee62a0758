// Stand-in for Minecraft's NBT list tag: an ordered list whose elements all share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ListTag extends AbstractList<Tag> implements Tag {

    private final List<Tag> list = new ArrayList<>();
    /** Type id of the elements; TAG_END while the list is empty. */
    private byte type = TAG_END;

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** Binary NBT lists hold one element type, so a mismatching element is refused. */
    @Override
    public void add(int index, Tag tag) {
        Objects.requireNonNull(tag);
        if (tag.getId() == TAG_END) throw new UnsupportedOperationException("End tags cannot be list elements");
        if (type == TAG_END) type = tag.getId();
        else if (type != tag.getId())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.add(index, tag);
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag tag : list) tag.write(out);
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }
}
