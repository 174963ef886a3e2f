package prinebex.data;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Represents a single bid on an auction.
 * <p>
 * Each bid records who bid, how much, and when.
 */
public class Bid {

    private final String auctionId;
    private final UUID bidderUUID;
    private final String bidderName;
    private final long amount;        // Amount in Bronze Ryo
    private final long timestamp;     // Epoch millis

    public Bid(String auctionId, UUID bidderUUID, String bidderName, long amount, long timestamp) {
        this.auctionId = auctionId;
        this.bidderUUID = bidderUUID;
        this.bidderName = bidderName;
        this.amount = amount;
        this.timestamp = timestamp;
    }

    public String getAuctionId() { return auctionId; }
    public UUID getBidderUUID() { return bidderUUID; }
    public String getBidderName() { return bidderName; }
    public long getAmount() { return amount; }
    public long getTimestamp() { return timestamp; }

    /**
     * Serializes this bid to a JSON object.
     */
    public JsonObject toJson() {
        JsonObject obj = new JsonObject();
        obj.addProperty("auctionId", auctionId);
        obj.addProperty("bidderUUID", bidderUUID.toString());
        obj.addProperty("bidderName", bidderName);
        obj.addProperty("amount", amount);
        obj.addProperty("timestamp", timestamp);
        return obj;
    }

    /**
     * Deserializes a bid from a JSON object.
     */
    public static Bid fromJson(JsonObject obj) {
        return new Bid(
            obj.get("auctionId").getAsString(),
            UUID.fromString(obj.get("bidderUUID").getAsString()),
            obj.get("bidderName").getAsString(),
            obj.get("amount").getAsLong(),
            obj.get("timestamp").getAsLong()
        );
    }
}
