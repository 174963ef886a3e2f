// Stand-in for Minecraft (host): a chat message sent to a player's game.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;
import net.minecraft.util.IChatComponent;

public class S02PacketChat extends Packet {

    public final IChatComponent message;

    public S02PacketChat(IChatComponent message) {
        this.message = message;
    }
}
