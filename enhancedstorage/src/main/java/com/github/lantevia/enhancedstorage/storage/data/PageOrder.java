package com.github.lantevia.enhancedstorage.storage.data;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.storage.io.ProfileScopedStore;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;

/**
 * Persists the user's preferred page order, keyed by {@link StorageKey}.
 */
public final class PageOrder extends ProfileScopedStore {
	private static final PageOrder INSTANCE = new PageOrder();

	/**
	 * ConcurrentHashMap accepts no null keys or positions.
	 */
	private final Map<StorageKey, Integer> positions = new ConcurrentHashMap<>();

	private PageOrder() {
		super("storage_order.dat", 1);
	}

	public static PageOrder getInstance() {
		return INSTANCE;
	}

	// --- queries and mutations ----------------------------------------------------------------

	public Optional<Integer> get(StorageKey key) {
		// An empty result means no position is stored, and the caller falls back to the default.
		return Optional.ofNullable(this.positions.get(key));
	}

	/** Forgets a page's stored position, so it returns to its default. Harmless when never set. */
	public void clear(StorageKey key) {
		if (this.positions.remove(key) != null) {
			markDirty();
		}
	}

	/** Unmodifiable view for bulk application; callers must not attempt to modify. */
	public Map<StorageKey, Integer> all() {
		// This is a live view, so later puts and removes show through it.
		return Collections.unmodifiableMap(this.positions);
	}

	// --- ProfileScopedStore -------------------------------------------------------------------

	@Override
	protected void writeTo(CompoundTag root) {
		this.positions.forEach((key, pos) -> root.putInt(key.id(), pos));
	}

	@Override
	protected void readFrom(CompoundTag root, int fileVersion) {
		// Ids that don't parse, and values that aren't ints, are skipped silently rather than
		// failing the load.
		for (String id : root.keySet()) {
			StorageKey.fromId(id).ifPresent(key ->
					root.getInt(id).ifPresent(pos -> this.positions.put(key, pos)));
		}
		EnhancedStorage.LOGGER.info("Loaded storage order: {} entries (file version {})",
				this.positions.size(), fileVersion);
	}

	@Override
	protected void clearMemory() {
		this.positions.clear();
	}
}
