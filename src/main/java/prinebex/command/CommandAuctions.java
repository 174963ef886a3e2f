/*
 * Handles the auction chat command by dispatching on its first argument, matched
 * case-insensitively and with several aliases. Most subcommands open the shared AuctionGUIManager
 * in a chosen mode for the calling player; others print balance, status or help text, or reload
 * the config. The AuctionData given to the constructor is held for the command's lifetime and
 * passed to every GUI opening and to the status report. Subcommands that need a player go through
 * requirePlayer, and admin and reload also check isOp. Non-player senders pass the reload check
 * and see the admin help lines, and unknown words fall through to help.
 */
package prinebex.command;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import prinebex.PrineBex;
import prinebex.config.AuctionsConfig;
import prinebex.data.Auction;
import prinebex.data.AuctionData;
import prinebex.gui.AuctionGUIManager;
import prinebex.gui.AuctionInventory;
import prinebex.util.RyoHelper;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public class CommandAuctions extends CommandBase {

    /**
     * Auction store fixed at construction; showStatus reads it and every openGui call receives it.
     */
    private final AuctionData auctionData;

    public CommandAuctions(AuctionData auctionData) {
        this.auctionData = auctionData;
    }

    @Override
    public String func_71517_b() {
        return "auctions";
    }

    @Override
    public List func_71514_a() {
        // Arrays.asList gives a fixed-size list, so callers cannot add to it.
        return Arrays.asList("auction");
    }

    @Override
    public int func_82362_a() {
        return 0; // All players can use
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Returns true for every sender, so access control lives inside the subcommands: admin and
        // reload run their own isOp checks.
        return true;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/auctions [browse|mybids|myauctions|stash|admin|reload|help]";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // With no arguments, a player gets the GUI through the two-argument openGui, leaving the
        // mode to the manager. A non-player sender gets the help text instead.
        if (args.length == 0) {
            // Open main auction GUI
            if (sender instanceof EntityPlayerMP) {
                EntityPlayerMP player = (EntityPlayerMP) sender;
                AuctionGUIManager.getInstance().openGui(player, auctionData);
            } else {
                showHelp(sender);
            }
            return;
        }

        // Lower-casing makes subcommands case-insensitive, so "BROWSE" and "Browse" both reach the
        // browse case. toLowerCase without a locale uses the default locale.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "browse":
                if (requirePlayer(sender)) {
                    // The cast holds because requirePlayer returns true only for an
                    // EntityPlayerMP.
                    AuctionGUIManager.getInstance().openGui((EntityPlayerMP) sender, auctionData, AuctionInventory.MODE_BROWSE_AUCTIONS);
                }
                break;

            // Stacked case labels act as aliases. Each group ends in break so one mode never falls
            // into the next.
            case "mybids":
            case "bids":
                if (requirePlayer(sender)) {
                    AuctionGUIManager.getInstance().openGui((EntityPlayerMP) sender, auctionData, AuctionInventory.MODE_MY_BIDS);
                }
                break;

            case "myauctions":
            case "my":
                if (requirePlayer(sender)) {
                    AuctionGUIManager.getInstance().openGui((EntityPlayerMP) sender, auctionData, AuctionInventory.MODE_MY_AUCTIONS);
                }
                break;

            case "stash":
            case "collect":
            case "box":
                if (requirePlayer(sender)) {
                    AuctionGUIManager.getInstance().openGui((EntityPlayerMP) sender, auctionData, AuctionInventory.MODE_STASH);
                }
                break;

            case "admin":
                if (requirePlayer(sender)) {
                    EntityPlayerMP player = (EntityPlayerMP) sender;
                    // The player check runs before the operator check, so a console sender gets
                    // the player-only message rather than "No permission."
                    if (!isOp(player)) {
                        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "No permission."));
                        return;
                    }
                    AuctionGUIManager.getInstance().openGui(player, auctionData, AuctionInventory.MODE_ADMIN_PANEL);
                }
                break;

            case "reload":
                handleReload(sender);
                break;

            case "balance":
            case "bal":
                if (requirePlayer(sender)) {
                    EntityPlayerMP player = (EntityPlayerMP) sender;
                    // The balance is read once and shown twice: first in RyoHelper's short format,
                    // then in its detailed format.
                    long balance = RyoHelper.getPlayerBalance(player);
                    sender.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.GOLD + "[Auction] " +
                        EnumChatFormatting.YELLOW + "Your balance: " +
                        EnumChatFormatting.GOLD + RyoHelper.formatRyo(balance)
                    ));
                    sender.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.GRAY + RyoHelper.formatRyoDetailed(balance)
                    ));
                }
                break;

            case "status":
                showStatus(sender);
                break;

            // Help shares the default branch, so an unrecognised word such as "foo" prints help
            // rather than an error.
            case "help":
            default:
                showHelp(sender);
                break;
        }
    }

    private void handleReload(ICommandSender sender) {
        // Only player senders are tested for operator status; console and other non-player senders
        // may always reload.
        if (sender instanceof EntityPlayerMP && !isOp((EntityPlayerMP) sender)) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "No permission."));
            return;
        }

        // Auctions.cfg is re-read from the mod's config directory. The success message follows
        // unconditionally once AuctionsConfig.reload returns.
        File configFile = new File(PrineBex.instance.getConfigDir(), "Auctions.cfg");
        AuctionsConfig.reload(configFile);

        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "[Auction] Configuration reloaded!"
        ));
    }

    private void showStatus(ICommandSender sender) {
        // Only the size of this list is reported; its auctions are not listed.
        List<Auction> activeAuctions = auctionData.getActiveAuctions();

        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== Auction House Status ==="));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GRAY + "Active Auctions: " + EnumChatFormatting.WHITE + activeAuctions.size()
        ));
        // The remaining time is fetched only while the event is active, and Auction.formatDuration
        // formats it.
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GRAY + "Admin Event: " +
            (auctionData.isAdminEventActive()
                ? EnumChatFormatting.GREEN + "Active (" + Auction.formatDuration(auctionData.getAdminEventTimeRemaining()) + " left)"
                : EnumChatFormatting.RED + "Inactive")
        ));
        // Reads the static config flag directly, so it shows the value from the last load or
        // reload.
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GRAY + "Admin-Only Mode: " +
            (AuctionsConfig.adminOnlyMode
                ? EnumChatFormatting.GREEN + "Enabled"
                : EnumChatFormatting.RED + "Disabled")
        ));

        // Balance is added only for players, since a non-player sender has no Ryo account to read.
        if (sender instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) sender;
            long balance = RyoHelper.getPlayerBalance(player);
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GRAY + "Your Balance: " + EnumChatFormatting.GOLD + RyoHelper.formatRyo(balance)
            ));
        }
    }

    private void showHelp(ICommandSender sender) {
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== Auction Commands ==="));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/auctions" + EnumChatFormatting.GRAY + " - Open the auction house GUI"
        ));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/auctions browse" + EnumChatFormatting.GRAY + " - Browse active auctions"
        ));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/auctions mybids" + EnumChatFormatting.GRAY + " - View your bids"
        ));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/auctions myauctions" + EnumChatFormatting.GRAY + " - View your auctions"
        ));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/auctions stash" + EnumChatFormatting.GRAY + " - Open your Collection Box"
        ));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/auctions balance" + EnumChatFormatting.GRAY + " - Check your Ryo balance"
        ));
        sender.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/auctions status" + EnumChatFormatting.GRAY + " - View auction house status"
        ));

        // Non-player senders count as admins here, matching handleReload. The admin subcommand
        // itself still refuses them through requirePlayer.
        boolean isAdmin = !(sender instanceof EntityPlayerMP) || isOp((EntityPlayerMP) sender);
        if (isAdmin) {
            sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "--- Admin Commands ---"));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "/auctions admin" + EnumChatFormatting.GRAY + " - Open admin panel"
            ));
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "/auctions reload" + EnumChatFormatting.GRAY + " - Reload configuration"
            ));
        }
    }

    /**
     * Sends the refusal itself, so callers only skip their action when this returns false.
     */
    private boolean requirePlayer(ICommandSender sender) {
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "This command can only be used by players."
            ));
            return false;
        }
        return true;
    }

    private boolean isOp(EntityPlayerMP player) {
        // Used by admin, reload and help; it is the single permission test in this command.
        return MinecraftServer.func_71276_C().func_71203_ab().func_152596_g(player.func_146103_bH());
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Suggestions cover only the first argument. The typed args and the candidate words go to
        // func_71530_a, and every other position returns null. Admin and reload are offered to all
        // senders, while aliases such as bids or collect are never offered.
        if (args.length == 1) {
            return func_71530_a(args, "browse", "mybids", "myauctions", "stash", "balance", "status", "help", "admin", "reload");
        }
        return null;
    }
}
