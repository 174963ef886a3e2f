// Stand-in for Minecraft (host): whoever types a command and reads the answer.
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

public interface ICommandSender {
    void func_145747_a(IChatComponent message);
}
