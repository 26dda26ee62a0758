// Stand-in for Minecraft's NbtAccounter: caps the bytes and nesting depth read from NBT input.
package net.minecraft.nbt;

public final class NbtAccounter {

    private static final int MAX_DEPTH = 512;

    private final long quota;
    private long usage;
    private int depth;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    /** At most {@code quota} bytes of tag data may be read through this accounter. */
    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    /** Counts {@code bytes} more; throws once the total passes the quota. */
    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota)
            throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: "
                    + usage + " bytes where max allowed: " + quota);
    }

    public void pushDepth() {
        if (++depth > MAX_DEPTH)
            throw new IllegalStateException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
    }

    public void popDepth() {
        depth--;
    }
}
