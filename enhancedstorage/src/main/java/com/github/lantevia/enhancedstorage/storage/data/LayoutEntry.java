package com.github.lantevia.enhancedstorage.storage.data;

import java.util.List;

/**
 * One element of a page layout: a single page, a stack of pages sharing a slot, a spacer, or a
 * section marker.
 */
public sealed interface LayoutEntry {

	/** A single page in its own slot. */
	record Page(StorageKey key) implements LayoutEntry {}

	/** Several pages sharing one slot. The keys are kept as an immutable copy. */
	record Stack(List<StorageKey> keys) implements LayoutEntry {
		public Stack {
			// Copying means later changes to the caller's list never reach the stack. List.copyOf
			// also rejects null keys.
			keys = List.copyOf(keys);
		}
	}

	/**
	 * Free space, {@code slots} wide. A spacer whose width is {@link #FILL} is a fill spacer
	 * (see {@link #fill()}). The id tells several spacers in one layout apart.
	 */
	record Spacer(int id, int slots) implements LayoutEntry {
		/**
		 * A width of 0 marks a fill spacer, so a spacer can never be zero slots wide.
		 */
		public static final int FILL = 0;

		public boolean fill() {
			return slots == FILL;
		}

		public Spacer withSlots(int newSlots) {
			return new Spacer(id, newSlots);
		}
	}

	/** The start of a named, collapsible section; its collapse state is keyed by {@code id}. */
	record Section(int id, String name, boolean collapsed) implements LayoutEntry {
		/**
		 * Used as the name of a newly created section.
		 */
		public static final String DEFAULT_NAME = "New section";

		public Section withName(String newName) {
			return new Section(id, newName, collapsed);
		}

		public Section withCollapsed(boolean newCollapsed) {
			return new Section(id, name, newCollapsed);
		}
	}

	/** The end of a {@link Section}. */
	record SectionEnd() implements LayoutEntry {}
}
