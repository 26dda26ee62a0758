// Stand-in for Minecraft's ComponentSerialization: converts a component to and from NBT (text, colour, flags, siblings).
package net.minecraft.network.chat;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Click and hover events are not stored; they never appear on item names or lore. */
public final class ComponentSerialization {

    private static final String[] FLAG_KEYS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    private ComponentSerialization() {}

    /** Always a compound, so a list of components stays one tag type. */
    public static CompoundTag toTag(Component component) {
        CompoundTag tag = new CompoundTag();
        tag.putString("text", component.getContents());
        Style style = component.getStyle();
        if (style.getColor() != null) tag.putString("color", style.getColor().serialize());
        Boolean[] flags = style.flags();
        for (int i = 0; i < flags.length; i++) if (flags[i] != null) tag.putBoolean(FLAG_KEYS[i], flags[i]);
        if (!component.getSiblings().isEmpty()) {
            ListTag extra = new ListTag();
            for (Component sibling : component.getSiblings()) extra.add(toTag(sibling));
            tag.put("extra", extra);
        }
        return tag;
    }

    /** Reads what {@link #toTag} writes (or a plain string tag); empty when the tag holds no text component. */
    public static Optional<Component> fromTag(Tag tag) {
        if (tag instanceof StringTag(String text)) return Optional.of(Component.literal(text));
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        return compound.getString("text").map(text -> {
            Style style = Style.EMPTY;
            Optional<TextColor> color = compound.getString("color").flatMap(TextColor::parseColor);
            if (color.isPresent()) style = style.withColor(color.get());
            Boolean[] flags = new Boolean[FLAG_KEYS.length];
            for (int i = 0; i < flags.length; i++) flags[i] = compound.getBoolean(FLAG_KEYS[i]).orElse(null);
            style = style.withBold(flags[0]).withItalic(flags[1]).withUnderlined(flags[2])
                    .withStrikethrough(flags[3]).withObfuscated(flags[4]);
            MutableComponent component = Component.literal(text).setStyle(style);
            for (Tag sibling : compound.getListOrEmpty("extra")) fromTag(sibling).ifPresent(component::append);
            return component;
        });
    }
}
