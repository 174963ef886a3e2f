// Stand-in for Minecraft (host): a chat message.
package net.minecraft.util;

public interface IChatComponent {
    /** The text with its formatting codes still in it. */
    String func_150260_c();
}
