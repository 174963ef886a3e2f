// Stand-in for Minecraft (host): a player connected to the server. What the server sends
// the player's game (chat, windows) goes through the connection's net handler.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.play.server.S02PacketChat;
import net.minecraft.network.play.server.S2EPacketCloseWindow;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {

    public NetHandlerPlayServer field_71135_a = new NetHandlerPlayServer();
    public int field_71139_cq = 0;

    public EntityPlayerMP(World world, GameProfile profile) {
        super(world, profile);
    }

    public void func_145747_a(IChatComponent message) {
        field_71135_a.func_147359_a(new S02PacketChat(message));
    }

    public void func_71117_bO() {
        field_71139_cq = field_71139_cq % 100 + 1;
    }

    /** The open window is closed on the server: it is told, then the player's own window is back. */
    public void func_71128_l() {
        field_71070_bA.func_75134_a(this);
        field_71070_bA = ownContainer;
    }

    /** The server closes the open window: the player's game is told, then the window is closed. */
    public void func_71053_j() {
        // The packet carries no window id here, unlike Minecraft, which sends the open window's
        // id.
        field_71135_a.func_147359_a(new S2EPacketCloseWindow());
        func_71128_l();
    }
}
