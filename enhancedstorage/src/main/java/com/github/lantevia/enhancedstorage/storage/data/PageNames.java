package com.github.lantevia.enhancedstorage.storage.data;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.storage.io.ProfileScopedStore;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;

/**
 * The user's custom page names, keyed by {@link StorageKey}. Names are kept as typed, colour codes
 * included.
 */
public final class PageNames extends ProfileScopedStore {
	private static final PageNames INSTANCE = new PageNames();

	private final Map<StorageKey, String> names = new ConcurrentHashMap<>();

	private PageNames() {
		super("storage_names.dat", 1);
	}

	public static PageNames getInstance() {
		return INSTANCE;
	}

	// --- queries and mutations ----------------------------------------------------------------

	/** The custom name; empty when the page shows its {@link StorageKey#displayName()}. */
	public Optional<String> get(StorageKey key) {
		return Optional.ofNullable(this.names.get(key));
	}

	/** Sets a page's name. A blank name removes the custom name. */
	public void set(StorageKey key, String name) {
		if (name.isBlank()) {
			if (this.names.remove(key) != null) markDirty();
			return;
		}
		if (!name.equals(this.names.put(key, name))) markDirty();
	}

	/** Unmodifiable view for bulk application; callers must not attempt to modify. */
	public Map<StorageKey, String> all() {
		return Collections.unmodifiableMap(this.names);
	}

	// --- ProfileScopedStore -------------------------------------------------------------------

	@Override
	protected void writeTo(CompoundTag root) {
		this.names.forEach((key, name) -> root.putString(key.id(), name));
	}

	@Override
	protected void readFrom(CompoundTag root, int fileVersion) {
		for (String id : root.keySet()) {
			StorageKey.fromId(id).ifPresent(key ->
					root.getString(id).filter(name -> !name.isBlank()).ifPresent(name -> this.names.put(key, name)));
		}
		EnhancedStorage.LOGGER.info("Loaded storage names: {} entries (file version {})",
				this.names.size(), fileVersion);
	}

	@Override
	protected void clearMemory() {
		this.names.clear();
	}
}
