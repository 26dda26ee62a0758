/*
 * Keeps a column width for each StorageKey in a profile-scoped file, clamped to
 * MIN_WIDTH..MAX_WIDTH both when set and when read back. Changes mark the store dirty only when
 * the stored value differs, and writeTo and readFrom map each key id to an int tag.
 */
package com.github.lantevia.enhancedstorage.storage.data;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.storage.io.ProfileScopedStore;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;

/**
 * Stores per-{@link StorageKey} page widths, clamped to {@link #MIN_WIDTH}..{@link #MAX_WIDTH} columns.
 */
public final class PageWidths extends ProfileScopedStore {
	public static final int MIN_WIDTH = 2;
	public static final int MAX_WIDTH = 18;

	private static final PageWidths INSTANCE = new PageWidths();

	private final Map<StorageKey, Integer> widths = new ConcurrentHashMap<>();

	private PageWidths() {
		super("storage_widths.dat", 1);
	}

	public static PageWidths getInstance() {
		return INSTANCE;
	}

	// --- queries and mutations ----------------------------------------------------------------

	public Optional<Integer> get(StorageKey key) {
		return Optional.ofNullable(this.widths.get(key));
	}

	public void set(StorageKey key, int width) {
		// For example, 25 becomes 18 and 0 becomes 2, so out-of-range input is stored at the
		// nearest bound rather than rejected.
		int clamped = Math.clamp(width, MIN_WIDTH, MAX_WIDTH);
		Integer previous = this.widths.put(key, clamped);
		// previous is unboxed here, so this compares values, not Integer identity; setting the
		// same width twice does not mark the store dirty.
		if (previous == null || previous != clamped) {
			markDirty();
		}
	}

	/** Drops a page's stored width so it returns to its default. Harmless when never set. */
	public void clear(StorageKey key) {
		if (this.widths.remove(key) != null) {
			markDirty();
		}
	}

	/** Unmodifiable view for bulk application; callers must not attempt to modify. */
	public Map<StorageKey, Integer> all() {
		// The view wraps the live map, so it shows later set and clear calls.
		return Collections.unmodifiableMap(this.widths);
	}

	// --- ProfileScopedStore -------------------------------------------------------------------

	@Override
	protected void writeTo(CompoundTag root) {
		this.widths.forEach((key, width) -> root.putInt(key.id(), width));
	}

	@Override
	protected void readFrom(CompoundTag root, int fileVersion) {
		for (String id : root.keySet()) {
			// Ids that don't parse, or values that aren't ints, are skipped; clamping again keeps
			// edited file values in range.
			StorageKey.fromId(id).ifPresent(key ->
					root.getInt(id).ifPresent(width ->
							this.widths.put(key, Math.clamp(width, MIN_WIDTH, MAX_WIDTH))));
		}
		EnhancedStorage.LOGGER.info("Loaded storage widths: {} entries (file version {})",
				this.widths.size(), fileVersion);
	}

	@Override
	protected void clearMemory() {
		this.widths.clear();
	}
}
