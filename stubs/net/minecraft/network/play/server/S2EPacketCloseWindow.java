// Stand-in for Minecraft (host): tells a player's game that the server closed its window.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class S2EPacketCloseWindow extends Packet {
}
