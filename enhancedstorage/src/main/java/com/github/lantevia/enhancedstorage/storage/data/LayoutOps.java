package com.github.lantevia.enhancedstorage.storage.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * The operations layout edits are written in: entry construction, membership queries,
 * normalization, removal, unstacking, and a single anchor-based {@link #move}.
 */
public final class LayoutOps {

	/** Where a moved item lands. */
	public sealed interface Target {
		/** Immediately before the anchor's entry. */
		record Before(LayoutEntry anchor) implements Target {}
		/** Immediately after the anchor's entry. */
		record After(LayoutEntry anchor) implements Target {}
		/** Into the stack holding the given page, just above it or just below it. */
		record Stack(StorageKey page, boolean above) implements Target {}
		/** An insertion index into the remainder, clamped to its bounds. */
		record At(int index) implements Target {}
	}

	private LayoutOps() {}

	// ===== entry construction =====

	/** The entry for one or more keys: a plain page for one, a stack for more. */
	public static LayoutEntry stackOf(List<StorageKey> keys) {
		// An empty list gives an empty Stack, not an error. The callers here check for emptiness
		// before calling.
		return keys.size() == 1 ? new LayoutEntry.Page(keys.getFirst()) : new LayoutEntry.Stack(keys);
	}

	/** The keys an entry shows — a page is a one-key stack; other entries show none. */
	public static List<StorageKey> keysOf(LayoutEntry entry) {
		return switch (entry) {
			case LayoutEntry.Page p -> List.of(p.key());
			case LayoutEntry.Stack s -> s.keys();
			case LayoutEntry.Spacer ignored -> List.of();
			case LayoutEntry.Section ignored -> List.of();
			case LayoutEntry.SectionEnd ignored -> List.of();
		};
	}

	// ===== membership =====

	/** The index of the entry showing this key (also when the key is in a stack), or -1. */
	public static int indexOfKey(List<LayoutEntry> entries, StorageKey key) {
		for (int i = 0; i < entries.size(); i++)
			if (keysOf(entries.get(i)).contains(key))
				return i;
		return -1;
	}

	/**
	 * Where an anchor currently sits. A {@link LayoutEntry.Page} anchor is found by its KEY, so it
	 * also matches when the page has since been stacked; other anchors are found by equality.
	 */
	public static int indexOfAnchor(List<LayoutEntry> entries, LayoutEntry anchor) {
		// Any other anchor that was removed or changed since it was captured gives -1.
		return anchor instanceof LayoutEntry.Page p ? indexOfKey(entries, p.key()) : entries.indexOf(anchor);
	}

	// ===== edits =====

	/**
	 * Drops duplicate keys and entries left empty by that, keeping the FIRST occurrence's position.
	 * Spacers and section markers are always kept.
	 */
	public static List<LayoutEntry> normalize(List<LayoutEntry> entries) {
		List<LayoutEntry> result = new ArrayList<>();
		Set<StorageKey> seen = new HashSet<>();
		for (LayoutEntry entry : entries)
			switch (entry) {
				case LayoutEntry.Spacer s -> result.add(s);
				case LayoutEntry.Page p -> {
					if (seen.add(p.key()))
						result.add(entry);
				}
				case LayoutEntry.Stack s -> {
					// seen::add is a stateful filter: it drops keys from earlier entries and
					// repeats within this stack. A stack cut down to one key becomes a Page.
					List<StorageKey> fresh = s.keys().stream().filter(seen::add).toList();
					if (!fresh.isEmpty())
						result.add(stackOf(fresh));
				}
				case LayoutEntry.Section ignored -> result.add(entry);
				case LayoutEntry.SectionEnd ignored -> result.add(entry);
			}
		return result;
	}

	/**
	 * A layout stripped of {@code item}. Removing a page takes its key out of whichever entry
	 * shows it, leaving a stack's surviving members behind; any other item is removed wherever
	 * an equal entry appears.
	 */
	public static List<LayoutEntry> remove(List<LayoutEntry> entries, LayoutEntry item) {
		List<LayoutEntry> result = new ArrayList<>(entries.size());
		for (LayoutEntry e : entries) {
			// A page item matches by key, so it is found inside stacks as well. A stack left with
			// one key collapses to a Page.
			if (item instanceof LayoutEntry.Page p && keysOf(e).contains(p.key())) {
				List<StorageKey> rest = keysOf(e).stream().filter(k -> !k.equals(p.key())).toList();
				if (!rest.isEmpty())
					result.add(stackOf(rest));
				continue;
			}
			// Non-page items are removed by equality, so every equal copy goes. Spacer and section
			// ids keep distinct entries unequal.
			if (!e.equals(item))
				result.add(e);
		}
		return result;
	}

	/** Every stack flattened into one page entry per key, in key order. */
	public static List<LayoutEntry> unstackAll(List<LayoutEntry> entries) {
		List<LayoutEntry> result = new ArrayList<>(entries.size());
		for (LayoutEntry entry : entries)
			if (entry instanceof LayoutEntry.Stack s)
				s.keys().forEach(k -> result.add(new LayoutEntry.Page(k)));
			else
				result.add(entry);
		return result;
	}

	/** {@code key} pulled out of its stack and placed right after it, or the layout unchanged. */
	public static List<LayoutEntry> unstack(List<LayoutEntry> entries, StorageKey key) {
		int at = indexOfKey(entries, key);
		// A plain page or a missing key returns the same list instance, not a copy.
		if (at < 0 || !(entries.get(at) instanceof LayoutEntry.Stack))
			return entries;
		List<LayoutEntry> result = remove(entries, new LayoutEntry.Page(key));
		// The stack had at least two keys, so it still sits at `at`. Inserting at at + 1 places
		// the key directly after it. The min is only a bound.
		result.add(Math.min(at + 1, result.size()), new LayoutEntry.Page(key));
		return result;
	}

	/**
	 * {@code item} moved to {@code target} — or {@code null} when the target's anchor is not in
	 * the layout once the item is removed.
	 */
	public static @Nullable List<LayoutEntry> move(List<LayoutEntry> entries, LayoutEntry item, Target target) {
		// The item is removed first, so anchor indexes refer to the layout without it. Anchoring
		// an item to itself therefore yields null.
		List<LayoutEntry> base = remove(entries, item);
		return switch (target) {
			case Target.Before t -> {
				int at = indexOfAnchor(base, t.anchor());
				if (at < 0)
					yield null;
				base.add(at, item);
				yield base;
			}
			case Target.After t -> {
				int at = indexOfAnchor(base, t.anchor());
				if (at < 0)
					yield null;
				base.add(at + 1, item);
				yield base;
			}
			case Target.At t -> {
				base.add(Math.clamp(t.index(), 0, base.size()), item);
				yield base;
			}
			case Target.Stack t -> {
				int at = indexOfKey(base, t.page());
				if (at < 0)
					yield null;
				if (item instanceof LayoutEntry.Page page) {
					List<StorageKey> keys = new ArrayList<>(keysOf(base.get(at)));
					// Inserting at the page's own index puts the item above it, and one past puts
					// it below. Example: keys [A, B], page B, below gives [A, B, X].
					keys.add(keys.indexOf(t.page()) + (t.above() ? 0 : 1), page.key());
					base.set(at, stackOf(keys));
				} else
					base.add(t.above() ? at : at + 1, item);
				yield base;
			}
		};
	}

}
