package prinebex.trade;

/**
 * Trade session states.
 * State transitions:
 *   PLACING -> ONE_ACCEPTED -> CONFIRMING -> ONE_CONFIRMED -> COMPLETED
 *   Any modification during CONFIRMING/ONE_CONFIRMED resets to PLACING.
 */
public enum TradeState {
    PLACING,        // Both players placing items, none accepted
    ONE_ACCEPTED,   // One player accepted
    CONFIRMING,     // Both accepted, now in confirmation phase
    ONE_CONFIRMED,  // One player confirmed
    COMPLETED,      // Both players confirmed
    CANCELLED       // Trade cancelled
}
