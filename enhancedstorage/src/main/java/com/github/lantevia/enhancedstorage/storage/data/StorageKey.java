package com.github.lantevia.enhancedstorage.storage.data;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Names one storage page: its {@link Type} and its page number (1-based). The storage index is a
 * single page, always page 1.
 *
 * <p>Keys are parsed from the server's menu titles ({@link #fromTitle}) and from the icon names on
 * the storage index ({@link #fromIndexItem}), and persisted by {@link #id()}.
 */
public record StorageKey(Type type, int page) {

	/** The storage index menu; its title is exactly this. */
	private static final String INDEX_TITLE = "Storage";
	/** "Ender Chest (2/9)": page 2 of 9. */
	private static final Pattern ENDER_CHEST_TITLE = Pattern.compile("Ender Chest \\((\\d+)/\\d+\\)");
	/** "Jumbo Backpack (Slot #3)": the backpack in slot 3, whatever its kind. */
	private static final Pattern BACKPACK_TITLE = Pattern.compile(".*Backpack \\(Slot #(\\d+)\\)");
	/** "Rift Storage (1/2)": page 1 of 2. */
	private static final Pattern RIFT_TITLE = Pattern.compile("Rift Storage \\((\\d+)/(\\d+)\\)");
	/** Index icon of an Ender Chest page, e.g. "Ender Chest Page 4". */
	private static final Pattern ENDER_CHEST_ICON = Pattern.compile("Ender Chest Page (\\d+)");
	/** Index icon of a filled backpack slot, e.g. "Backpack Slot 7". */
	private static final Pattern BACKPACK_ICON = Pattern.compile("Backpack Slot (\\d+)");

	/** The kinds of storage pages. Persisted by {@link #id()}. */
	public enum Type {
		STORAGE_INDEX("index"),
		ENDER_CHEST("ender_chest"),
		BACKPACK("backpack"),
		RIFT("rift");

		private final String id;

		Type(String id) {
			this.id = id;
		}
	}

	// --- parsing ------------------------------------------------------------------------------

	/** The key of a storage menu by its title; empty for any other menu. */
	public static Optional<StorageKey> fromTitle(Component title) {
		String text = plain(title);
		if (text.equals(INDEX_TITLE)) return Optional.of(new StorageKey(Type.STORAGE_INDEX, 1));
		return page(ENDER_CHEST_TITLE, text, Type.ENDER_CHEST)
				.or(() -> page(BACKPACK_TITLE, text, Type.BACKPACK))
				.or(() -> page(RIFT_TITLE, text, Type.RIFT));
	}

	/** The page a storage index icon stands for, by the icon's name; empty for other icons. */
	public static Optional<StorageKey> fromIndexItem(Component hoverName) {
		String text = plain(hoverName);
		return page(ENDER_CHEST_ICON, text, Type.ENDER_CHEST)
				.or(() -> page(BACKPACK_ICON, text, Type.BACKPACK));
	}

	/** The number of Rift pages a Rift storage title announces ("Rift Storage (1/2)" gives 2). */
	public static Optional<Integer> riftTotalPages(Component title) {
		Matcher m = RIFT_TITLE.matcher(plain(title));
		return m.matches() ? number(m.group(2)) : Optional.empty();
	}

	private static Optional<StorageKey> page(Pattern pattern, String text, Type type) {
		Matcher m = pattern.matcher(text);
		if (!m.matches()) return Optional.empty();
		// Page 0 names no page.
		return number(m.group(1)).filter(p -> p >= 1).map(p -> new StorageKey(type, p));
	}

	private static Optional<Integer> number(String digits) {
		try {
			return Optional.of(Integer.parseInt(digits));
		} catch (NumberFormatException e) {
			// Too many digits for an int.
			return Optional.empty();
		}
	}

	private static String plain(Component text) {
		return ChatFormatting.stripFormatting(text.getString()).strip();
	}

	// --- persistence and display --------------------------------------------------------------

	/** Stable id for saved files and layout codes, e.g. {@code backpack:3}. */
	public String id() {
		return type.id + ":" + page;
	}

	/** Parses an {@link #id()}; empty for anything that is not one. */
	public static Optional<StorageKey> fromId(String id) {
		int colon = id.indexOf(':');
		if (colon < 0) return Optional.empty();
		String typeId = id.substring(0, colon);
		for (Type type : Type.values()) {
			if (type.id.equals(typeId)) {
				return number(id.substring(colon + 1)).filter(p -> p >= 1).map(p -> new StorageKey(type, p));
			}
		}
		return Optional.empty();
	}

	/** The default label of the page. */
	public String displayName() {
		return switch (type) {
			case STORAGE_INDEX -> "Storage";
			case ENDER_CHEST -> "Ender Chest Page " + page;
			case BACKPACK -> "Backpack Slot " + page;
			case RIFT -> "Rift Page " + page;
		};
	}
}
