// Stand-in for Minecraft's local player: its connection and inventory.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientPacketListener connection) {
        this.connection = connection;
    }
}
