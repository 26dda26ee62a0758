// Stand-in for Minecraft's ItemStack: an item, a count and data components, with NBT save/parse.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemLore;

import org.jspecify.annotations.Nullable;

/** Identity-compared, like the game's: two equal-looking stacks are different keys. */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item, int count) {
        this.item = Objects.requireNonNull(item);
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) throw new UnsupportedOperationException("ItemStack.EMPTY cannot change");
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** The custom name when set, else the item's own name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName();
    }

    /** The name, then the lore lines, then what {@link ItemTooltipCallback} listeners add (where Fabric hooks it). */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
    }

    /** Same item, count and components; two empty stacks match. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /**
     * {@code {id, count, components:{...}}}. An empty stack saves as an empty compound, which
     * {@link #parse} reads back as {@link #EMPTY}.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (isEmpty()) return tag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (!components.isEmpty()) {
            CompoundTag saved = new CompoundTag();
            components.forEach((type, value) -> saved.put(type.id().toString(), encode(type, value)));
            tag.put("components", saved);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) {
        return type.encode((T) value);
    }

    /**
     * Reads what {@link #save} writes. Empty for a tag that is no stack: not a compound, a bad id,
     * a count below 1, or a component that is unknown or does not read.
     */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        if (compound.isEmpty()) return Optional.of(EMPTY);
        Identifier id = compound.getString("id").map(Identifier::tryParse).orElse(null);
        int count = compound.getIntOr("count", 1);
        if (id == null || count < 1) return Optional.empty();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
        if (stack.isEmpty()) return Optional.empty();
        CompoundTag saved = compound.getCompoundOrEmpty("components");
        for (String key : saved.keySet()) {
            Identifier typeId = Identifier.tryParse(key);
            DataComponentType<?> type = typeId == null ? null : DataComponents.byId(typeId);
            if (type == null || !decodeInto(stack, type, saved.get(key))) return Optional.empty();
        }
        return Optional.of(stack);
    }

    private static <T> boolean decodeInto(ItemStack stack, DataComponentType<T> type, Tag tag) {
        Optional<T> value = type.decode(tag);
        value.ifPresent(v -> stack.components.put(type, v));
        return value.isPresent();
    }
}
