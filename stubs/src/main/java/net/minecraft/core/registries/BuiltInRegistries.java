// Stand-in for Minecraft's BuiltInRegistries: the item registry, which creates an item the first time its id is asked for.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

public final class BuiltInRegistries {

    private BuiltInRegistries() {}

    public static final Registry<Item> ITEM = new Registry<>() {
        private final Map<Identifier, Item> items = new ConcurrentHashMap<>();

        /** The same Item for the same id every time; a null id or air gives {@link Items#AIR}. */
        @Override
        public Item getValue(@Nullable Identifier id) {
            if (id == null || id.equals(Items.AIR.id())) return Items.AIR;
            return items.computeIfAbsent(id, Item::new);
        }

        @Override
        public Identifier getKey(Item item) {
            return item.id();
        }
    };
}
