/*
 * Holds who sent a trade request to whom and when, so callers can check whether it has outlived
 * its expiry window.
 */
package prinebex.trade;

import java.util.UUID;

/**
 * Represents a pending trade request from one player to another.
 */
public class TradeRequest {

    private final UUID senderUUID;
    private final String senderName;
    private final UUID targetUUID;
    private final String targetName;
    /**
     * Creation time in epoch milliseconds, stamped by the constructor rather than passed in.
     */
    private final long timestamp;
    /**
     * A duration in milliseconds, not an absolute deadline.
     */
    private final long expiryMs;

    public TradeRequest(UUID senderUUID, String senderName, UUID targetUUID, String targetName, long expiryMs) {
        this.senderUUID = senderUUID;
        this.senderName = senderName;
        this.targetUUID = targetUUID;
        this.targetName = targetName;
        this.timestamp = System.currentTimeMillis();
        this.expiryMs = expiryMs;
    }

    public boolean isExpired() {
        // The comparison is strict: with expiryMs 30000 and a timestamp of 1000, the request is
        // still valid at 31000 and expired from 31001.
        return System.currentTimeMillis() - timestamp > expiryMs;
    }

    public UUID getSenderUUID() { return senderUUID; }
    public String getSenderName() { return senderName; }
    public UUID getTargetUUID() { return targetUUID; }
    public String getTargetName() { return targetName; }
    public long getTimestamp() { return timestamp; }
}
