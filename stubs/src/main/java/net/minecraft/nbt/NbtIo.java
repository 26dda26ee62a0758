// Stand-in for Minecraft's NbtIo: reads and writes gzip-compressed binary NBT with a named root compound.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {

    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            data.writeByte(tag.getId());
            data.writeUTF("");
            tag.write(data);
        }
    }

    /** Reads one gzip-compressed root compound; the accounter's quota bounds what is inflated. */
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            byte type = data.readByte();
            if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            data.readUTF();
            return (CompoundTag) readPayload(data, type, accounter);
        }
    }

    private static Tag readPayload(DataInput in, byte type, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE -> {
                accounter.accountBytes(1);
                return ByteTag.valueOf(in.readByte());
            }
            case Tag.TAG_INT -> {
                accounter.accountBytes(4);
                return IntTag.valueOf(in.readInt());
            }
            case Tag.TAG_STRING -> {
                String value = in.readUTF();
                accounter.accountBytes(2L + 2L * value.length());
                return StringTag.valueOf(value);
            }
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                int length = in.readInt();
                accounter.accountBytes(5);
                if (length < 0) throw new IOException("Negative list length " + length);
                if (elementType == Tag.TAG_END && length > 0) throw new IOException("Missing type on list tag");
                accounter.pushDepth();
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) {
                    accounter.accountBytes(4);
                    list.add(readPayload(in, elementType, accounter));
                }
                accounter.popDepth();
                return list;
            }
            case Tag.TAG_COMPOUND -> {
                accounter.pushDepth();
                CompoundTag compound = new CompoundTag();
                byte childType;
                while ((childType = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    accounter.accountBytes(3L + 2L * key.length());
                    compound.put(key, readPayload(in, childType, accounter));
                }
                accounter.popDepth();
                return compound;
            }
            // Only byte, int, string, list and compound payloads are read here, so short, long,
            // float, double and array tags end in an IOException, unlike Minecraft's reader, which
            // handles them all.
            default -> throw new IOException("Unknown or unsupported NBT tag type " + type);
        }
    }
}
