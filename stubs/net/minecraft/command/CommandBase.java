// Stand-in for Minecraft (host): a server command.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

public abstract class CommandBase {

    public abstract String func_71517_b();

    public List func_71514_a() {
        return null;
    }

    /**
     * This method and the one below are abstract in this stub, so each command must supply both.
     * Minecraft's CommandBase gives defaults for them: permission level 4, and a check that asks
     * the sender using that level and the command's name.
     */
    public abstract int func_82362_a();

    public abstract boolean func_71519_b(ICommandSender sender);

    public abstract String func_71518_a(ICommandSender sender);

    public abstract void func_71515_b(ICommandSender sender, String[] args);

    public abstract List func_71516_a(ICommandSender sender, String[] args);

    /** The options that start with the last argument, ignoring case. */
    public static List func_71530_a(String[] args, String... options) {
        String last = args[args.length - 1].toLowerCase();
        List<String> matches = new ArrayList<String>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(last)) matches.add(option);
        }
        return matches;
    }
}
