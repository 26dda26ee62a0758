// Stand-in for Minecraft's Container: indexed item storage that slots read and write.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
