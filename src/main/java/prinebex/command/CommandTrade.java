/*
 * Handles the player-to-player trade command by turning subcommands into calls on the TradeManager
 * singleton, which holds all request state. This class keeps no state; it only looks up players
 * and sends them messages. Non-player senders are refused before anything else. A first argument
 * other than accept, deny/decline/reject, cancel or help is read as a player name. If that name
 * matches the sender of the player's pending incoming request, the request is accepted; otherwise
 * a new request goes to the named online player. Manager calls return an error string or null, and
 * any error is relayed through sendError.
 */
package prinebex.command;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import prinebex.trade.TradeManager;
import prinebex.trade.TradeRequest;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public class CommandTrade extends CommandBase {

    @Override
    public String func_71517_b() {
        return "trade";
    }

    @Override
    public int func_82362_a() {
        return 0; // All players can use
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        // Returns true for every sender; the restriction to players is applied when the command
        // runs.
        return true;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/trade <player> | /trade accept | /trade deny | /trade cancel";
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Rejecting non-players here lets every handler below take an EntityPlayerMP without
        // further checks.
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.RED + "Only players can use this command."
            ));
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;

        if (args.length == 0) {
            showHelp(player);
            return;
        }

        // Only the keyword match uses the lowered form. The default branch passes args[0] as
        // typed, and name comparisons ignore case anyway.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "accept":
                handleAccept(player, args);
                break;

            case "deny":
            case "decline":
            case "reject":
                handleDeny(player);
                break;

            case "cancel":
                handleCancel(player);
                break;

            case "help":
                showHelp(player);
                break;

            default:
                // Assume it's a player name - send trade request
                handlePlayerArgument(player, args[0]);
                break;
        }
    }

    private void handlePlayerArgument(EntityPlayerMP sender, String targetName) {
        TradeManager manager = TradeManager.getInstance();

        // Check if they're trying to accept a specific player's request
        TradeRequest incomingRequest = manager.getPendingRequest(sender.func_110124_au());
        // The name comparison ignores case. For example, "/trade bob" from a player with a pending
        // request from Bob accepts that request instead of sending Bob a counter-request.
        if (incomingRequest != null && incomingRequest.getSenderName().equalsIgnoreCase(targetName)) {
            // They're trying to accept this person's request
            String error = manager.acceptRequest(sender, incomingRequest.getSenderUUID());
            if (error != null) {
                sendError(sender, error);
            }
            return;
        }

        // Otherwise, try to send a new trade request
        EntityPlayerMP target = findPlayerByName(targetName);
        // Only online players are searched, so an offline name and a misspelled one get the same
        // message.
        if (target == null) {
            sendError(sender, "Player '" + targetName + "' not found or is offline.");
            return;
        }

        // A null result means the manager took the request; the notifications below are sent only
        // in that case.
        String error = manager.sendRequest(sender, target);
        if (error != null) {
            sendError(sender, error);
            return;
        }

        // Success!
        sender.func_145747_a(new ChatComponentText(
            "§6[Trade] §eTrade request sent to §b" + target.func_70005_c_() + "§e. Waiting for response..."
        ));

        target.func_145747_a(new ChatComponentText(
            "§6[Trade] §b" + sender.func_70005_c_() + "§e wants to trade with you!"
        ));
        // Both accept forms are advertised, matching the two accept paths: handleAccept and the
        // name match in this method.
        target.func_145747_a(new ChatComponentText(
            "§6[Trade] §eType §b/trade accept §eor §b/trade " + sender.func_70005_c_() + " §eto accept."
        ));
        target.func_145747_a(new ChatComponentText(
            "§6[Trade] §eType §b/trade deny §eto decline."
        ));

        // Play notification sound
        target.field_70170_p.func_72956_a(target, "random.click", 0.5f, 1.0f);
    }

    private void handleAccept(EntityPlayerMP player, String[] args) {
        TradeManager manager = TradeManager.getInstance();

        UUID specificSender = null;
        // A named sender who is not online leaves specificSender null, the same as giving no name.
        // What null selects is decided by TradeManager.acceptRequest.
        if (args.length > 1) {
            EntityPlayerMP sender = findPlayerByName(args[1]);
            if (sender != null) {
                specificSender = sender.func_110124_au();
            }
        }

        String error = manager.acceptRequest(player, specificSender);
        if (error != null) {
            sendError(player, error);
        }
    }

    private void handleDeny(EntityPlayerMP player) {
        TradeManager manager = TradeManager.getInstance();
        // The request is fetched before declining so its sender name is still available for the
        // confirmation message.
        TradeRequest request = manager.getPendingRequest(player.func_110124_au());

        if (request == null) {
            sendError(player, "You have no pending trade requests.");
            return;
        }

        manager.declineRequest(player.func_110124_au());

        player.func_145747_a(new ChatComponentText(
            "§6[Trade] §eTrade request from §b" + request.getSenderName() + "§e declined."
        ));
    }

    private void handleCancel(EntityPlayerMP player) {
        TradeManager manager = TradeManager.getInstance();

        // Checking first means a player with nothing outgoing gets an error rather than a false
        // "cancelled" confirmation.
        if (!manager.hasOutgoingRequest(player.func_110124_au())) {
            sendError(player, "You have no outgoing trade request.");
            return;
        }

        manager.cancelOutgoingRequest(player.func_110124_au());

        player.func_145747_a(new ChatComponentText(
            "§6[Trade] §eTrade request cancelled."
        ));
    }

    private void showHelp(EntityPlayerMP player) {
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.GOLD + "=== Trade Commands ==="));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/trade <player>" + EnumChatFormatting.GRAY + " - Send a trade request"
        ));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/trade accept [player]" + EnumChatFormatting.GRAY + " - Accept a trade request"
        ));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/trade deny" + EnumChatFormatting.GRAY + " - Decline a trade request"
        ));
        player.func_145747_a(new ChatComponentText(
            EnumChatFormatting.GREEN + "/trade cancel" + EnumChatFormatting.GRAY + " - Cancel your outgoing request"
        ));
    }

    private EntityPlayerMP findPlayerByName(String name) {
        // A linear, case-insensitive scan that returns the first match, or null when no name
        // matches. Both new requests and accept [player] rely on it.
        for (EntityPlayerMP player : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            if (player.func_70005_c_().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    private void sendError(EntityPlayerMP player, String message) {
        // Every error carries the same gold [Trade] tag followed by red text, using section-sign
        // colour codes.
        player.func_145747_a(new ChatComponentText("§6[Trade] §c" + message));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        // Candidates are the four keywords plus every name from the server lookup, passed with the
        // typed args to func_71530_a. The deny aliases are never suggested, and positions after
        // the first return null.
        if (args.length == 1) {
            // Suggest accept, deny, cancel, and online players
            List<String> options = new ArrayList<>();
            options.add("accept");
            options.add("deny");
            options.add("cancel");
            options.add("help");
            for (String name : MinecraftServer.func_71276_C().func_71203_ab().func_72369_d()) {
                options.add(name);
            }
            return func_71530_a(args, options.toArray(new String[0]));
        }
        return null;
    }
}
