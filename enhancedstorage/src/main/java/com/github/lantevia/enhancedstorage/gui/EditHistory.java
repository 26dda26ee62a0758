package com.github.lantevia.enhancedstorage.gui;

import com.github.lantevia.enhancedstorage.storage.data.LayoutSnapshot;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jspecify.annotations.Nullable;

/**
 * Undo/redo history for layout snapshots. An edit is observed as the state changes between
 * reads: new states push onto the undo stack (capped at {@link #LIMIT}) and clear the redo
 * stack; undo/redo swap `current` with the stack top, taking the freshly-observed state first
 * so a just-made edit is never lost.
 */
public final class EditHistory {
	static final int LIMIT = 100;

	private final Deque<LayoutSnapshot> undo = new ArrayDeque<>();
	private final Deque<LayoutSnapshot> redo = new ArrayDeque<>();
	private LayoutSnapshot current;
	private @Nullable String notice;

	public EditHistory(LayoutSnapshot initial) {
		this.current = initial;
	}

	/** Capture the live layout, pushing it as new history when it differs from what was seen. */
	public void observe(LayoutSnapshot now) {
		// Snapshots that differ only in collapse state count as the same, so expanding or
		// collapsing never creates history.
		if (!now.sameIgnoringCollapse(current)) {
			push(now, null);
		}
	}

	/** Like {@link #observe(LayoutSnapshot)}, but attaches a notice label to the change. */
	public void observe(LayoutSnapshot now, String label) {
		if (!now.sameIgnoringCollapse(current)) {
			push(now, label);
		}
	}

	/** Swap the observed state with the undo stack top, or null when there is nothing to undo. */
	public @Nullable LayoutSnapshot undo(LayoutSnapshot now) {
		// Observing first turns any live, unrecorded edit into current and pushes the prior state,
		// so undo reverts that edit instead of skipping past it and losing it.
		observe(now);
		if (undo.isEmpty()) {
			return null;
		}
		redo.push(current);
		current = undo.pop();
		// A notice belongs to the edit that set it, so it is cleared once history moves.
		notice = null;
		return current;
	}

	/** Swap the observed state with the redo stack top, or null when there is nothing to redo. */
	public @Nullable LayoutSnapshot redo(LayoutSnapshot now) {
		observe(now);
		if (redo.isEmpty()) {
			return null;
		}
		undo.push(current);
		current = redo.pop();
		notice = null;
		return current;
	}

	public boolean canUndo() {
		return !undo.isEmpty();
	}

	public boolean canRedo() {
		return !redo.isEmpty();
	}

	public @Nullable String notice() {
		return notice;
	}

	public void dismissNotice() {
		this.notice = null;
	}

	private void push(LayoutSnapshot now, @Nullable String label) {
		undo.push(current);
		// At 101 entries the oldest is dropped, keeping at most 100 undo steps.
		if (undo.size() > LIMIT) undo.removeLast();
		// A new edit invalidates everything that could be redone.
		redo.clear();
		this.current = now;
		this.notice = label;
	}
}
