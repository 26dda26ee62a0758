package com.github.lantevia.enhancedstorage.storage.data;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.storage.io.ProfileScopedStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * The captured contents of storage pages, plus the set of pages known to exist.
 *
 * <p>A page is known once it was captured, found on the storage index, or announced by a Rift
 * title. {@link #updateIndex} makes the known pages of one type exactly the given set and drops
 * the cached contents of pages that no longer exist.
 */
public final class PageCache extends ProfileScopedStore {
	private static final PageCache INSTANCE = new PageCache();

	private static final String PAGES_KEY = "pages";
	private static final String KNOWN_KEY = "known";

	/** One captured page: its stacks in slot order, empty slots included. */
	public record Page(List<ItemStack> items) {
		public Page {
			items = List.copyOf(items);
		}
	}

	private final Map<StorageKey, Page> pages = new ConcurrentHashMap<>();
	private final Set<StorageKey> known = ConcurrentHashMap.newKeySet();

	private PageCache() {
		super("storage_pages.dat", 1);
	}

	public static PageCache getInstance() {
		return INSTANCE;
	}

	// --- queries and mutations ----------------------------------------------------------------

	public Optional<Page> get(StorageKey key) {
		return Optional.ofNullable(this.pages.get(key));
	}

	/** Unmodifiable view of the captured pages. */
	public Map<StorageKey, Page> all() {
		return Collections.unmodifiableMap(this.pages);
	}

	/** Unmodifiable view of the pages known to exist, captured or not. */
	public Set<StorageKey> allKnown() {
		return Collections.unmodifiableSet(this.known);
	}

	/** Stores a page's contents; a captured page is known from then on. */
	public void put(StorageKey key, List<ItemStack> items) {
		this.pages.put(key, new Page(items));
		this.known.add(key);
		markDirty();
	}

	/** Adds pages to the known set. Returns whether any was new. */
	public boolean addKnown(Set<StorageKey> keys) {
		boolean changed = this.known.addAll(keys);
		if (changed) markDirty();
		return changed;
	}

	/**
	 * Makes {@code keys} the known pages of {@code type}: pages of that type outside the set are
	 * forgotten along with their contents. Returns whether anything changed.
	 */
	public boolean updateIndex(StorageKey.Type type, Set<StorageKey> keys) {
		boolean changed = this.known.removeIf(k -> k.type() == type && !keys.contains(k));
		changed |= this.pages.keySet().removeIf(k -> k.type() == type && !keys.contains(k));
		for (StorageKey key : keys) {
			// Keys of another type are not this index's to add.
			if (key.type() == type) changed |= this.known.add(key);
		}
		if (changed) markDirty();
		return changed;
	}

	// --- ProfileScopedStore -------------------------------------------------------------------

	@Override
	protected void writeTo(CompoundTag root) {
		HolderLookup.Provider registries = registries();
		CompoundTag pagesTag = new CompoundTag();
		this.pages.forEach((key, page) -> {
			ListTag items = new ListTag();
			// An empty slot is written as an empty compound so the slot order survives.
			for (ItemStack stack : page.items()) items.add(stack.isEmpty() ? new CompoundTag() : stack.save(registries));
			pagesTag.put(key.id(), items);
		});
		root.put(PAGES_KEY, pagesTag);

		ListTag knownTag = new ListTag();
		for (StorageKey key : this.known) knownTag.add(StringTag.valueOf(key.id()));
		root.put(KNOWN_KEY, knownTag);
	}

	@Override
	protected void readFrom(CompoundTag root, int fileVersion) {
		HolderLookup.Provider registries = registries();
		CompoundTag pagesTag = root.getCompoundOrEmpty(PAGES_KEY);
		for (String id : pagesTag.keySet()) {
			StorageKey.fromId(id).ifPresent(key -> pagesTag.getList(id).ifPresent(list -> {
				List<ItemStack> items = new ArrayList<>(list.size());
				for (Tag element : list) {
					// A stack that no longer parses becomes an empty slot rather than failing the
					// page.
					boolean empty = element instanceof CompoundTag tag && tag.isEmpty();
					items.add(empty ? ItemStack.EMPTY : ItemStack.parse(registries, element).orElse(ItemStack.EMPTY));
				}
				this.pages.put(key, new Page(items));
			}));
		}
		for (Tag element : root.getListOrEmpty(KNOWN_KEY)) {
			element.asString().flatMap(StorageKey::fromId).ifPresent(this.known::add);
		}
		EnhancedStorage.LOGGER.info("Loaded storage pages: {} entries (file version {})",
				this.pages.size(), fileVersion);
	}

	@Override
	protected void clearMemory() {
		this.pages.clear();
		this.known.clear();
	}

	/** The world's registries when in a world (item components may refer to them), else none. */
	private static HolderLookup.Provider registries() {
		var level = Minecraft.getInstance().level;
		return level != null ? level.registryAccess() : RegistryAccess.EMPTY;
	}
}
