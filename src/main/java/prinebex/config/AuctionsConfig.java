/*
 * Holds the auction house and trading settings as public static fields that the rest of the mod
 * reads directly. The fields start with hard-coded defaults, so they are usable before any file is
 * read. init and reload create a Forge Configuration and call loadConfig, which reads each key by
 * category with a default and an allowed range and overwrites the matching field. The file is
 * saved whenever loading leaves the Configuration marked as changed. setAdminOnlyMode is the only
 * setting changed at runtime; it updates both the field and the file.
 */
package prinebex.config;

import java.io.File;

import prinebex.PrineBex;

import net.minecraftforge.common.config.Configuration;

/**
 * Configuration for the Destination Auction House system.
 */
public class AuctionsConfig {

    /**
     * Stays null until init or reload runs, and setAdminOnlyMode checks for that before writing
     * through it; init creates it only once, while reload always replaces it.
     */
    private static Configuration config;

    // === General ===
    public static boolean adminOnlyMode = false;
    public static int maxActiveAuctionsPerPlayer = 5;
    public static int maxActiveBidsPerPlayer = 10;
    /**
     * Held as a double but loaded through getFloat, so the configured value is a float widened to
     * double and limited to 0 to 50.
     */
    public static double auctionTaxPercent = 5.0;
    public static boolean taxOnSale = true;
    /**
     * The loader allows 10 to 43200 minutes, so at most 30 days of retention; the default 1440 is
     * one day.
     */
    public static int expiredAuctionRetentionMinutes = 1440;

    // === Auction Creation ===
    public static int defaultDurationMinutes = 1440;
    public static int minDurationMinutes = 30;
    /**
     * The default 10080 minutes is 7 days. The loader caps this key at 43200 minutes, or 30 days,
     * like the other duration keys.
     */
    public static int maxDurationMinutes = 10080;
    public static int minStartingBid = 1;
    public static int maxStartingBid = 1000000;

    // === Bidding ===
    public static int minBidIncrement = 1;
    public static int maxBidIncrement = 100000;
    public static int perPlayerBidCooldownSeconds = 5;
    public static int perAuctionBidCooldownSeconds = 3;
    public static boolean allowBidOnOwnAuction = false;

    // === Anti-Snipe ===
    /** When a bid is placed, if less than this many seconds remain, the auction end time is reset to this many seconds from now. 0 to disable. */
    public static int bidExtensionSeconds = 30;

    /** Maximum total extension time (in minutes) per auction. -1 = unlimited. Default 60 (1 hour). */
    public static int maxExtensionMinutes = 60;

    // === Admin Events ===
    public static int adminEventDefaultDurationMinutes = 60;
    public static boolean adminEventBroadcastOnStart = true;
    public static boolean adminEventBroadcastOnEnd = true;
    public static String adminEventStartMessage = "&6[Auction] &eAn &badmin auction event &ehas started! &eUse &b/auctions &eto bid!";
    public static String adminEventEndMessage = "&6[Auction] &eThe &badmin auction event &ehas ended!";

    // === Notifications ===
    public static boolean notifyOnOutbid = true;
    public static boolean notifyOnAuctionWon = true;
    public static boolean notifyOnAuctionSold = true;
    public static boolean notifyOnAuctionExpired = true;
    public static boolean notifyOnNewBid = true;

    // === GUI ===
    public static int guiAutoRefreshSeconds = 5;
    public static int auctionsPerPage = 28;

    // === Trading ===
    public static boolean tradingEnabled = true;

    /** Maximum distance (in blocks) between two players to allow trading. -1 to disable. */
    public static int tradeMaxDistance = 10;

    /** Seconds until a trade request expires. */
    public static int tradeRequestExpirySeconds = 30;

    /** Cooldown in seconds before a player can initiate another trade. */
    public static int tradeCooldownSeconds = 5;

    /** List of item registry names that cannot be traded (e.g. "minecraft:diamond_sword"). */
    public static String[] tradeBlacklistedItems = new String[0];

    /** Whether to log completed trades. */
    public static boolean tradeLogEnabled = true;

    /** Whether both players must be in the same dimension to trade. */
    public static boolean tradeSameDimensionRequired = true;

    /**
     * Only the first call does anything, so a later call with a different file is ignored. Call
     * reload to read the file again.
     */
    public static void init(File configFile) {
        if (config == null) {
            config = new Configuration(configFile);
            loadConfig();
        }
    }

    /**
     * Each getInt, getFloat or getBoolean call takes a key, a category, a default, usually a min
     * and max, and a comment. Forge writes a key that is missing into the file with its default
     * and clamps a numeric value that is out of range. Each range is checked for its own key only.
     */
    private static void loadConfig() {
        try {
            config.load();

            // === General ===
            config.setCategoryComment("general", "General auction house settings.");
            adminOnlyMode = config.getBoolean("adminOnlyMode", "general", false,
                "When true, only admins (OPs) can create auctions.\nPlayers can still bid on active auctions.");
            maxActiveAuctionsPerPlayer = config.getInt("maxActiveAuctionsPerPlayer", "general", 5, 1, 100,
                "Maximum number of active auctions a player can have at once.");
            maxActiveBidsPerPlayer = config.getInt("maxActiveBidsPerPlayer", "general", 10, 1, 100,
                "Maximum number of active bids a player can have at once.");
            // Values come back as float, for example 5.0f, and are widened into the double field.
            auctionTaxPercent = config.getFloat("auctionTaxPercent", "general", 5.0f, 0.0f, 50.0f,
                "Tax percentage taken from the final sale price.\nSet to 0 to disable tax.");
            taxOnSale = config.getBoolean("taxOnSale", "general", true,
                "If true, tax is deducted from the seller's proceeds.\nIf false, no tax is applied.");
            expiredAuctionRetentionMinutes = config.getInt("expiredAuctionRetentionMinutes", "general", 1440, 10, 43200,
                "How long expired/completed auctions are kept for display before cleanup.\nDefault: 1440 (24 hours).");

            // === Auction Creation ===
            config.setCategoryComment("auction", "Default auction creation settings.");
            defaultDurationMinutes = config.getInt("defaultDurationMinutes", "auction", 1440, 1, 43200,
                "Default auction duration in minutes. Default: 1440 (24 hours).");
            minDurationMinutes = config.getInt("minDurationMinutes", "auction", 30, 1, 43200,
                "Minimum auction duration in minutes.");
            maxDurationMinutes = config.getInt("maxDurationMinutes", "auction", 10080, 1, 43200,
                "Maximum auction duration in minutes. Default: 10080 (7 days).");
            minStartingBid = config.getInt("minStartingBid", "auction", 1, 1, 1000000,
                "Minimum starting bid in Bronze Ryo.");
            maxStartingBid = config.getInt("maxStartingBid", "auction", 1000000, 1, 10000000,
                "Maximum starting bid in Bronze Ryo.");

            // === Bidding ===
            config.setCategoryComment("bidding", "Bidding behavior settings.");
            minBidIncrement = config.getInt("minBidIncrement", "bidding", 1, 1, 100000,
                "Minimum amount a new bid must exceed the current highest bid by.\nIn Bronze Ryo.");
            maxBidIncrement = config.getInt("maxBidIncrement", "bidding", 100000, 1, 10000000,
                "Maximum amount a new bid can exceed the current highest bid by.\nSet very high to effectively disable. In Bronze Ryo.");
            perPlayerBidCooldownSeconds = config.getInt("perPlayerBidCooldownSeconds", "bidding", 5, 0, 300,
                "Cooldown in seconds before the same player can bid again on any auction.\nSet to 0 to disable.");
            perAuctionBidCooldownSeconds = config.getInt("perAuctionBidCooldownSeconds", "bidding", 3, 0, 300,
                "Cooldown in seconds before a new bid can be placed on the same auction.\nSet to 0 to disable.");
            allowBidOnOwnAuction = config.getBoolean("allowBidOnOwnAuction", "bidding", false,
                "Allow players to bid on their own auctions.");

            // The 0 to 600 range keeps 0 as the off value. With the default 30, a bid arriving
            // with 12 seconds left moves the end to 30 seconds from the bid.
            bidExtensionSeconds = config.getInt("bidExtensionSeconds", "bidding", 30, 0, 600,
                "Minimum remaining time (in seconds) an auction must have after a bid.\n" +
                "If less time remains, it gets reset to this value.\n" +
                "Prevents last-second sniping. Set to 0 to disable.");

            // The lower bound is -1 rather than 0 so that the unlimited value survives clamping. A
            // value of 0 is also accepted, and the range allows caps of up to 30 days.
            maxExtensionMinutes = config.getInt("maxExtensionMinutes", "bidding", 60, -1, 43200,
                "Maximum total time (in minutes) that can be added to an auction via bid extensions.\n" +
                "Once this cap is reached, no more extensions occur.\n" +
                "Set to -1 to disable the cap. Default: 60 (1 hour).");

            // === Admin Events ===
            config.setCategoryComment("adminevent", "Admin-only auction event settings.\n" +
                "Admins can start special auction events where they list items\n" +
                "for players to bid on for a limited time.");
            // The key name defaultDurationMinutes repeats the auction one but sits in the
            // adminevent category, so the two are stored separately. This one is limited to 1 to
            // 1440 minutes, with a default of 60.
            adminEventDefaultDurationMinutes = config.getInt("defaultDurationMinutes", "adminevent", 60, 1, 1440,
                "Default duration for admin event auctions in minutes.");
            adminEventBroadcastOnStart = config.getBoolean("broadcastOnStart", "adminevent", true,
                "Broadcast a message to all players when an admin event starts.");
            adminEventBroadcastOnEnd = config.getBoolean("broadcastOnEnd", "adminevent", true,
                "Broadcast a message to all players when an admin event ends.");
            // Strings are returned as written, with & color codes left unconverted; turning them
            // into formatting is left to whatever broadcasts them.
            adminEventStartMessage = config.getString("startMessage", "adminevent",
                "&6[Auction] &eAn &badmin auction event &ehas started! &eUse &b/auctions &eto bid!",
                "Message broadcast when an admin event starts.\nUse & for color codes.");
            adminEventEndMessage = config.getString("endMessage", "adminevent",
                "&6[Auction] &eThe &badmin auction event &ehas ended!",
                "Message broadcast when an admin event ends.\nUse & for color codes.");

            // === Notifications ===
            config.setCategoryComment("notifications", "Player notification settings.");
            notifyOnOutbid = config.getBoolean("notifyOnOutbid", "notifications", true,
                "Notify a player when they are outbid on an auction.");
            notifyOnAuctionWon = config.getBoolean("notifyOnAuctionWon", "notifications", true,
                "Notify a player when they win an auction.");
            notifyOnAuctionSold = config.getBoolean("notifyOnAuctionSold", "notifications", true,
                "Notify the seller when their auction sells.");
            notifyOnAuctionExpired = config.getBoolean("notifyOnAuctionExpired", "notifications", true,
                "Notify the seller when their auction expires with no bids.");
            notifyOnNewBid = config.getBoolean("notifyOnNewBid", "notifications", true,
                "Notify the seller when a new bid is placed on their auction.");

            // === GUI ===
            config.setCategoryComment("gui", "GUI appearance and behavior settings.");
            // Both 0 to disable and at most 60 seconds between refreshes are allowed.
            guiAutoRefreshSeconds = config.getInt("autoRefreshSeconds", "gui", 5, 0, 60,
                "Auto-refresh open GUI every X seconds. Set to 0 to disable.");
            // Limited to 7 to 45 entries per page; the default of 28 is four rows of seven.
            auctionsPerPage = config.getInt("auctionsPerPage", "gui", 28, 7, 45,
                "Number of auctions displayed per page in the browse view.");

            // === Trading ===
            config.setCategoryComment("trading", "Player-to-player trading settings.");
            tradingEnabled = config.getBoolean("enabled", "trading", true,
                "Enable or disable the trading system entirely.");

            // As with maxExtensionMinutes, the minimum is -1 so that the disable value is not
            // clamped away. Values above 1000 blocks are clamped down.
            tradeMaxDistance = config.getInt("maxDistance", "trading", 10, -1, 1000,
                "Maximum distance (in blocks) between players to initiate a trade.\n" +
                "Set to -1 to disable distance checking.");
            // Unlike the cooldown keys, this minimum is 10 rather than 0, so requests cannot be
            // set to expire instantly or to never expire through 0.
            tradeRequestExpirySeconds = config.getInt("requestExpirySeconds", "trading", 30, 10, 300,
                "How long a trade request lasts before expiring (in seconds).");
            tradeCooldownSeconds = config.getInt("cooldownSeconds", "trading", 5, 0, 300,
                "Cooldown in seconds before a player can initiate another trade.\nSet to 0 to disable.");
            // An empty array is the default, so nothing is blocked until names are added to the
            // file.
            tradeBlacklistedItems = config.getStringList("blacklistedItems", "trading", new String[0],
                "List of item registry names that cannot be traded.\nExample: minecraft:diamond_sword");
            tradeLogEnabled = config.getBoolean("logEnabled", "trading", true,
                "Log completed trades to a file.");
            tradeSameDimensionRequired = config.getBoolean("sameDimensionRequired", "trading", true,
                "Require both players to be in the same dimension to trade.");

        } catch (Exception e) {
            // Fields read before the failing call keep their new values, while fields after it
            // keep whatever they held before, which is the defaults on the first load.
            PrineBex.LOGGER.error("Error loading config: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // This runs even after an exception. On a first run, every key written with its
            // default marks the Configuration as changed, so the file is created with all settings
            // and their comments.
            if (config.hasChanged()) {
                config.save();
            }
        }
    }

    /**
     * The field changes at once even if init never ran. In that case nothing is persisted, and a
     * later init would load the file value instead.
     */
    public static void setAdminOnlyMode(boolean enabled) {
        adminOnlyMode = enabled;
        if (config != null) {
            // config.get returns the existing property, or creates it with false, so the set and
            // save keep the file matching the field.
            config.get("general", "adminOnlyMode", false).set(enabled);
            config.save();
        }
    }

    /**
     * A fresh Configuration is built each time, so edits made to the file while the game runs are
     * read. This also works when init was never called, and it makes later init calls do nothing.
     */
    public static void reload(File configFile) {
        config = new Configuration(configFile);
        // Runs the same load-and-save path as init, including clamping and saving when new keys
        // are added.
        loadConfig();
        PrineBex.LOGGER.info("Auctions configuration reloaded");
    }
}
