// Stand-in for Minecraft (host): tells a player's game to open a window.
package net.minecraft.network.play.server;

import net.minecraft.network.Packet;

public class S2DPacketOpenWindow extends Packet {

    public final String title;

    public S2DPacketOpenWindow(int windowId, int type, String title, int slots, boolean useTitle) {
        this.title = title;
    }
}
