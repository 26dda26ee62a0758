// Stand-in for Minecraft's Item: an item kind named by its id, with a default display name.
package net.minecraft.world.item;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Instances come from {@code BuiltInRegistries.ITEM.getValue(id)}, one per id. */
public class Item {

    private final Identifier id;
    private final Component name;

    public Item(Identifier id) {
        this.id = id;
        this.name = Component.literal(defaultName(id.getPath()));
    }

    /** "diamond_sword" reads "Diamond Sword" (the stand-in has no language files). */
    private static String defaultName(String path) {
        StringBuilder out = new StringBuilder();
        for (String word : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return out.toString();
    }

    /** The id this item was registered under. */
    public Identifier id() {
        return id;
    }

    /** The name a stack of this item shows without a custom name. */
    public Component getName() {
        return name;
    }

    /** What a tooltip is built for; the stand-in carries nothing. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }
}
