package com.github.lantevia.enhancedstorage.storage.data;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.storage.io.ProfileScopedStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * The user's arrangement of the navigator strip, kept as one ordered list per {@link Context}:
 * storage pages and rift pages in the same profile file.
 *
 * <p>Entries only record placement. A context absent from the map has no saved layout.
 */
public final class PageLayout extends ProfileScopedStore {
	private static final PageLayout INSTANCE = new PageLayout();

	private static final String PAGE_KEY = "page";
	private static final String SPACER_KEY = "spacer";
	private static final String SECTION_KEY = "section";
	private static final String NAME_KEY = "name";
	private static final String COLLAPSED_KEY = "collapsed";
	private static final String SECTION_END_KEY = "sections_end";
	private static final String SLOTS_KEY = "slots";
	private static final String STACK_KEY = "stack";

	/** The two arrangeable areas. Persisted by {@link #id()}. */
	public enum Context {
		STORAGE("storage"),
		RIFT("rift");

		private final String id;

		Context(String id) {
			this.id = id;
		}

		public static Context of(boolean riftEnabled) {
			return riftEnabled ? RIFT : STORAGE;
		}

		/** Resolves a persisted {@link #id()} back to its context. */
		public static Optional<Context> fromId(String id) {
			for (Context context : values()) {
				if (context.id.equals(id)) return Optional.of(context);
			}
			return Optional.empty();
		}

		public String id() {
			return id;
		}

		/** Each context only arranges pages of its own type. */
		public boolean holds(StorageKey key) {
			// STORAGE_INDEX keys belong to neither context. RIFT holds only RIFT keys, and STORAGE
			// holds every other type.
			return key.type() != StorageKey.Type.STORAGE_INDEX && (this == RIFT) == (key.type() == StorageKey.Type.RIFT);
		}
	}

	/**
	 * A context is present only after setOrder or a load. The stored lists are immutable copies.
	 */
	private final Map<Context, List<LayoutEntry>> orders = new ConcurrentHashMap<>();

	private PageLayout() {
		super("storage_layout.dat", 1);
	}

	public static PageLayout getInstance() {
		return INSTANCE;
	}

	// --- queries and mutations ----------------------------------------------------------------

	/**
	 * The layout for {@code context}, reconciled with {@code defaultOrder} — the keys that exist
	 * right now: keys the layout no longer mentions are inserted next to their default neighbours,
	 * and layout entries for keys that no longer exist are dropped. Empty when no layout was ever
	 * saved.
	 */
	public Optional<List<LayoutEntry>> resolve(Context context, List<StorageKey> defaultOrder) {
		List<LayoutEntry> saved = orders.get(context);
		if (saved == null) return Optional.empty();

		// This is a set so the membership tests below are constant-time. Duplicate default keys
		// collapse into one.
		Set<StorageKey> present = new HashSet<>(defaultOrder);
		List<LayoutEntry> result = new ArrayList<>();
		for (LayoutEntry entry : saved) {
			switch (entry) {
				case LayoutEntry.Page p -> {
					if (present.contains(p.key())) result.add(entry);
				}
				// Stacks are pruned to the keys that still exist; an emptied stack is dropped.
				case LayoutEntry.Stack s -> {
					List<StorageKey> kept = s.keys().stream().filter(present::contains).toList();
					if (!kept.isEmpty()) result.add(LayoutOps.stackOf(kept));
				}
				// Spacers, sections and section ends carry no key, so they survive whatever pages
				// exist.
				case LayoutEntry.Spacer ignored -> result.add(entry);
				case LayoutEntry.Section ignored -> result.add(entry);
				case LayoutEntry.SectionEnd ignored -> result.add(entry);
			}
		}
		// Missing keys are added in default order, so each one can anchor on a key added earlier
		// in this loop. For example, with default [A, B, C] and saved [C], A goes before C, giving
		// [A, C], and then B goes after A, giving [A, B, C].
		for (int i = 0; i < defaultOrder.size(); i++) {
			StorageKey key = defaultOrder.get(i);
			if (LayoutOps.indexOfKey(result, key) < 0) {
				result.add(insertionIndex(result, defaultOrder, i), new LayoutEntry.Page(key));
			}
		}
		return Optional.of(result);
	}

	/**
	 * Places the key after its nearest earlier default neighbour already in the result. Failing
	 * that, it goes before the nearest later one. With no neighbour present, it goes at the end.
	 */
	private static int insertionIndex(List<LayoutEntry> result, List<StorageKey> defaultOrder, int defaultIndex) {
		for (int j = defaultIndex - 1; j >= 0; j--) {
			int at = LayoutOps.indexOfKey(result, defaultOrder.get(j));
			if (at >= 0) return at + 1;
		}
		for (int j = defaultIndex + 1; j < defaultOrder.size(); j++) {
			int at = LayoutOps.indexOfKey(result, defaultOrder.get(j));
			if (at >= 0) return at;
		}
		return result.size();
	}

	/** Records a layout. */
	public void setOrder(Context context, List<LayoutEntry> order) {
		// The copy keeps later changes by the caller out of the stored layout. put returns null
		// for a first layout, which never equals the copy, so a first layout always marks dirty.
		// Re-setting an equal layout does not.
		List<LayoutEntry> copy = List.copyOf(order);
		if (!copy.equals(orders.put(context, copy))) markDirty();
	}

	/** Forgets the layout, so the context reverts to the default arrangement. Harmless when unset. */
	public void clear(Context context) {
		if (orders.remove(context) != null) markDirty();
	}

	// --- serialization ------------------------------------------------------------------------

	public static ListTag writeEntries(List<LayoutEntry> order) {
		ListTag list = new ListTag();
		for (LayoutEntry entry : order) {
			CompoundTag tag = new CompoundTag();
			switch (entry) {
				case LayoutEntry.Page p -> tag.putString(PAGE_KEY, p.key().id());
				case LayoutEntry.Stack s -> {
					ListTag pages = new ListTag();
					for (StorageKey key : s.keys()) pages.add(StringTag.valueOf(key.id()));
					tag.put(STACK_KEY, pages);
				}
				case LayoutEntry.Spacer sp -> {
					tag.putInt(SPACER_KEY, sp.id());
					tag.putInt(SLOTS_KEY, sp.slots());
				}
				case LayoutEntry.Section sec -> {
					tag.putInt(SECTION_KEY, sec.id());
					tag.putString(NAME_KEY, sec.name());
					// Only a collapsed section writes the flag. readEntries treats a missing flag
					// as not collapsed.
					if (sec.collapsed()) tag.putBoolean(COLLAPSED_KEY, true);
				}
				case LayoutEntry.SectionEnd ignored -> tag.putBoolean(SECTION_END_KEY, true);
			}
			list.add(tag);
		}
		return list;
	}

	/**
	 * Lenient by design: entries whose key no longer parses are skipped rather than rejecting the
	 * whole list.
	 */
	public static List<LayoutEntry> readEntries(ListTag list) {
		List<LayoutEntry> entries = new ArrayList<>();
		// Deduplication relies on LayoutEntry equality, so two equal spacers or sections keep only
		// the first.
		Set<LayoutEntry> seen = new HashSet<>();
		for (Tag element : list) {
			if (!(element instanceof CompoundTag tag)) continue;
			// Each entry type is tried in turn; the first one whose keys parse wins.
			tag.getString(PAGE_KEY)
					.flatMap(StorageKey::fromId).<LayoutEntry>map(LayoutEntry.Page::new)
					.or(() -> readStack(tag))
					.or(() -> tag.getInt(SPACER_KEY)
							.map(id -> new LayoutEntry.Spacer(id, tag.getInt(SLOTS_KEY).orElse(LayoutEntry.Spacer.FILL))))
					.or(() -> tag.getInt(SECTION_KEY)
							.map(id -> new LayoutEntry.Section(id,
									tag.getString(NAME_KEY).orElse(LayoutEntry.Section.DEFAULT_NAME),
									tag.getBoolean(COLLAPSED_KEY).orElse(false))))
					.or(() -> tag.getBoolean(SECTION_END_KEY)
							.map(present -> new LayoutEntry.SectionEnd()))
					// Duplicate entries are dropped; section ends may repeat.
					.filter(entry -> entry instanceof LayoutEntry.SectionEnd || seen.add(entry))
					.ifPresent(entries::add);
		}
		return LayoutOps.normalize(entries);
	}

	private static Optional<LayoutEntry> readStack(CompoundTag tag) {
		return tag.getList(STACK_KEY).map(list -> {
			List<StorageKey> keys = new ArrayList<>();
			for (Tag element : list) {
				// Same leniency as the entry keys: members that can't be parsed are dropped.
				element.asString().flatMap(StorageKey::fromId).ifPresent(keys::add);
			}
			// Returning null from map yields an empty Optional. A stack with no parseable members
			// then falls through to the spacer and section tries.
			return keys.isEmpty() ? null : LayoutOps.stackOf(keys);
		});
	}

	// --- ProfileScopedStore -------------------------------------------------------------------

	@Override
	protected void writeTo(CompoundTag root) {
		// Only contexts with a saved layout are written, so an unset context still has no layout
		// after reload.
		orders.forEach((context, order) -> root.put(context.id, writeEntries(order)));
	}

	@Override
	protected void readFrom(CompoundTag root, int fileVersion) {
		for (Context context : Context.values()) {
			// Root keys that match no context id are ignored. A context whose list is missing is
			// left out of the map, not given an empty list.
			root.getList(context.id).ifPresent(list -> orders.put(context, List.copyOf(readEntries(list))));
		}
		EnhancedStorage.LOGGER.info(
				"Loaded storage layout: {} contexts (file version {})", orders.size(), fileVersion);
	}

	@Override
	protected void clearMemory() {
		orders.clear();
	}
}
