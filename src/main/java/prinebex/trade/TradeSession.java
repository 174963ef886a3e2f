package prinebex.trade;

import java.util.UUID;

import net.minecraft.item.ItemStack;

/**
 * Represents an active trade session between two players.
 * Thread-safe: all item modifications are synchronized on tradeLock.
 */
public class TradeSession {

    public static final int ITEMS_PER_PLAYER = 12;

    private final String sessionId;
    private final UUID player1UUID;
    private final UUID player2UUID;
    private final String player1Name;
    private final String player2Name;
    private final long createdAt;

    private volatile TradeState state;

    // 12 slots per player. null = empty slot.
    private final ItemStack[] player1Items;
    private final ItemStack[] player2Items;

    // Two-phase confirmation flags
    private volatile boolean player1Accepted;
    private volatile boolean player2Accepted;
    private volatile boolean player1Confirmed;
    private volatile boolean player2Confirmed;

    // Lock for thread-safe item operations
    private final Object tradeLock;

    public TradeSession(String sessionId, UUID player1UUID, String player1Name,
                        UUID player2UUID, String player2Name) {
        this.sessionId = sessionId;
        this.player1UUID = player1UUID;
        this.player1Name = player1Name;
        this.player2UUID = player2UUID;
        this.player2Name = player2Name;
        this.createdAt = System.currentTimeMillis();
        this.state = TradeState.PLACING;
        this.player1Items = new ItemStack[ITEMS_PER_PLAYER];
        this.player2Items = new ItemStack[ITEMS_PER_PLAYER];
        this.player1Accepted = false;
        this.player2Accepted = false;
        this.player1Confirmed = false;
        this.player2Confirmed = false;
        this.tradeLock = new Object();
    }

    /**
     * Places an item in the specified slot for the player.
     * @return previous item in that slot, or null if empty
     */
    public ItemStack setItem(UUID playerUUID, int slotIndex, ItemStack stack) {
        synchronized (tradeLock) {
            ItemStack[] items = getItemArray(playerUUID);
            if (items == null || slotIndex < 0 || slotIndex >= ITEMS_PER_PLAYER) {
                return null;
            }

            ItemStack previous = items[slotIndex];
            items[slotIndex] = stack;

            return previous;
        }
    }

    /**
     * Gets the item in the specified slot.
     */
    public ItemStack getItem(UUID playerUUID, int slotIndex) {
        synchronized (tradeLock) {
            ItemStack[] items = getItemArray(playerUUID);
            if (items == null || slotIndex < 0 || slotIndex >= ITEMS_PER_PLAYER) {
                return null;
            }
            return items[slotIndex];
        }
    }

    /**
     * Gets a copy of all items for a player.
     */
    public ItemStack[] getItems(UUID playerUUID) {
        synchronized (tradeLock) {
            ItemStack[] items = getItemArray(playerUUID);
            if (items == null) return new ItemStack[ITEMS_PER_PLAYER];
            ItemStack[] copy = new ItemStack[ITEMS_PER_PLAYER];
            System.arraycopy(items, 0, copy, 0, ITEMS_PER_PLAYER);
            return copy;
        }
    }

    /**
     * Clears all items from both sides.
     */
    public void clearAllItems() {
        synchronized (tradeLock) {
            for (int i = 0; i < ITEMS_PER_PLAYER; i++) {
                player1Items[i] = null;
                player2Items[i] = null;
            }
        }
    }

    private ItemStack[] getItemArray(UUID playerUUID) {
        if (player1UUID.equals(playerUUID)) return player1Items;
        if (player2UUID.equals(playerUUID)) return player2Items;
        return null;
    }

    /**
     * Resets acceptance/confirmation state when items are modified.
     */
    public void onItemModified(UUID modifierUUID) {
        synchronized (tradeLock) {
            // If in CONFIRMING or ONE_CONFIRMED, reset back to PLACING
            if (state == TradeState.CONFIRMING || state == TradeState.ONE_CONFIRMED) {
                state = TradeState.PLACING;
                player1Accepted = false;
                player2Accepted = false;
                player1Confirmed = false;
                player2Confirmed = false;
            } else if (state == TradeState.ONE_ACCEPTED) {
                // Clear the modifier's acceptance; revert to PLACING if nobody has accepted
                if (player1UUID.equals(modifierUUID)) {
                    player1Accepted = false;
                } else {
                    player2Accepted = false;
                }
                if (!player1Accepted && !player2Accepted) {
                    state = TradeState.PLACING;
                }
            }
        }
    }

    /**
     * Toggles acceptance for a player. Returns the player's new accepted state.
     * Transitions: PLACING -> ONE_ACCEPTED -> CONFIRMING (both accepted)
     */
    public boolean toggleAccept(UUID playerUUID) {
        synchronized (tradeLock) {
            if (state != TradeState.PLACING && state != TradeState.ONE_ACCEPTED) {
                return false; // Can only toggle in PLACING or ONE_ACCEPTED
            }

            boolean isP1 = player1UUID.equals(playerUUID);

            if (isP1) {
                player1Accepted = !player1Accepted;
            } else {
                player2Accepted = !player2Accepted;
            }

            // Update state
            if (player1Accepted && player2Accepted) {
                state = TradeState.CONFIRMING;
            } else if (!player1Accepted && !player2Accepted) {
                state = TradeState.PLACING;
            } else {
                state = TradeState.ONE_ACCEPTED;
            }

            return isP1 ? player1Accepted : player2Accepted;
        }
    }

    /**
     * Confirms a player's final acceptance. Both must confirm to complete.
     * @return true if the confirmation was recorded
     */
    public boolean confirm(UUID playerUUID) {
        synchronized (tradeLock) {
            if (state != TradeState.CONFIRMING && state != TradeState.ONE_CONFIRMED) {
                return false;
            }

            if (player1UUID.equals(playerUUID)) {
                player1Confirmed = true;
            } else {
                player2Confirmed = true;
            }

            if (player1Confirmed && player2Confirmed) {
                state = TradeState.COMPLETED;
            } else {
                state = TradeState.ONE_CONFIRMED;
            }
            return true;
        }
    }

    /**
     * Returns true if the trade has been completed.
     */
    public boolean isCompleted() {
        return state == TradeState.COMPLETED;
    }

    /**
     * Marks the trade as cancelled.
     */
    public void cancel() {
        synchronized (tradeLock) {
            state = TradeState.CANCELLED;
        }
    }

    /**
     * Gets copies of all non-null items for a player (for item distribution).
     */
    public ItemStack[] getPlayerItems(UUID playerUUID) {
        synchronized (tradeLock) {
            ItemStack[] source = getItemArray(playerUUID);
            if (source == null) return new ItemStack[0];

            int count = 0;
            for (ItemStack item : source) {
                if (item != null) count++;
            }

            ItemStack[] result = new ItemStack[count];
            int idx = 0;
            for (ItemStack item : source) {
                if (item != null) {
                    result[idx++] = item.func_77946_l(); // Copy
                }
            }
            return result;
        }
    }

    // Getters
    public String getSessionId() { return sessionId; }
    public UUID getPlayer1UUID() { return player1UUID; }
    public UUID getPlayer2UUID() { return player2UUID; }
    public String getPlayer1Name() { return player1Name; }
    public String getPlayer2Name() { return player2Name; }
    public long getCreatedAt() { return createdAt; }
    public TradeState getState() { return state; }
    public Object getTradeLock() { return tradeLock; }

    public boolean isPlayer1(UUID playerUUID) { return player1UUID.equals(playerUUID); }

    public UUID getOtherPlayer(UUID playerUUID) {
        return player1UUID.equals(playerUUID) ? player2UUID : player1UUID;
    }

    public String getOtherPlayerName(UUID playerUUID) {
        return player1UUID.equals(playerUUID) ? player2Name : player1Name;
    }

    public boolean hasAccepted(UUID playerUUID) {
        return player1UUID.equals(playerUUID) ? player1Accepted : player2Accepted;
    }

    public boolean hasConfirmed(UUID playerUUID) {
        return player1UUID.equals(playerUUID) ? player1Confirmed : player2Confirmed;
    }
}
