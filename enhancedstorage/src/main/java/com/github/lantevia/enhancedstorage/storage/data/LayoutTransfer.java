package com.github.lantevia.enhancedstorage.storage.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * A layout's whole shape as text: gzipped NBT, Base64-encoded, behind an {@value #PREFIX}
 * marker. On decode, entries that don't belong in the named context are dropped, widths and
 * spacer sizes are clamped, and names are capped.
 */
public final class LayoutTransfer {

	public static final String PREFIX = "ES1:";

	private static final int VERSION = 1;

	// absurd-input gates (no honest layout reaches these sizes)
	private static final int MAX_CODE_LENGTH = 100_000;
	private static final long MAX_NBT_BYTES = 2L * 1024 * 1024;

	private static final String VERSION_KEY = "version";
	private static final String CONTEXT_KEY = "context";
	private static final String LAYOUT_KEY = "layout";
	private static final String WIDTHS_KEY = "widths";
	private static final String NAMES_KEY = "names";

	private LayoutTransfer() {}

	/** The failures a paste can die with — messages are player-facing. */
	public static final class InvalidCodeException extends Exception {
		public InvalidCodeException(String message) {
			super(message);
		}
	}

	/** A decoded code: its context plus the shape that survived filtering. */
	public record Shared(PageLayout.Context context, LayoutSnapshot layout) {}

	public static String encode(PageLayout.Context context, LayoutSnapshot layout) {
		CompoundTag root = new CompoundTag();
		root.putInt(VERSION_KEY, VERSION);
		root.putString(CONTEXT_KEY, context.id());
		root.put(LAYOUT_KEY, PageLayout.writeEntries(layout.entries()));

		CompoundTag widths = new CompoundTag();
		layout.widths().forEach((key, w) -> widths.putInt(key.id(), w));
		root.put(WIDTHS_KEY, widths);

		CompoundTag names = new CompoundTag();
		layout.names().forEach((key, name) -> names.putString(key.id(), name));
		root.put(NAMES_KEY, names);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			NbtIo.writeCompressed(root, bytes);
		} catch (IOException e) {
			throw new IllegalStateException("Writing to memory failed", e);
		}
		// The basic encoder emits no line breaks, so a code fits on one line.
		return PREFIX + Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * @throws InvalidCodeException with a message the player can act on — not a layout code, a
	 *         newer version, too long, or a damaged/incomplete code.
	 */
	public static Shared decode(String text) throws InvalidCodeException {
		// Whitespace is stripped everywhere, so a code wrapped or split across lines still
		// decodes.
		String code = text.replaceAll("\\s+", "");
		if (!code.startsWith(PREFIX))
			throw new InvalidCodeException(code.matches("ES\\d+:.*")
					? "This layout is from a newer version of Enhanced Storage."
					: "That isn't an Enhanced Storage layout.");
		// The length check runs before any Base64 or gzip work, which bounds the cost of pasted
		// text.
		if (code.length() > MAX_CODE_LENGTH)
			throw new InvalidCodeException("That text is too long to be a layout.");

		CompoundTag root;
		try {
			byte[] bytes = Base64.getDecoder().decode(code.substring(PREFIX.length()));
			// The accounter limits how much NBT is read while inflating, so a small code cannot
			// expand past 2 MiB.
			root = NbtIo.readCompressed(new ByteArrayInputStream(bytes), NbtAccounter.create(MAX_NBT_BYTES));
		} catch (Exception e) {
			throw new InvalidCodeException("That layout is incomplete or damaged. Copy all of it again.");
		}
		// A missing version reads as 0 and is accepted.
		if (root.getIntOr(VERSION_KEY, 0) > VERSION)
			throw new InvalidCodeException("This layout is from a newer version of Enhanced Storage.");

		PageLayout.Context context = root.getString(CONTEXT_KEY)
				.flatMap(PageLayout.Context::fromId)
				.orElseThrow(() -> new InvalidCodeException("That layout is incomplete or damaged. Copy all of it again."));

		// Entries: only pages this context holds survive, stacks are filtered key by key, spacer
		// widths are clamped and section names capped.
		List<LayoutEntry> entries = new ArrayList<>();
		for (LayoutEntry entry : PageLayout.readEntries(root.getListOrEmpty(LAYOUT_KEY))) {
			switch (entry) {
				case LayoutEntry.Page p -> {
					if (context.holds(p.key()))
						entries.add(entry);
				}
				case LayoutEntry.Stack s -> {
					List<StorageKey> kept = s.keys().stream().filter(context::holds).toList();
					if (!kept.isEmpty())
						entries.add(LayoutOps.stackOf(kept));
				}
				// Fill spacers are kept as they are, because clamping would turn their width of 0
				// into 2. Other spacers are clamped to 2..18.
				case LayoutEntry.Spacer sp -> entries.add(sp.fill() ? sp
						: sp.withSlots(Math.clamp(sp.slots(), PageWidths.MIN_WIDTH, PageWidths.MAX_WIDTH)));
				case LayoutEntry.Section s -> entries.add(s.withName(capName(s.name())));
				case LayoutEntry.SectionEnd e -> entries.add(e);
			}
		}

		Map<StorageKey, Integer> widths = new HashMap<>();
		CompoundTag widthTag = root.getCompoundOrEmpty(WIDTHS_KEY);
		// Ids that don't parse, keys this context doesn't hold, and non-integer values are dropped
		// silently.
		for (String id : widthTag.keySet())
			StorageKey.fromId(id).filter(context::holds).ifPresent(key -> widthTag.getInt(id)
					.ifPresent(width -> widths.put(key, Math.clamp(width, PageWidths.MIN_WIDTH, PageWidths.MAX_WIDTH))));

		Map<StorageKey, String> names = new HashMap<>();
		CompoundTag nameTag = root.getCompoundOrEmpty(NAMES_KEY);
		for (String id : nameTag.keySet())
			StorageKey.fromId(id).filter(context::holds)
					.ifPresent(key -> nameTag.getString(id).ifPresent(name -> {
						// Blank names are dropped rather than stored.
						if (!name.isBlank())
							names.put(key, capName(name));
					}));

		return new Shared(context, new LayoutSnapshot(entries, widths, names));
	}

	private static String capName(String name) {
		if (name.length() <= 48)
			return name;
		// If the 48th char is a high surrogate, the cut is at 47 so the pair stays whole.
		int end = 48; // truncation must not orphan a surrogate half
		if (Character.isHighSurrogate(name.charAt(end - 1)))
			end--;
		return name.substring(0, end);
	}
}
