package com.github.lantevia.enhancedstorage.gui.highlight;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Tracks which item in the storage screens counts as a copy of the hovered one, and knows how to
 * decide whether two stacks are the same thing.
 *
 * <p>Identity is based on the {@code id} custom-data tag. Three IDs get a finer-grained identity:
 * {@code PET} by its inner {@code type}+{@code tier}, {@code ENCHANTED_BOOK} by its whole
 * {@code enchantments} compound, and {@code RUNE} by its whole {@code runes} compound. When neither
 * stack carries an {@code id} tag the two stacks are compared by
 * {@link ItemStack#isSameItemSameComponents} directly.
 */
public final class CopyHighlight {

    // Item slot size in pixels.
    private static final int ITEM_SIZE = 16;

    /**
     * Fallback RGB, used when the configured hex is not six hex digits. The alpha always comes
     * from the configured opacity.
     */
    private static final HighlightColor COLOR = new HighlightColor(0x33CCFF);

    /**
     * Sentinel for "no {@code id} custom-data tag present" — see {@link #identity}. An item that
     * carries an {@code id} but no structured variant maps to {@code new Identity(id, null)}, not to
     * {@link #NONE}.
     */
    private static final Identity NONE = new Identity("", null);

    /** Memoized comparison identity per stack; weak keys let discarded stacks be collected. */
    private static final Map<ItemStack, Identity> IDENTITIES = new WeakHashMap<>();

    /** Key mapping category for this mod's keybinds. */
    public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("enhanced_storage", "main"));

    /**
     * Both key fields are assigned only in register(), so isKeyHeld and isSearchKey must not run
     * before it.
     */
    private static KeyMapping key;
    private static KeyMapping searchKey;

    /**
     * Neither field is ever null; ItemStack.EMPTY means "nothing". ItemTotals compares target by
     * reference, so a new stack object counts as a new target.
     */
    private static ItemStack hovered = ItemStack.EMPTY;
    private static ItemStack target = ItemStack.EMPTY;

    /**
     * True while {@code target} is frozen by hide-pages-without-copies, so further hovering must not
     * move it.
     */
    private static boolean locked;

    /** Whether tooltips are hidden; recomputed together with the target. */
    private static boolean tooltipsHidden;

    private CopyHighlight() {}

    public static void register() {
        key = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.enhanced_storage.highlight_copies", InputConstants.Type.KEYBOARD,
                226, CATEGORY));

        // No default key.
        searchKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.enhanced_storage.search_hovered", InputConstants.Type.KEYBOARD,
                InputConstants.UNKNOWN.getValue(), CATEGORY));
    }

    /**
     * Records which item the mouse is over, and — while the highlight is on — uses it as the
     * target that everything else is measured against.
     *
     * <p>A target frozen by hide-pages-without-copies is not replaced until the highlight turns off.
     */
    public static void setTarget(ItemStack hovered) {
        // Recorded even when the highlight is off or frozen, so hovered() always reports the
        // latest stack.
        CopyHighlight.hovered = hovered;

        var mode = EnhancedStorageConfig.highlightCopies;
        var holdKey = mode == EnhancedStorageConfig.HighlightCopiesMode.HOLD_KEY;
        // An exhaustive switch over the mode, so adding a mode will not compile until it gets a
        // case here.
        var active = switch (mode) {
            case OFF -> false;
            case ALWAYS -> true;
            case HOLD_KEY -> isKeyHeld();
        };
        // Tooltips are hidden only in hold-key mode while the key is held. In ALWAYS mode they
        // stay visible.
        tooltipsHidden = holdKey && active;
        // Turning the highlight off also releases the freeze, so the next activation picks up a
        // fresh target.
        if (!active) {
            target = ItemStack.EMPTY;
            locked = false;
            return;
        }
        // While frozen, moving the mouse to other slots leaves the target as it is.
        if (locked) return;

        target = hovered;
        // The freeze applies only in hold-key mode with page hiding on, and only for a non-empty
        // stack. Hovering an empty slot therefore keeps tracking.
        locked = holdKey && EnhancedStorageConfig.hidePagesWithoutCopies && !hovered.isEmpty();
    }

    /**
     * The target as the page filter should see it: empty while unfrozen, the target once frozen.
     */
    public static ItemStack filterTarget() {
        // An unfrozen target is kept from the page filter, so pages are not filtered while the
        // mouse is merely passing over slots.
        return locked ? target : ItemStack.EMPTY;
    }

    /** True while the highlight is active in hold-key mode, where tooltips are hidden. */
    public static boolean hidesTooltips() {
        return tooltipsHidden;
    }

    public static ItemStack target() {
        return target;
    }

    public static ItemStack hovered() {
        return hovered;
    }

    public static boolean hasTarget() {
        return !target.isEmpty();
    }

    /** Whether {@code stack} counts as a copy of the target item. */
    public static boolean isCopy(ItemStack stack) {
        // With no target nothing counts, and an empty stack never counts as a copy.
        return !target.isEmpty() && !stack.isEmpty() && sameItem(target, stack);
    }

    /** Fills the item's 16x16 slot area. */
    public static void draw(GuiGraphicsExtractor graphics, int itemX, int itemY) {
        // HighlightColor caches the argb and recomputes it only when the configured hex or opacity
        // changes.
        graphics.fill(itemX, itemY, itemX + ITEM_SIZE, itemY + ITEM_SIZE,
                COLOR.get(EnhancedStorageConfig.copyHighlightColor,
                        EnhancedStorageConfig.copyHighlightOpacity));
    }

    /**
     * Whether {@code a} and {@code b} should be treated as the same thing for this mod's purposes.
     *
     * <p>Stacks carrying an {@code id} custom-data tag are compared on that {@code id} plus, for
     * three IDs, a structured sub-value:
     * <ul>
     *   <li>{@code PET}/{@code "petInfo"} — a JSON string whose {@code type}+{@code tier} fields are
     *       compared.</li>
     *   <li>{@code ENCHANTED_BOOK}/{@code "enchantments"} — the whole compound is compared.</li>
     *   <li>{@code RUNE}/{@code "runes"} — the whole compound is compared.</li>
     * </ul>
     * Stacks without an {@code id} are compared by {@link ItemStack#isSameItemSameComponents}.
     */
    public static boolean sameItem(ItemStack a, ItemStack b) {
        var identityA = identity(a);
        var identityB = identity(b);

        // If neither has an id (vanilla stack, etc) — we fall back to full comparison to avoid false
        // positives between different items.
        if (identityA == NONE && identityB == NONE) {
            // This is reached only when both stacks lack an id. One stack with an id against one
            // without always compares unequal below, because NONE's id is "".
            return ItemStack.isSameItemSameComponents(a, b);
        }

        // At least one of the two items has an id, so only the ids and variants are compared.
        return identityA.equals(identityB);
    }

    /** Whether the highlight key is currently held down. */
    private static boolean isKeyHeld() {
        // Only keyboard bindings count. A mapping bound to a mouse button never reads as held.
        var bound = KeyMappingHelper.getBoundKeyOf(key);
        return bound.getType() == InputConstants.Type.KEYBOARD
                && InputConstants.isKeyDown(bound.getValue());
    }

    /** Whether {@code event} fired the rebindable "search hovered item" key. */
    public static boolean isSearchKey(KeyEvent event) {
        // Compares raw key codes, so a mouse-button binding never matches a key event.
        var bound = KeyMappingHelper.getBoundKeyOf(searchKey);
        return bound.getType() == InputConstants.Type.KEYBOARD && bound.getValue() == event.key();
    }

    /** {@code id} plus the structured variant, if that id has one — see {@link #identity}. */
    private record Identity(String id, @Nullable Object variant) {}

    /**
     * {@code id} plus, for the three structured-variant IDs {@link #sameItem} documents, the relevant
     * inner sub-value. {@link #NONE} is the "no {@code id} present" sentinel, in contrast to an
     * id-carrying item whose variant is simply {@code null}.
     */
    private static Identity identity(ItemStack stack) {
        // The identity is worked out once per stack and never refreshed. Later changes to that
        // stack's custom data are not seen.
        return IDENTITIES.computeIfAbsent(stack, s -> {
            var customData = s.get(DataComponents.CUSTOM_DATA);
            if (customData == null) {
                return NONE;
            }
            var tag = customData.copyTag();
            // A missing id reads as "" and is treated the same as having no custom data at all.
            var id = tag.getString("id").orElse("");
            if (id.isEmpty()) {
                return NONE;
            }

            // Record equality covers both id and variant: a String for pets, a compound for books
            // and runes, null otherwise.
            return new Identity(id, variant(id, tag));
        });
    }

    /** The structured sub-value {@link #sameItem} needs for {@code id} beyond bare {@code id}.*/
    private static @Nullable Object variant(String id, CompoundTag tag) {
        return switch (id) {
            // A PET without petInfo gets a null variant, so it matches every other PET that also
            // lacks petInfo.
            case "PET" -> tag.getString("petInfo").map(CopyHighlight::petVariant).orElse(null);
            // The whole compound must be equal, so one extra enchantment or a different level
            // makes two books differ.
            case "ENCHANTED_BOOK" -> tag.getCompound("enchantments").orElse(null);
            case "RUNE" -> tag.getCompound("runes").orElse(null);
            // Every other id matches on the id alone, whatever else its custom data holds.
            default -> null;
        };
    }

    /** A pet's identity from its {@code petInfo} JSON: {@code type:tier}, or the raw string if unparsable. */
    private static String petVariant(String petInfo) {
        try {
            // Non-object JSON, a missing type or tier, or a non-primitive value all throw here.
            // The raw string then serves as the variant, so such pets match only when their whole
            // petInfo strings are identical.
            var json = JsonParser.parseString(petInfo).getAsJsonObject();
            // Example: {"type":"X","tier":"Y","level":5} gives "X:Y". All other fields are
            // ignored.
            return json.get("type").getAsString() + ":" + json.get("tier").getAsString();
        } catch (RuntimeException e) {
            return petInfo;
        }
    }
}
