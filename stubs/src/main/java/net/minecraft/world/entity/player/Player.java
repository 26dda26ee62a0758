// Stand-in for Minecraft's Player: the base of the local player, owning its inventory.
package net.minecraft.world.entity.player;

public abstract class Player {

    private final Inventory inventory = new Inventory();

    public Inventory getInventory() {
        return inventory;
    }
}
