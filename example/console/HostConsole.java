// Example host: does the server's part on the stand-in in stubs/. It loads PrineBex as the host
// does, then reads console lines in which players join, type commands, click window slots and
// the server ticks (see the README). Everything the players and the console are sent is printed.
package console;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import prinebex.PrineBex;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S02PacketChat;
import net.minecraft.network.play.server.S2DPacketOpenWindow;
import net.minecraft.network.play.server.S2EPacketCloseWindow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

/**
 * Standing in for the server, the host is also the sender for console commands, so their replies
 * reach func_145747_a and print as [Server] lines.
 */
public class HostConsole extends MinecraftServer {

    private final PrineBex mod = new PrineBex();
    /**
     * One world for all players; whatever lands in its droppedItems list is printed and then
     * cleared by printDrops.
     */
    private final World world = new World();
    private final PrintStream out;
    /** Players who left, kept as the server keeps their data until they join again. */
    private final Map<String, EntityPlayerMP> away = new HashMap<String, EntityPlayerMP>();

    /**
     * Order matters: the vanilla item and block classes are initialised, the static instance is
     * set, preInit gets the config directory, and only then does the server-starting event name
     * this host as the server.
     */
    public HostConsole(File configDir, PrintStream out) throws ClassNotFoundException {
        this.out = out;
        // The host's bootstrap registers the vanilla items and blocks
        Class.forName(Items.class.getName());
        Class.forName(Blocks.class.getName());
        // Set before any event reaches the mod, so code using PrineBex.instance, as the tests do,
        // finds this same object.
        PrineBex.instance = mod;
        mod.preInit(new FMLPreInitializationEvent(configDir));
        mod.onServerStarting(new FMLServerStartingEvent(this));
    }

    /**
     * Reads UTF-8 lines until end of input or a stop line; a RuntimeException from one line, such
     * as from 'tick x' or from 'join' with no name, is printed and the next line is read.
     */
    public static void main(String[] args) throws Exception {
        HostConsole host = new HostConsole(new File("run/config"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                if (!host.run(line)) break;
            } catch (RuntimeException e) {
                System.out.println("Cannot run '" + line + "': " + e);
            }
        }
        host.stop();
    }

    public void stop() {
        // Drops are printed after the stopping event, so stacks its handlers drop are still
        // reported.
        mod.onServerStopping(new FMLServerStoppingEvent());
        printDrops();
    }

    public void func_145747_a(IChatComponent message) {
        // Colour codes are stripped, so the output and the tests that match it see plain text.
        out.println("[Server] " + plain(message.func_150260_c()));
    }

    /** Runs one console line; false once it is "stop". */
    public boolean run(String line) {
        // Splits on runs of spaces: '  Bob   look ' gives [Bob, look]; a blank line gives one
        // empty word and is ignored.
        String[] w = line.trim().split(" +");
        if (w[0].isEmpty()) return true;
        if (w[0].equals("stop")) return false;
        if (w[0].equals("tick")) {
            // With no count, one tick runs; each tick posts START then END, so 'tick 100' posts
            // 200 events.
            for (int i = 0; i < (w.length > 1 ? Integer.parseInt(w[1]) : 1); i++) {
                FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                FMLCommonHandler.instance().bus().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
            }
        } else if (w[0].equals("join") && player(w[1]) == null) {
            EntityPlayerMP player = away.containsKey(w[1]) ? away.remove(w[1]) : new EntityPlayerMP(world, profile(w[1]));
            // Each join gets a fresh Connection, which prints later packets under the typed name.
            player.field_71135_a = new Connection(w[1]);
            // The player is listed before the logged-in event, so its handlers already find the
            // player online.
            func_71203_ab().field_72404_b.add(player);
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
        } else if (w[0].equals("leave") && player(w[1]) != null) {
            EntityPlayerMP player = player(w[1]);
            // The logged-out event goes out while the player is still listed; the window is then
            // closed, as the close action does, before the player is unlisted and parked.
            FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
            player.func_71128_l();
            func_71203_ab().field_72404_b.remove(player);
            away.put(player.func_70005_c_(), player);
        } else if (w[0].equals("op")) {
            // No online player is needed: the offline profile gives the UUID that name gets when
            // it joins.
            func_71203_ab().addOp(profile(w[1]));
        } else if (w[0].startsWith("/")) {
            // Runs the whole trimmed line, slash included, with the host as sender.
            getCommandManager().executeCommand(this, line.trim());
        } else if (player(w[0]) == null || w.length < 2) {
            out.println("No player " + w[0] + " online (join NAME first)");
        } else {
            // rest is the raw line minus the name: 'Bob /auctions browse' passes '/auctions
            // browse'.
            act(player(w[0]), w, line.replaceFirst("^ *" + w[0] + " +", ""));
        }
        // Blank and stop lines return earlier, so they skip this.
        printDrops();
        return true;
    }

    private void act(EntityPlayerMP player, String[] w, String rest) {
        if (rest.startsWith("/")) {
            getCommandManager().executeCommand(player, rest);
        } else if (w[1].equals("tab")) {
            // substring(4) drops 'tab ', so 'Bob tab /auc' asks for completions of '/auc'.
            out.println("[" + w[0] + "] completions: " + getCommandManager().getPossibleCommands(player, rest.substring(4)));
        } else if (w[1].equals("click")) {
            // The slot index is the one look prints, followed by two optional numbers that default
            // to 0.
            player.field_71070_bA.func_75144_a(Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0,
                w.length > 4 ? Integer.parseInt(w[4]) : 0, player);
        } else if (w[1].equals("close")) {
            player.func_71128_l();
            out.println("[" + w[0] + "] (window closed)");
        } else if (w[1].equals("look")) {
            look(player);
        } else if (w[1].equals("give")) {
            // Takes a registry name such as minecraft:diamond; an unknown name gives nothing.
            Item item = (Item) Item.field_150901_e.func_82594_a(w[2]);
            if (item == null) {
                out.println("Unknown item " + w[2]);
                return;
            }
            ItemStack stack = new ItemStack(item, w.length > 3 ? Integer.parseInt(w[3]) : 1);
            // If func_70441_a returns false, the stack goes to func_70099_a; any resulting drops
            // print after the line.
            if (!player.field_71071_by.func_70441_a(stack)) player.func_70099_a(stack, 0.5F);
        } else if (w[1].equals("hold")) {
            // The tests use this to choose which inventory slot counts as held.
            player.field_71071_by.field_70461_c = Integer.parseInt(w[2]);
        } else if (w[1].equals("tp")) {
            player.posX = Double.parseDouble(w[2]);
            player.posY = Double.parseDouble(w[3]);
            player.posZ = Double.parseDouble(w[4]);
            if (w.length > 5) player.field_71093_bK = Integer.parseInt(w[5]);
        } else {
            out.println("Unknown action: " + rest);
        }
    }

    private void look(EntityPlayerMP player) {
        String name = player.func_70005_c_();
        Container window = player.field_71070_bA;
        // When the player's own container is current, no other window is open.
        if (window == player.ownContainer) {
            out.println("[" + name + "] no window open");
        } else {
            // The title comes from the inventory behind the window's first slot.
            out.println("[" + name + "] window: " + ((Slot) window.field_75151_b.get(0)).field_75224_c.func_145825_b());
            for (int i = 0; i < window.field_75151_b.size(); i++) {
                Slot slot = (Slot) window.field_75151_b.get(i);
                // Player-inventory and empty slots are skipped, because the inventory is listed
                // below; the index printed is the one click takes.
                if (slot.field_75224_c != player.field_71071_by && slot.func_75216_d()) {
                    out.println("  " + i + ": " + describe(slot.func_75211_c()));
                }
            }
        }
        if (player.field_71071_by.func_70445_o() != null) {
            out.println("  cursor: " + describe(player.field_71071_by.func_70445_o()));
        }
        // Listed by inventory index, e.g. 'inventory 0: Book x1'.
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            if (player.field_71071_by.func_70301_a(i) != null) {
                out.println("  inventory " + i + ": " + describe(player.field_71071_by.func_70301_a(i)));
            }
        }
    }

    private static String describe(ItemStack stack) {
        StringBuilder text = new StringBuilder(plain(stack.func_82833_r()) + " x" + stack.field_77994_a);
        if (stack.func_77978_p() != null) {
            // Lore is read from the display tag as string entries (NBT type 8), one indented '|'
            // line each.
            NBTTagList lore = stack.func_77978_p().func_74775_l("display").func_150295_c("Lore", 8);
            for (int i = 0; i < lore.func_74745_c(); i++) {
                text.append("\n      | ").append(plain(lore.func_150307_f(i)));
            }
        }
        return text.toString();
    }

    private void printDrops() {
        for (ItemStack stack : world.droppedItems) {
            out.println("(dropped on the ground: " + plain(stack.func_82833_r()) + " x" + stack.field_77994_a + ")");
        }
        // The list is cleared after printing, so each drop is reported once.
        world.droppedItems.clear();
    }

    private EntityPlayerMP player(String name) {
        for (EntityPlayerMP player : func_71203_ab().field_72404_b) {
            // Names match ignoring case, and the first hit is returned; null if none.
            if (player.func_70005_c_().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Offline-mode identity: the same name always has the same UUID. */
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private static String plain(String text) {
        // Drops each section sign and the character after it: '§6Scroll' becomes 'Scroll'.
        return text.replaceAll("\u00a7.", "");
    }

    /** A player's connection: prints what the server sends the player's game. */
    private class Connection extends NetHandlerPlayServer {
        private final String name;

        Connection(String name) {
            this.name = name;
        }

        @Override
        public void func_147359_a(Packet packet) {
            if (packet instanceof S02PacketChat) {
                out.println("[" + name + "] " + plain(((S02PacketChat) packet).message.func_150260_c()));
            } else if (packet instanceof S2DPacketOpenWindow) {
                out.println("[" + name + "] (window opened: " + ((S2DPacketOpenWindow) packet).title + ")");
            } else if (packet instanceof S2EPacketCloseWindow) {
                out.println("[" + name + "] (window closed)");
            }
        }
    }
}
