// Stand-in for Minecraft (host): something the server sends a player's game.
package net.minecraft.network;

public abstract class Packet {
}
