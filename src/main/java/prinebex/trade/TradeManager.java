package prinebex.trade;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import prinebex.PrineBex;
import prinebex.config.AuctionsConfig;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Thread-safe singleton managing all trade state: requests, sessions, player lookups.
 */
public class TradeManager {

    /**
     * The field is volatile so the unlocked null check in getInstance never sees a partly
     * constructed manager from another thread.
     */
    private static volatile TradeManager instance;

    // Pending requests indexed by target UUID (who needs to accept)
    private final Map<UUID, TradeRequest> pendingRequests = new ConcurrentHashMap<>();
    // Reverse index: sender UUID -> target UUID for cancel
    private final Map<UUID, UUID> outgoingRequests = new ConcurrentHashMap<>();

    // Active sessions indexed by session ID
    private final Map<String, TradeSession> activeSessions = new ConcurrentHashMap<>();
    // Reverse index: player UUID -> session ID
    private final Map<UUID, String> playerInTrade = new ConcurrentHashMap<>();

    // Cooldown tracking: player UUID -> timestamp of last started trade
    private final Map<UUID, Long> tradeCooldowns = new ConcurrentHashMap<>();

    private final AtomicLong nextSessionId = new AtomicLong(1);

    private TradeManager() {
    }

    public static TradeManager getInstance() {
        if (instance == null) {
            synchronized (TradeManager.class) {
                // This second check under the lock stops two threads that both passed the first
                // check from creating two managers.
                if (instance == null) {
                    instance = new TradeManager();
                }
            }
        }
        return instance;
    }

    // ===== TRADE REQUESTS =====

    /**
     * Sends a trade request from sender to target.
     * @return null on success, or an error message string
     */
    public String sendRequest(EntityPlayerMP sender, EntityPlayerMP target) {
        UUID senderUUID = sender.func_110124_au();
        UUID targetUUID = target.func_110124_au();

        if (!AuctionsConfig.tradingEnabled) {
            return "Trading is currently disabled.";
        }

        if (senderUUID.equals(targetUUID)) {
            return "You cannot trade with yourself.";
        }

        // Check if either player is already in a trade
        if (isInTrade(senderUUID)) {
            return "You are already in a trade.";
        }
        if (isInTrade(targetUUID)) {
            return target.func_70005_c_() + " is already in a trade.";
        }

        // Check if sender already has an outgoing request
        if (outgoingRequests.containsKey(senderUUID)) {
            return "You already have a pending trade request. Use /trade cancel to cancel it.";
        }
        // Each target holds at most one pending request and each sender at most one outgoing one.
        // This keeps the two maps in a one-to-one state.
        if (pendingRequests.containsKey(targetUUID)) {
            return target.func_70005_c_() + " already has a pending trade request.";
        }

        // Cooldown check
        if (AuctionsConfig.tradeCooldownSeconds > 0) {
            Long lastTrade = tradeCooldowns.get(senderUUID);
            if (lastTrade != null) {
                long elapsed = System.currentTimeMillis() - lastTrade;
                // The 1000L keeps the multiplication in long arithmetic so large configured values
                // cannot overflow an int.
                long cooldownMs = AuctionsConfig.tradeCooldownSeconds * 1000L;
                if (elapsed < cooldownMs) {
                    // The leftover time is rounded up so the player is never told 0 seconds. For
                    // example, 30,000 ms cooldown with 12,300 ms elapsed gives 17,700 / 1000 + 1 =
                    // 18 seconds.
                    long remaining = (cooldownMs - elapsed) / 1000 + 1;
                    return "Please wait " + remaining + " seconds before trading again.";
                }
            }
        }

        // Dimension check
        if (AuctionsConfig.tradeSameDimensionRequired &&
                sender.field_71093_bK != target.field_71093_bK) {
            return target.func_70005_c_() + " is in a different dimension.";
        }

        // Distance check
        if (AuctionsConfig.tradeMaxDistance > 0) {
            double distance = sender.func_70032_d(target);
            if (distance > AuctionsConfig.tradeMaxDistance) {
                return target.func_70005_c_() + " is too far away. (Max: " +
                        AuctionsConfig.tradeMaxDistance + " blocks)";
            }
        }

        // Create request
        TradeRequest request = new TradeRequest(
                senderUUID, sender.func_70005_c_(),
                targetUUID, target.func_70005_c_(),
                AuctionsConfig.tradeRequestExpirySeconds * 1000L
        );
        // Both indexes must always change together. Cancel, decline, expiry and disconnect all
        // remove from both.
        pendingRequests.put(targetUUID, request);
        outgoingRequests.put(senderUUID, targetUUID);

        return null; // success
    }

    /**
     * Accepts the pending trade request for the given player.
     * @return null on success, or an error message string
     */
    public String acceptRequest(EntityPlayerMP accepter, UUID optionalSenderUUID) {
        // A null optionalSenderUUID accepts whichever request is pending.
        UUID accepterUUID = accepter.func_110124_au();
        TradeRequest request = pendingRequests.get(accepterUUID);

        if (request == null) {
            return "You have no pending trade requests.";
        }

        // Expired requests are cleaned up lazily here as well as by cleanupExpiredRequests.
        if (request.isExpired()) {
            pendingRequests.remove(accepterUUID);
            outgoingRequests.remove(request.getSenderUUID());
            return "That trade request has expired.";
        }

        // If specific sender specified, check it matches
        if (optionalSenderUUID != null && !request.getSenderUUID().equals(optionalSenderUUID)) {
            return "No pending trade request from that player.";
        }
        if (isInTrade(accepterUUID)) {
            return "You are already in a trade.";
        }
        if (isInTrade(request.getSenderUUID())) {
            return request.getSenderName() + " is already in a trade.";
        }

        // Check sender is still online
        EntityPlayerMP sender = getOnlinePlayer(request.getSenderUUID());
        if (sender == null) {
            pendingRequests.remove(accepterUUID);
            outgoingRequests.remove(request.getSenderUUID());
            return "The requesting player is no longer online.";
        }

        // Check distance
        if (AuctionsConfig.tradeMaxDistance > 0) {
            // Distance and dimension failures leave the request pending, so it can be accepted
            // again before it expires.
            double distance = accepter.func_70032_d(sender);
            if (distance > AuctionsConfig.tradeMaxDistance) {
                return sender.func_70005_c_() + " is too far away.";
            }
        }

        // Check dimension
        if (AuctionsConfig.tradeSameDimensionRequired &&
                accepter.field_71093_bK != sender.field_71093_bK) {
            return sender.func_70005_c_() + " is in a different dimension.";
        }

        // Remove pending request
        pendingRequests.remove(accepterUUID);
        outgoingRequests.remove(request.getSenderUUID());

        // Create trade session
        String sessionId = "TRADE-" + nextSessionId.getAndIncrement();
        TradeSession session = new TradeSession(sessionId,
                request.getSenderUUID(), request.getSenderName(),
                accepterUUID, accepter.func_70005_c_());
        activeSessions.put(sessionId, session);
        // isInTrade relies on both players mapping to the session id. removeSession and
        // handleDisconnect must clear both entries.
        playerInTrade.put(request.getSenderUUID(), sessionId);
        playerInTrade.put(accepterUUID, sessionId);

        // Open trade GUIs
        TradeGUIManager.getInstance().openTradeGuis(sender, accepter, session);

        // Notify both players
        sender.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GOLD + "[Trade] " +
                        EnumChatFormatting.AQUA + accepter.func_70005_c_() +
                        EnumChatFormatting.GREEN + " accepted your trade request!"));
        accepter.func_145747_a(new ChatComponentText(
                EnumChatFormatting.GOLD + "[Trade] " +
                        EnumChatFormatting.GREEN + "Trade opened with " +
                        EnumChatFormatting.AQUA + sender.func_70005_c_() +
                        EnumChatFormatting.GREEN + "!"));

        // Record cooldowns
        tradeCooldowns.put(request.getSenderUUID(), System.currentTimeMillis());
        tradeCooldowns.put(accepterUUID, System.currentTimeMillis());

        return null; // success
    }

    /**
     * Declines a pending trade request.
     */
    public void declineRequest(UUID targetUUID) {
        TradeRequest request = pendingRequests.remove(targetUUID);
        if (request != null) {
            outgoingRequests.remove(request.getSenderUUID());
            EntityPlayerMP sender = getOnlinePlayer(request.getSenderUUID());
            if (sender != null) {
                sender.func_145747_a(new ChatComponentText(
                        EnumChatFormatting.GOLD + "[Trade] " +
                                EnumChatFormatting.RED + request.getTargetName() +
                                " declined your trade request."));
            }
        }
    }

    /**
     * Cancels an outgoing trade request.
     */
    public void cancelOutgoingRequest(UUID senderUUID) {
        // Cancelling is silent. Only the sender's entry decides which target slot is cleared.
        UUID targetUUID = outgoingRequests.remove(senderUUID);
        if (targetUUID != null) {
            pendingRequests.remove(targetUUID);
        }
    }

    /**
     * Gets a pending request for a target player (without removing it).
     */
    public TradeRequest getPendingRequest(UUID targetUUID) {
        return pendingRequests.get(targetUUID);
    }

    /**
     * Checks if a player has an outgoing request.
     */
    public boolean hasOutgoingRequest(UUID senderUUID) {
        return outgoingRequests.containsKey(senderUUID);
    }

    // ===== SESSION MANAGEMENT =====

    /**
     * Checks if a player is currently in any trade.
     */
    public boolean isInTrade(UUID playerUUID) {
        return playerInTrade.containsKey(playerUUID);
    }

    /**
     * Removes a completed or cancelled session.
     */
    public void removeSession(String sessionId) {
        TradeSession session = activeSessions.remove(sessionId);
        if (session != null) {
            playerInTrade.remove(session.getPlayer1UUID());
            playerInTrade.remove(session.getPlayer2UUID());
        }
    }

    // ===== DISCONNECT HANDLING =====

    /**
     * Handles a player disconnecting - cancels pending requests and trades.
     */
    public void handleDisconnect(EntityPlayerMP player) {
        UUID uuid = player.func_110124_au();

        // Cancel pending incoming request (so the sender doesn't wait forever)
        TradeRequest incoming = pendingRequests.remove(uuid);
        if (incoming != null) {
            outgoingRequests.remove(incoming.getSenderUUID());
        }

        // Cancel pending outgoing request
        UUID outTarget = outgoingRequests.remove(uuid);
        if (outTarget != null) {
            TradeRequest req = pendingRequests.get(outTarget);
            // The slot is only cleared if it still holds this player's request, so another
            // sender's request to the same target is never dropped.
            if (req != null && req.getSenderUUID().equals(uuid)) {
                pendingRequests.remove(outTarget);
            }
        }

        // Also remove any pending request where this player is the target
        for (Map.Entry<UUID, TradeRequest> entry : pendingRequests.entrySet()) {
            if (entry.getKey().equals(uuid)) {
                outgoingRequests.remove(entry.getValue().getSenderUUID());
                pendingRequests.remove(uuid);
                break;
            }
        }

        // Cancel active trade session
        String sessionId = playerInTrade.get(uuid);
        if (sessionId != null) {
            TradeSession session = activeSessions.get(sessionId);
            // Completed sessions are left alone here, since their items are no longer held by the
            // session.
            if (session != null && session.getState() != TradeState.COMPLETED) {
                session.cancel();

                // Return items to owners
                returnItemsToOwner(session, session.getPlayer1UUID());
                returnItemsToOwner(session, session.getPlayer2UUID());

                // Notify the other player
                UUID otherUUID = session.getOtherPlayer(uuid);
                EntityPlayerMP other = getOnlinePlayer(otherUUID);
                if (other != null) {
                    other.func_145747_a(new ChatComponentText(
                            EnumChatFormatting.GOLD + "[Trade] " +
                                    EnumChatFormatting.RED + player.func_70005_c_() +
                                    " disconnected. Trade cancelled. Items returned."));
                }

                // Close the other player's GUI
                TradeGUIManager.getInstance().closeOtherGui(session, uuid);

                // This mirrors removeSession: the session and both player entries go together.
                activeSessions.remove(sessionId);
                playerInTrade.remove(session.getPlayer1UUID());
                playerInTrade.remove(session.getPlayer2UUID());
            }
        }
    }

    /**
     * Returns a player's trade items to their inventory, with stash fallback.
     */
    void returnItemsToOwner(TradeSession session, UUID ownerUUID) {
        ItemStack[] items = session.getPlayerItems(ownerUUID);
        EntityPlayerMP owner = getOnlinePlayer(ownerUUID);

        for (ItemStack item : items) {
            if (item != null) {
                if (owner != null) {
                    // Try inventory first
                    ItemStack left = item.func_77946_l();
                    // Whatever the inventory call does not take, whether it reports failure or
                    // leaves something in left, goes to the owner's stash, so no item is lost.
                    if (!owner.field_71071_by.func_70441_a(left) || left.field_77994_a > 0) {
                        // Full inventory -> stash what did not fit
                        PrineBex.instance.getAuctionData().addStashItem(ownerUUID, left);
                    }
                } else {
                    // Offline -> stash
                    PrineBex.instance.getAuctionData().addStashItem(ownerUUID, item);
                }
            }
        }

        // Clear the items from session
        for (int i = 0; i < TradeSession.ITEMS_PER_PLAYER; i++) {
            session.setItem(ownerUUID, i, null);
        }

        if (owner != null) {
            owner.field_71071_by.func_70296_d();
        }
    }

    // ===== CLEANUP =====

    /**
     * Cleans up expired pending requests.
     */
    public void cleanupExpiredRequests() {
        // An explicit iterator is used so expired entries can be removed while walking.
        // ConcurrentHashMap iterators do not throw on concurrent change.
        Iterator<Map.Entry<UUID, TradeRequest>> it = pendingRequests.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, TradeRequest> entry = it.next();
            TradeRequest request = entry.getValue();
            if (request.isExpired()) {
                it.remove();
                outgoingRequests.remove(request.getSenderUUID());

                // Notify the sender
                EntityPlayerMP sender = getOnlinePlayer(request.getSenderUUID());
                if (sender != null) {
                    sender.func_145747_a(new ChatComponentText(
                            EnumChatFormatting.GOLD + "[Trade] " +
                                    EnumChatFormatting.YELLOW + "Your trade request to " +
                                    EnumChatFormatting.AQUA + request.getTargetName() +
                                    EnumChatFormatting.YELLOW + " has expired."));
                }
            }
        }
    }

    /**
     * Shuts down the trade manager. Closes all active trades and clears state.
     */
    public void shutdown() {
        // Close all active trades
        for (TradeSession session : activeSessions.values()) {
            // Cancelled sessions are skipped because their items were already returned when they
            // were cancelled.
            if (session.getState() != TradeState.COMPLETED && session.getState() != TradeState.CANCELLED) {
                session.cancel();
                returnItemsToOwner(session, session.getPlayer1UUID());
                returnItemsToOwner(session, session.getPlayer2UUID());
            }
        }
        // State is cleared only after every session has had its items returned.
        activeSessions.clear();
        playerInTrade.clear();

        // Clear pending requests
        pendingRequests.clear();
        outgoingRequests.clear();

        // Close all trade GUIs
        TradeGUIManager.getInstance().closeAllTradeGuis();
    }

    // ===== HELPERS =====

    private EntityPlayerMP getOnlinePlayer(UUID uuid) {
        // This is a linear scan of online players. Null means offline, and callers use that to
        // stash items or skip messages.
        for (EntityPlayerMP p : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            if (p.func_110124_au().equals(uuid)) {
                return p;
            }
        }
        return null;
    }
}
