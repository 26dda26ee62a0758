package com.github.lantevia.enhancedstorage.storage.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shape of one layout: the full entry list, manual column widths, and page names.
 */
public record LayoutSnapshot(List<LayoutEntry> entries, Map<StorageKey, Integer> widths, Map<StorageKey, String> names) {

	public LayoutSnapshot {
		// The record holds immutable copies. These copies reject null entries, keys and values.
		entries = List.copyOf(entries);
		widths = Map.copyOf(widths);
		names = Map.copyOf(names);
	}

	/** Shape equality that ignores section collapse. */
	public boolean sameIgnoringCollapse(LayoutSnapshot other) {
		// Both sides are reset to expanded, so a difference in collapse alone never makes shapes
		// unequal.
		return widths.equals(other.widths) && names.equals(other.names)
				&& expanded(entries).equals(expanded(other.entries));
	}

	/**
	 * The target entries with each section taking the collapse state of the current layout's
	 * section with the same id, where there is one.
	 */
	public static List<LayoutEntry> keepCollapse(List<LayoutEntry> target, List<LayoutEntry> current) {
		Map<Integer, Boolean> collapsed = new HashMap<>();
		for (LayoutEntry e : current)
			if (e instanceof LayoutEntry.Section s)
				collapsed.put(s.id(), s.collapsed());
		// Sections whose id is absent from the current layout keep their own collapse state.
		return target.stream().map(e -> e instanceof LayoutEntry.Section s && collapsed.containsKey(s.id())
				? s.withCollapsed(collapsed.get(s.id())) : e).toList();
	}

	/** Pages this shape lays out. */
	public int pageCount() {
		// Spacers and section markers add zero, and each stacked key counts once.
		return entries.stream().mapToInt(e -> LayoutOps.keysOf(e).size()).sum();
	}

	private static List<LayoutEntry> expanded(List<LayoutEntry> list) {
		return list.stream().map(e -> e instanceof LayoutEntry.Section s ? s.withCollapsed(false) : e).toList();
	}

}
