// Stand-in for Minecraft (host): a player's connection. Plain: packets go nowhere unless the host listens.
package net.minecraft.network;

public class NetHandlerPlayServer {
    public void func_147359_a(Packet packet) {
    }
}
