// Stand-in for Minecraft's ChestMenu: a 9-wide chest of 1-6 rows, followed by the 27+9 player slots.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {

    private final int rows;

    /** A client-side chest: its content arrives later through the menu's update methods. */
    public ChestMenu(int containerId, Inventory playerInventory, int rows) {
        super(containerId);
        this.rows = rows;
        Container container = new SimpleContainer(rows * 9);
        for (int row = 0; row < rows; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        // The player's main rows sit 13 px below the chest; the hotbar 4 px below those.
        int top = 18 + rows * 18 + 13;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                addSlot(new Slot(playerInventory, 9 + col + row * 9, 8 + col * 18, top + row * 18));
        for (int col = 0; col < 9; col++)
            addSlot(new Slot(playerInventory, col, 8 + col * 18, top + 58));
    }

    public int getRowCount() {
        return rows;
    }
}
