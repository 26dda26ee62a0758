package com.github.lantevia.enhancedstorage.storage.io;

import com.github.lantevia.enhancedstorage.EnhancedStorage;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * Base class for data stores that live inside a per-profile folder and follow the profile
 * lifecycle implemented by
 * {@link com.github.lantevia.enhancedstorage.storage.profile.ProfileSession}.
 *
 * <p>A subclass implements {@link #writeTo} and {@link #readFrom} (converting its entries to and
 * from NBT) and {@link #clearMemory}, then exposes its feature-specific operations through
 * {@link #markDirty()}. This base class provides everything else:
 *
 * <ul>
 *   <li><b>Dirty tracking</b> -- the store remembers whether anything changed and only writes to
 *       disk when it actually has.</li>
 *   <li><b>Format versioning</b> -- a version number is stamped into saved files and passed back
 *       on load, so a subclass whose layout changed can migrate old data rather than drop it.</li>
 *   <li><b>Load integrity</b> -- if reading a file fails partway through, the store is left
 *       "not loaded" and {@link #save} refuses to write. Without that safety a single corrupt
 *       file would turn into empty in-memory data that then overwrites (and destroys) good data
 *       on disk.</li>
 *   <li><b>Atomic writes</b>, performed asynchronously via {@link AtomicFiles}.</li>
 * </ul>
 */
public abstract class ProfileScopedStore {

    /** The key the format version is stored under in every saved file. */
    private static final String VERSION_KEY = "version";

    /** Name of the file under the profile directory. */
    private final String fileName;

    /** The store's current format version. Bump it whenever the on-disk layout changes. */
    private final int version;

    /**
     * Volatile because the failure callback of an asynchronous write sets this flag from another
     * thread, while save and markDirty run on the caller's thread.
     */
    private volatile boolean dirty;
    private volatile boolean loaded;

    protected ProfileScopedStore(String fileName, int version) {
        this.fileName = fileName;
        this.version = version;
    }

    /** Write the store's entries into {@code tag} (called on the thread that calls {@link #save}). */
    protected abstract void writeTo(CompoundTag tag);

    /**
     * Populate the store from {@code tag}, which was stamped with {@code savedVersion}. Should
     * migrate older formats as needed and skip (never throw on) entries it cannot read.
     */
    protected abstract void readFrom(CompoundTag tag, int savedVersion);

    /** Drop all in-memory entries. Called by {@link #load} before {@link #readFrom}. */
    protected abstract void clearMemory();

    /** Record that the store changed and should be written on the next save. */
    protected final void markDirty() {
        dirty = true;
    }

    /** Whether there are changes not yet written to disk. */
    public boolean isDirty() {
        return dirty;
    }

    /** Whether {@link #load} has completed successfully, i.e. it is safe to {@link #save}. */
    public boolean isLoaded() {
        return loaded;
    }

    /** The file name (under the profile directory) this store reads and writes. */
    public String fileName() {
        return fileName;
    }

    /**
     * Load from {@code profileDir} on the calling thread. Clears in-memory state first; a missing
     * file leaves the store empty and loaded.
     */
    public void load(Path profileDir) {
        // Make sure any pending async write has landed before reading, so a load can never
        // race a save and observe a half-written file.
        AtomicFiles.awaitWrites();

        // Marked unloaded before anything is cleared, so a readFrom that throws leaves save
        // refusing to write. Memory is cleared first so entries from the previous folder never
        // merge with the file being read.
        loaded = false;
        clearMemory();
        dirty = false;

        try {
            Optional<CompoundTag> root = AtomicFiles.read(profileDir.resolve(fileName));
            // A file without a version key is read as version 0, older than any stamped layout.
            root.ifPresent(tag -> readFrom(tag, tag.getInt(VERSION_KEY).orElse(0)));
        } catch (RuntimeException e) {
            // Keep the failure local: leave the store empty, unloaded, and unsaved. A save here
            // would replace real data with nothing.
            EnhancedStorage.LOGGER.error("Failed to load {}; saving it is disabled until the next load", fileName, e);
            return;
        }
        loaded = true;
    }

    /**
     * Write to {@code profileDir} if there are unsaved changes. Serializes the store on the
     * calling thread, then writes the file asynchronously. A failed write marks the store dirty
     * again so the next save retries.
     */
    public void save(Path profileDir) {
        if (!dirty) {
            return;
        }
        if (!loaded) {
            // Writing now would replace whatever is on disk with this (possibly empty) state.
            EnhancedStorage.LOGGER.debug("Not saving {}: never loaded, would risk overwriting real data", fileName);
            return;
        }
        // Cleared before serializing, not after. A markDirty during writeTo then sets the flag
        // again, and that change is kept for the next save instead of being lost.
        dirty = false;

        CompoundTag root = new CompoundTag();
        try {
            writeTo(root);
        } catch (RuntimeException e) {
            dirty = true;
            EnhancedStorage.LOGGER.error("Failed to save {}", fileName, e);
            return;
        }
        // Stamped after writeTo, so a subclass entry under the same key cannot replace the
        // version.
        root.putInt(VERSION_KEY, version);

        AtomicFiles.writeAsync(profileDir.resolve(fileName), root,
                e -> {
                    // Runs on the writer's thread. It only marks the store dirty and schedules
                    // nothing, so the retry waits for the next save call.
                    dirty = true;
                    EnhancedStorage.LOGGER.error("Failed to save {}", fileName, e);
                });
    }
}
