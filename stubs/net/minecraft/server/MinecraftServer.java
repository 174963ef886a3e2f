// Stand-in for the Minecraft server (host): the one running server, its player list and its
// command manager. The server console is a command sender too; the host tells where its messages go.
package net.minecraft.server;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.management.ServerConfigurationManager;

public abstract class MinecraftServer implements ICommandSender {

    private static MinecraftServer server;

    private final ServerConfigurationManager configurationManager = new ServerConfigurationManager();
    private final CommandHandler commandManager = new CommandHandler();

    protected MinecraftServer() {
        server = this;
    }

    public static MinecraftServer func_71276_C() {
        return server;
    }

    public ServerConfigurationManager func_71203_ab() {
        return configurationManager;
    }

    public CommandHandler getCommandManager() {
        return commandManager;
    }
}
