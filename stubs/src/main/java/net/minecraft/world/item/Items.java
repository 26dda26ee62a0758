// Stand-in for Minecraft's Items: the one item the stand-in needs by name (air, the empty stack's item).
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public final class Items {

    private Items() {}

    public static final Item AIR = new Item(Identifier.withDefaultNamespace("air"));
}
