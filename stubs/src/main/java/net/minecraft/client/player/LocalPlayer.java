// Stand-in for Minecraft's local player: its connection, inventory and client-side messages.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Shown in chat; action-bar (overlay) messages land there too. */
    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }
}
