// Stand-in for Minecraft's DataComponents: the item components the mod and the stand-in server use.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

import org.jspecify.annotations.Nullable;

public final class DataComponents {

    private static final Map<Identifier, DataComponentType<?>> BY_ID = new LinkedHashMap<>();

    private DataComponents() {}

    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            ComponentSerialization::toTag, ComponentSerialization::fromTag);

    public static final DataComponentType<ItemLore> LORE = register("lore", lore -> {
        ListTag lines = new ListTag();
        for (Component line : lore.lines()) lines.add(ComponentSerialization.toTag(line));
        return lines;
    }, tag -> {
        if (!(tag instanceof ListTag list)) return Optional.empty();
        List<Component> lines = new ArrayList<>();
        for (Tag line : list) ComponentSerialization.fromTag(line).ifPresent(lines::add);
        return Optional.of(new ItemLore(lines));
    });

    public static final DataComponentType<Identifier> ITEM_MODEL = register("item_model",
            id -> StringTag.valueOf(id.toString()),
            tag -> tag.asString().map(Identifier::tryParse));

    /** Forces the enchantment glint; a glinting item is animated in the GUI (mc-client's item renderer). */
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override",
            ByteTag::valueOf, Tag::asBoolean);

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            CustomData::copyTag,
            tag -> tag instanceof CompoundTag compound ? Optional.of(CustomData.of(compound)) : Optional.empty());

    /**
     * Only the name and the texture are kept, while Minecraft's profile component also carries a
     * UUID and a property map.
     */
    public static final DataComponentType<ResolvableProfile> PROFILE = register("profile", profile -> {
        CompoundTag tag = new CompoundTag();
        if (profile.name() != null) tag.putString("name", profile.name());
        if (profile.texture() != null) tag.putString("texture", profile.texture());
        return tag;
    }, tag -> tag instanceof CompoundTag compound
            ? Optional.of(new ResolvableProfile(compound.getString("name").orElse(null),
                    compound.getString("texture").orElse(null)))
            : Optional.empty());

    /**
     * Types go into a private map and carry NBT encode and decode functions, while Minecraft
     * registers them in its data component type registry with codecs.
     */
    private static <T> DataComponentType<T> register(String path, Function<T, Tag> encoder,
            Function<Tag, Optional<T>> decoder) {
        DataComponentType<T> type = new DataComponentType<>(Identifier.withDefaultNamespace(path), encoder, decoder);
        BY_ID.put(type.id(), type);
        return type;
    }

    /** The component type saved under {@code id}, or null for an unknown one. */
    public static @Nullable DataComponentType<?> byId(Identifier id) {
        return BY_ID.get(id);
    }
}
