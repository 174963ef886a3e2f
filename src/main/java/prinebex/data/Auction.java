package prinebex.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Represents a single auction listing in the Destination Auction House.
 * <p>
 * Each auction contains an item being sold, a list of bids from players,
 * a starting price, time remaining, and the seller's UUID.
 * <p>
 * Admin events are auctions with a special flag indicating they were
 * created by an admin as part of a server event.
 */
public class Auction {

    public enum Status {
        ACTIVE,
        SOLD,
        EXPIRED,
        CANCELLED
    }

    private final String id;
    private final UUID sellerUUID;
    private final String sellerName;
    private final NBTTagCompound itemNBT;
    private final String itemDisplayName;
    private final int itemCount;

    private final long startingBid;          // Starting price in Bronze Ryo
    private final long startTime;            // Epoch millis when listed
    private long duration;                  // Duration in millis (mutable for anti-snipe)
    private final boolean adminEvent;        // True if admin event auction

    private Status status;
    private final List<Bid> bids;

    /** Whether the item has been delivered to the winner. */
    private boolean itemDelivered;
    /** Whether payment has been delivered to the seller. */
    private boolean paymentDelivered;
    /** Total time (in milliseconds) added via bid extensions for this auction. */
    private long totalExtended;

    public Auction(String id, UUID sellerUUID, String sellerName, ItemStack item,
                   long startingBid, long startTime, long duration, boolean adminEvent) {
        this.id = id;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        this.itemNBT = new NBTTagCompound();
        item.func_77955_b(this.itemNBT);
        this.itemDisplayName = item.func_82833_r();
        this.itemCount = item.field_77994_a;
        this.startingBid = startingBid;
        this.startTime = startTime;
        this.duration = duration;
        this.adminEvent = adminEvent;
        this.status = Status.ACTIVE;
        this.bids = new ArrayList<Bid>();
        this.itemDelivered = false;
        this.paymentDelivered = false;
        this.totalExtended = 0;
    }

    /**
     * Private constructor used by fromJson for deserialization.
     */
    private Auction(String id, UUID sellerUUID, String sellerName, NBTTagCompound itemNBT,
                    String itemDisplayName, int itemCount, long startingBid, long startTime,
                    long duration, boolean adminEvent, Status status, List<Bid> bids,
                    boolean itemDelivered, boolean paymentDelivered, long totalExtended) {
        this.id = id;
        this.sellerUUID = sellerUUID;
        this.sellerName = sellerName;
        this.itemNBT = itemNBT;
        this.itemDisplayName = itemDisplayName;
        this.itemCount = itemCount;
        this.startingBid = startingBid;
        this.startTime = startTime;
        this.duration = duration;
        this.adminEvent = adminEvent;
        this.status = status;
        this.bids = bids;
        this.itemDelivered = itemDelivered;
        this.paymentDelivered = paymentDelivered;
        this.totalExtended = totalExtended;
    }

    /**
     * Reconstructs an ItemStack from the stored NBT data.
     */
    public ItemStack getItemStack() {
        return ItemStack.func_77949_a(itemNBT);
    }

    public String getId() { return id; }
    public UUID getSellerUUID() { return sellerUUID; }
    public String getSellerName() { return sellerName; }
    public NBTTagCompound getItemNBT() { return itemNBT; }
    public String getItemDisplayName() { return itemDisplayName; }
    public int getItemCount() { return itemCount; }
    public long getStartingBid() { return startingBid; }
    public long getStartTime() { return startTime; }
    public long getDuration() { return duration; }

    /**
     * Bumps the auction end time so that at least {@code minRemainingMs}
     * milliseconds remain from now — respecting the max total extension cap.
     *
     * @param minRemainingMs minimum time that must remain after a bid
     * @param maxTotalExtensionMs max total extension per auction in millis (-1 = unlimited)
     * @return the number of milliseconds actually added via the extension
     */
    public long ensureMinRemaining(long minRemainingMs, long maxTotalExtensionMs) {
        long remaining = getTimeRemaining();
        if (remaining >= minRemainingMs) return 0; // no extension needed

        long needed = minRemainingMs - remaining;

        // Check caps
        if (maxTotalExtensionMs >= 0) {
            // Cap enabled — how much extension budget is left?
            long extensionBudget = maxTotalExtensionMs - totalExtended;
            if (extensionBudget <= 0) return 0; // cap already reached

            // Trim the extension to what's left in the budget
            if (needed > extensionBudget) {
                needed = extensionBudget;
            }
        }
        // max == -1 means unlimited, so no trimming needed

        if (needed > 0) {
            duration += needed;
            totalExtended += needed;
        }
        return needed;
    }

    public long getTotalExtended() { return totalExtended; }

    public long getEndTime() { return startTime + duration; }

    public long getTimeRemaining() {
        return Math.max(0, getEndTime() - System.currentTimeMillis());
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= getEndTime();
    }

    public boolean isAdminEvent() { return adminEvent; }

    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }

    public boolean isItemDelivered() { return itemDelivered; }
    public void setItemDelivered(boolean delivered) { this.itemDelivered = delivered; }

    public boolean isPaymentDelivered() { return paymentDelivered; }
    public void setPaymentDelivered(boolean delivered) { this.paymentDelivered = delivered; }

    public List<Bid> getBids() { return Collections.unmodifiableList(bids); }

    public void addBid(Bid bid) {
        bids.add(bid);
    }

    /**
     * Returns the highest bid amount, or the starting bid if no bids exist.
     */
    public long getCurrentPrice() {
        Bid highest = getHighestBid();
        return highest != null ? highest.getAmount() : startingBid;
    }

    /**
     * Returns the highest bid object, or null if no bids exist.
     */
    public Bid getHighestBid() {
        if (bids.isEmpty()) return null;
        return bids.get(bids.size() - 1);
    }

    /**
     * Returns the UUID of the current highest bidder, or null.
     */
    public UUID getHighestBidderUUID() {
        Bid highest = getHighestBid();
        return highest != null ? highest.getBidderUUID() : null;
    }

    /**
     * Returns the name of the current highest bidder, or "None".
     */
    public String getHighestBidderName() {
        Bid highest = getHighestBid();
        return highest != null ? highest.getBidderName() : "None";
    }

    public boolean hasBids() {
        return !bids.isEmpty();
    }

    public int getBidCount() {
        return bids.size();
    }

    /**
     * Checks if a player has bid on this auction.
     */
    public boolean hasPlayerBid(UUID playerUUID) {
        for (Bid bid : bids) {
            if (bid.getBidderUUID().equals(playerUUID)) return true;
        }
        return false;
    }

    /**
     * Serializes this auction to a JSON object.
     */
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", id);
        obj.addProperty("sellerUUID", sellerUUID.toString());
        obj.addProperty("sellerName", sellerName);
        obj.addProperty("itemNBT", itemNBT.toString());
        obj.addProperty("itemDisplayName", itemDisplayName);
        obj.addProperty("itemCount", itemCount);
        obj.addProperty("startingBid", startingBid);
        obj.addProperty("startTime", startTime);
        obj.addProperty("duration", duration);
        obj.addProperty("adminEvent", adminEvent);
        obj.addProperty("status", status.name());
        obj.addProperty("itemDelivered", itemDelivered);
        obj.addProperty("paymentDelivered", paymentDelivered);
        obj.addProperty("totalExtended", totalExtended);
        JsonArray bidsArray = new JsonArray();
        for (Bid bid : bids) {
            bidsArray.add(bid.toJson());
        }
        obj.add("bids", bidsArray);
        return obj;
    }

    /**
     * Deserializes an Auction from a JSON object.
     */
    public static Auction fromJson(JsonObject obj) {
        try {
            String id = obj.get("id").getAsString();
            UUID sellerUUID = UUID.fromString(obj.get("sellerUUID").getAsString());
            String sellerName = obj.get("sellerName").getAsString();
            NBTTagCompound itemNBT = (NBTTagCompound) JsonToNBT.func_150315_a(obj.get("itemNBT").getAsString());
            String itemDisplayName = obj.has("itemDisplayName") ? obj.get("itemDisplayName").getAsString() : "Unknown";
            int itemCount = obj.has("itemCount") ? obj.get("itemCount").getAsInt() : 1;
            long startingBid = obj.get("startingBid").getAsLong();
            long startTime = obj.get("startTime").getAsLong();
            long duration = obj.get("duration").getAsLong();
            boolean adminEvent = obj.has("adminEvent") && obj.get("adminEvent").getAsBoolean();
            Status status = Status.valueOf(obj.get("status").getAsString());
            boolean itemDelivered = obj.has("itemDelivered") && obj.get("itemDelivered").getAsBoolean();
            boolean paymentDelivered = obj.has("paymentDelivered") && obj.get("paymentDelivered").getAsBoolean();
            long totalExtended = obj.has("totalExtended") ? obj.get("totalExtended").getAsLong() : 0;

            List<Bid> bids = new ArrayList<Bid>();
            if (obj.has("bids")) {
                JsonArray bidsArray = obj.getAsJsonArray("bids");
                for (JsonElement elem : bidsArray) {
                    bids.add(Bid.fromJson(elem.getAsJsonObject()));
                }
            }

            return new Auction(id, sellerUUID, sellerName, itemNBT, itemDisplayName,
                itemCount, startingBid, startTime, duration, adminEvent, status, bids,
                itemDelivered, paymentDelivered, totalExtended);
        } catch (Exception e) {
            throw new RuntimeException("Failed to deserialize Auction: " + e.getMessage(), e);
        }
    }

    /**
     * Formats a duration in milliseconds as a human-readable string.
     */
    public static String formatDuration(long millis) {
        if (millis <= 0) return "Ended";
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        seconds %= 60;
        minutes %= 60;
        hours %= 24;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d ");
        if (hours > 0) sb.append(hours).append("h ");
        if (minutes > 0) sb.append(minutes).append("m ");
        if (days == 0 && hours == 0 && minutes == 0) sb.append(seconds).append("s");
        return sb.toString().trim();
    }
}
