// Stand-in for Minecraft (host): chat colours, written as the section sign and a code.
package net.minecraft.util;

public enum EnumChatFormatting {
    GOLD('6'), YELLOW('e'), RED('c'), GREEN('a'), GRAY('7'), WHITE('f'), AQUA('b');

    private final char code;

    EnumChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
