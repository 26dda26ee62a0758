package com.github.lantevia.enhancedstorage.util;

import java.util.Locale;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * The item search: a stack matches when its name or one of its lore lines contains the query,
 * ignoring case and formatting.
 */
public final class ItemSearch {

    private ItemSearch() {
    }

    /** Whether {@code stack} matches {@code query}. Empty stacks and blank queries never match. */
    public static boolean matches(ItemStack stack, String query) {
        String needle = query.strip().toLowerCase(Locale.ROOT);
        if (stack.isEmpty() || needle.isEmpty()) {
            return false;
        }
        if (contains(stack.getHoverName(), needle)) {
            return true;
        }
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            for (Component line : lore.lines()) {
                if (contains(line, needle)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean contains(Component text, String needle) {
        return TextUtils.stripText(text).contains(needle);
    }
}
