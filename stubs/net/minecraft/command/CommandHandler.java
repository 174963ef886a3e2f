// Stand-in for Minecraft (host): finds a typed command by name or alias, runs it or lists its completions.
package net.minecraft.command;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.ChatComponentText;

public class CommandHandler {

    private final Map<String, CommandBase> commands = new HashMap<String, CommandBase>();

    public void registerCommand(CommandBase command) {
        commands.put(command.func_71517_b().toLowerCase(), command);
        if (command.func_71514_a() != null) {
            for (Object alias : command.func_71514_a()) commands.put(((String) alias).toLowerCase(), command);
        }
    }

    /** Runs a line such as "/auctions help". */
    public void executeCommand(ICommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").trim().split(" +");
        CommandBase command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.func_145747_a(new ChatComponentText("Unknown command. Try /help for a list of commands"));
        } else if (!command.func_71519_b(sender)) {
            sender.func_145747_a(new ChatComponentText("You do not have permission to use this command."));
        } else {
            String[] args = new String[words.length - 1];
            System.arraycopy(words, 1, args, 0, args.length);
            command.func_71515_b(sender, args);
        }
    }

    /** The completions of the last word of a partly typed line such as "/trade a". */
    public List getPossibleCommands(ICommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        CommandBase command = commands.get(words[0].toLowerCase());
        if (command == null || words.length < 2) return Collections.emptyList();
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        List completions = command.func_71516_a(sender, args);
        return completions != null ? completions : Collections.emptyList();
    }
}
