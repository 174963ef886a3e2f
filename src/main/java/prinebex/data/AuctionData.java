/*
 * Keeps the auction house's in-memory state and writes it to one JSON file: auctions, per-player
 * and per-auction bid cooldowns, queued chat notifications, per-player stashes (the Collection Box
 * of items and Ryo), staged Ryo amounts and a timed admin event. Callers place bids through
 * placeBid, which checks limits and cooldowns before adding a Bid and extending the end time. A
 * periodic caller is expected to run checkAndExpireAuctions, which settles ended auctions into
 * stashes, and cleanupOldAuctions, which drops settled ones after a retention window. Every
 * mutator calls scheduleSave, which folds bursts of changes into one delayed write on a single
 * background thread. load and save are synchronized on this object, so they never overlap.
 */
package prinebex.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import prinebex.PrineBex;
import prinebex.config.AuctionsConfig;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

public class AuctionData {
    private final File dataFile;
    private final Gson gson;

    /**
     * One thread runs every save, so two writes to the data file never run at once from this
     * executor.
     */
    private final ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * True while a save is queued and not yet started; scheduleSave uses it so many changes inside
     * the delay share one write.
     */
    private final AtomicBoolean pendingSave = new AtomicBoolean(false);
    private static final long SAVE_DELAY_MS = 2000;

    private final ConcurrentHashMap<String, Auction> auctions = new ConcurrentHashMap<>();
    /**
     * These two maps hold the time in milliseconds of the last accepted bid, keyed by bidder and
     * by auction id. They are never saved, so cooldowns reset when the server restarts.
     */
    private final ConcurrentHashMap<UUID, Long> playerBidCooldowns = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> auctionBidCooldowns = new ConcurrentHashMap<>();
    /**
     * Each list is a CopyOnWriteArrayList, so save can iterate it while a game thread adds a
     * message.
     */
    private final ConcurrentHashMap<UUID, List<String>> pendingNotifications = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, PlayerStash> playerStashes = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, Long> stagedRyoAmounts = new ConcurrentHashMap<>();

    private volatile boolean adminEventActive = false;
    private volatile long adminEventEndTime = 0;
    /**
     * Set once the expiry of a timed event has been reported by consumeAdminEventExpiry, so that
     * report happens only once. It is not written by save.
     */
    private volatile boolean adminEventExpiryBroadcast = false;

    /**
     * Starts at 1 and is replaced by the saved value in load, so ids keep counting up across
     * restarts rather than reusing AUC-1.
     */
    private final AtomicLong nextAuctionId = new AtomicLong(1);

    public AuctionData(File dataFile) {
        this.dataFile = dataFile;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }

    public String generateAuctionId() {
        // getAndIncrement is atomic, so concurrent callers never get the same id. For example, the
        // first call returns AUC-1 and leaves the counter at 2.
        return "AUC-" + nextAuctionId.getAndIncrement();
    }

    public void addAuction(Auction auction) {
        auctions.put(auction.getId(), auction);
        scheduleSave();
    }

    public Auction getAuction(String auctionId) {
        return auctions.get(auctionId);
    }

    public void removeAuction(String auctionId) {
        auctions.remove(auctionId);
        scheduleSave();
    }

    /**
     * Lists auctions still marked ACTIVE whose end time has not passed. isExpired is checked as
     * well, because status only changes when checkAndExpireAuctions runs, so an ended auction can
     * still read ACTIVE until then. The result is a new list, so callers may change it freely.
     */
    public List<Auction> getActiveAuctions() {
        List<Auction> active = new ArrayList<Auction>();
        for (Auction auction : auctions.values()) {
            if (auction.getStatus() == Auction.Status.ACTIVE && !auction.isExpired()) {
                active.add(auction);
            }
        }
        // Sort newest first (highest startTime first)
        Collections.sort(active, new Comparator<Auction>() {
            public int compare(Auction a, Auction b) {
                return Long.compare(b.getStartTime(), a.getStartTime());
            }
        });
        return active;
    }

    /**
     * Same filter and newest-first order as getActiveAuctions, restricted to auctions flagged as
     * admin-event auctions.
     */
    public List<Auction> getActiveAdminEventAuctions() {
        List<Auction> active = new ArrayList<Auction>();
        for (Auction auction : auctions.values()) {
            if (auction.getStatus() == Auction.Status.ACTIVE && !auction.isExpired() && auction.isAdminEvent()) {
                active.add(auction);
            }
        }
        Collections.sort(active, new Comparator<Auction>() {
            public int compare(Auction a, Auction b) {
                return Long.compare(b.getStartTime(), a.getStartTime());
            }
        });
        return active;
    }

    /**
     * The complement of getActiveAdminEventAuctions among live auctions: only auctions not flagged
     * as admin-event ones.
     */
    public List<Auction> getActivePlayerAuctions() {
        List<Auction> active = new ArrayList<Auction>();
        for (Auction auction : auctions.values()) {
            if (auction.getStatus() == Auction.Status.ACTIVE && !auction.isExpired() && !auction.isAdminEvent()) {
                active.add(auction);
            }
        }
        Collections.sort(active, new Comparator<Auction>() {
            public int compare(Auction a, Auction b) {
                return Long.compare(b.getStartTime(), a.getStartTime());
            }
        });
        return active;
    }

    /**
     * Returns every auction by this seller whatever its status, including settled ones not yet
     * removed by cleanupOldAuctions, newest first.
     */
    public List<Auction> getAuctionsBySeller(UUID sellerUUID) {
        List<Auction> sellerAuctions = new ArrayList<Auction>();
        for (Auction auction : auctions.values()) {
            if (auction.getSellerUUID().equals(sellerUUID)) {
                sellerAuctions.add(auction);
            }
        }
        Collections.sort(sellerAuctions, new Comparator<Auction>() {
            public int compare(Auction a, Auction b) {
                return Long.compare(b.getStartTime(), a.getStartTime());
            }
        });
        return sellerAuctions;
    }

    /**
     * Counts only live auctions, so sold, expired and cancelled listings do not count toward any
     * per-seller limit.
     */
    public int getActiveAuctionCountBySeller(UUID sellerUUID) {
        int count = 0;
        for (Auction auction : auctions.values()) {
            if (auction.getSellerUUID().equals(sellerUUID) &&
                    auction.getStatus() == Auction.Status.ACTIVE &&
                    !auction.isExpired()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Includes any live auction on which the player has bid at all, even if they have since been
     * outbid, unlike getActiveBidCountByPlayer.
     */
    public List<Auction> getAuctionsWithBidsBy(UUID playerUUID) {
        List<Auction> result = new ArrayList<Auction>();
        for (Auction auction : auctions.values()) {
            if (auction.getStatus() == Auction.Status.ACTIVE && !auction.isExpired()) {
                if (auction.hasPlayerBid(playerUUID)) {
                    result.add(auction);
                }
            }
        }
        Collections.sort(result, new Comparator<Auction>() {
            public int compare(Auction a, Auction b) {
                return Long.compare(b.getStartTime(), a.getStartTime());
            }
        });
        return result;
    }

    /**
     * Counts live auctions where this player is the current highest bidder, not every bid they
     * have made. placeBid uses this count for the maxActiveBidsPerPlayer limit, so being outbid
     * frees a slot.
     */
    public int getActiveBidCountByPlayer(UUID playerUUID) {
        int count = 0;
        for (Auction auction : auctions.values()) {
            if (auction.getStatus() == Auction.Status.ACTIVE && !auction.isExpired()) {
                UUID highest = auction.getHighestBidderUUID();
                if (highest != null && highest.equals(playerUUID)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns null when the bid is accepted, or a message for the player when it is refused. The
     * checks run in this order: auction ended, own auction, leading-bid limit, minimum amount,
     * maximum jump, player cooldown, then auction cooldown. Only an accepted bid records cooldown
     * times, extends the end time and notifies the seller.
     */
    public String placeBid(Auction auction, UUID bidderUUID, String bidderName, long amount) {
        if (auction.getStatus() != Auction.Status.ACTIVE || auction.isExpired()) {
            return "This auction has ended.";
        }
        if (!AuctionsConfig.allowBidOnOwnAuction && auction.getSellerUUID().equals(bidderUUID)) {
            return "You cannot bid on your own auction.";
        }
        // A limit of zero or less turns this check off.
        if (AuctionsConfig.maxActiveBidsPerPlayer > 0) {
            int activeBids = getActiveBidCountByPlayer(bidderUUID);
            if (activeBids >= AuctionsConfig.maxActiveBidsPerPlayer) {
                return "You already have " + activeBids + " active leading bids (max " +
                        AuctionsConfig.maxActiveBidsPerPlayer + ").";
            }
        }

        long currentPrice = auction.getCurrentPrice();
        long minBid;
        // The first bid only needs to reach the starting bid. Later bids must beat the current
        // price by the increment. For example, a price of 1,000 with an increment of 100 gives a
        // minimum of 1,100.
        if (auction.hasBids()) {
            minBid = currentPrice + AuctionsConfig.minBidIncrement;
        } else {
            minBid = auction.getStartingBid();
        }

        if (amount < minBid) {
            return "Bid must be at least " + String.format("%,d", minBid) + " Ryo.";
        }
        // Max bid increment check (only applies after first bid)
        if (auction.hasBids() && amount > currentPrice + AuctionsConfig.maxBidIncrement) {
            return "Bid cannot exceed current price by more than " +
                    String.format("%,d", AuctionsConfig.maxBidIncrement) + " Ryo.";
        }

        // Per-player bid cooldown
        long now = System.currentTimeMillis();
        Long lastPlayerBid = playerBidCooldowns.get(bidderUUID);
        if (lastPlayerBid != null) {
            long elapsed = now - lastPlayerBid;
            long cooldownMs = AuctionsConfig.perPlayerBidCooldownSeconds * 1000L;
            if (elapsed < cooldownMs) {
                // Integer division rounds down, and the message adds one so it never shows zero.
                // For example, a 5-second cooldown with 1,200 ms elapsed gives 3,800 / 1,000 = 3,
                // shown as 4 seconds.
                long remaining = (cooldownMs - elapsed) / 1000;
                return "Please wait " + (remaining + 1) + " seconds before bidding again.";
            }
        }

        // Per-auction bid cooldown
        Long lastAuctionBid = auctionBidCooldowns.get(auction.getId());
        if (lastAuctionBid != null) {
            long elapsed = now - lastAuctionBid;
            long cooldownMs = AuctionsConfig.perAuctionBidCooldownSeconds * 1000L;
            if (elapsed < cooldownMs) {
                long remaining = (cooldownMs - elapsed) / 1000;
                return "Please wait " + (remaining + 1) + " seconds before bidding on this auction.";
            }
        }

        Bid bid = new Bid(auction.getId(), bidderUUID, bidderName, amount, now);
        auction.addBid(bid);
        // Both cooldowns are stamped with the same now used in the Bid, and only after addBid has
        // run, so a refused bid never starts a cooldown.
        playerBidCooldowns.put(bidderUUID, now);
        auctionBidCooldowns.put(auction.getId(), now);

        // Extend the auction so that at least bidExtensionSeconds remain (-1 = no cap on total extension)
        if (AuctionsConfig.bidExtensionSeconds > 0) {
            // For example, bidExtensionSeconds 30 gives 30,000 ms, and maxExtensionMinutes 10
            // gives a total cap of 600,000 ms. A negative maxExtensionMinutes is passed on as -1.
            long minRemainingMs = AuctionsConfig.bidExtensionSeconds * 1000L;
            long maxTotalMs = AuctionsConfig.maxExtensionMinutes >= 0
                    ? AuctionsConfig.maxExtensionMinutes * 60 * 1000L : -1;
            auction.ensureMinRemaining(minRemainingMs, maxTotalMs);
        }

        // Notify seller of new bid
        if (AuctionsConfig.notifyOnNewBid && !auction.getSellerUUID().equals(bidderUUID)) {
            addNotification(auction.getSellerUUID(),
                    "\u00a76[Auction] \u00a7eNew bid on your \u00a7b" + auction.getItemDisplayName() +
                            "\u00a7e: \u00a76" + String.format("%,d", amount) + " Ryo \u00a7eby \u00a7b" + bidderName);
        }

        scheduleSave();
        return null;
    }

    /**
     * Settles every auction still marked ACTIVE whose time has run out, and returns those it
     * changed so the caller can act on them. With bids, it becomes SOLD: the item goes to the
     * highest bidder's stash and the taxed price to the seller's stash. Without bids, it becomes
     * EXPIRED and the item goes back to the seller. Both delivered flags are set at once, which is
     * what later lets cleanupOldAuctions remove the auction.
     */
    public List<Auction> checkAndExpireAuctions() {
        List<Auction> changed = new ArrayList<Auction>();
        for (Auction auction : auctions.values()) {
            if (auction.getStatus() == Auction.Status.ACTIVE && auction.isExpired()) {
                if (auction.hasBids()) {
                    // Status is set to SOLD first, so a later pass through this loop no longer
                    // sees this auction as ACTIVE and cannot deliver it twice.
                    auction.setStatus(Auction.Status.SOLD);

                    // Deliver ITEM to winner via stash (immediate)
                    UUID winnerUUID = auction.getHighestBidderUUID();
                    addStashItemNBT(winnerUUID, auction.getItemNBT());
                    auction.setItemDelivered(true);

                    // Deliver PAYMENT to seller via stash (immediate)
                    long salePrice = auction.getCurrentPrice();
                    long tax = 0;
                    if (AuctionsConfig.taxOnSale && AuctionsConfig.auctionTaxPercent > 0) {
                        // The cast truncates. For example, a sale at 10,000 with 5 percent tax
                        // gives 500 tax and 9,500 proceeds. A sale at 999 with 5 percent gives
                        // 49.95, truncated to 49.
                        tax = (long) (salePrice * AuctionsConfig.auctionTaxPercent / 100.0);
                    }
                    long proceeds = salePrice - tax;
                    // addStashRyo also ignores non-positive amounts. The payment is marked
                    // delivered even when nothing is paid, for example under a 100 percent tax.
                    if (proceeds > 0) {
                        addStashRyo(auction.getSellerUUID(), proceeds);
                    }
                    auction.setPaymentDelivered(true);

                    if (AuctionsConfig.notifyOnAuctionWon) {
                        addNotification(winnerUUID,
                                "\u00a76[Auction] \u00a7aYou won \u00a7b" + auction.getItemDisplayName() +
                                        "\u00a7a for \u00a76" + String.format("%,d", auction.getCurrentPrice()) + " Ryo\u00a7a! Collect it from your Collection Box.");
                    }
                    if (AuctionsConfig.notifyOnAuctionSold) {
                        String taxInfo = tax > 0 ? " \u00a78(tax: " + String.format("%,d", tax) + ")" : "";
                        addNotification(auction.getSellerUUID(),
                                "\u00a76[Auction] \u00a7aYour \u00a7b" + auction.getItemDisplayName() +
                                        "\u00a7a sold for \u00a76" + String.format("%,d", proceeds) + " Ryo" + taxInfo +
                                        "\u00a7a to \u00a7b" + auction.getHighestBidderName() + "\u00a7a. Collect from your Collection Box.");
                    }
                } else {
                    auction.setStatus(Auction.Status.EXPIRED);

                    // Return item to seller via stash (immediate)
                    addStashItemNBT(auction.getSellerUUID(), auction.getItemNBT());
                    auction.setItemDelivered(true);

                    if (AuctionsConfig.notifyOnAuctionExpired) {
                        addNotification(auction.getSellerUUID(),
                                "\u00a76[Auction] \u00a7eYour auction for \u00a7b" + auction.getItemDisplayName() +
                                        "\u00a7e expired with no bids. Collect your item from the Collection Box.");
                    }
                }
                changed.add(auction);
            }
        }
        // Nothing is saved when no auction changed, because this method is meant to be called over
        // and over.
        if (!changed.isEmpty()) {
            scheduleSave();
        }
        return changed;
    }

    /**
     * Drops auctions that are no longer ACTIVE and ended before now minus the retention window. It
     * only drops them once their item has gone out and, if they had bids, the payment too. For
     * example, 60 retention minutes gives a cutoff one hour before the current time. Settled
     * auctions are removed only here, so they stay visible to getAuctionsBySeller until then.
     */
    public void cleanupOldAuctions() {
        long retentionMs = AuctionsConfig.expiredAuctionRetentionMinutes * 60 * 1000L;
        long cutoff = System.currentTimeMillis() - retentionMs;

        List<String> toRemove = new ArrayList<String>();
        for (Auction auction : auctions.values()) {
            if (auction.getStatus() != Auction.Status.ACTIVE && auction.getEndTime() < cutoff) {
                if (auction.isItemDelivered() && (auction.isPaymentDelivered() || !auction.hasBids())) {
                    toRemove.add(auction.getId());
                }
            }
        }

        // The ids are gathered first and removed afterward. ConcurrentHashMap would allow removal
        // during iteration, but this keeps the count used in the log message exact.
        for (String id : toRemove) {
            auctions.remove(id);
        }
        if (!toRemove.isEmpty()) {
            PrineBex.LOGGER.info("Cleaned up " + toRemove.size() + " old auctions");
            scheduleSave();
        }
    }

    /**
     * For example, 30 minutes sets the end 1,800,000 ms from now. The expiry-reported flag is
     * cleared so this new event's end can be reported once.
     */
    public void startAdminEvent(long durationMinutes) {
        adminEventActive = true;
        adminEventEndTime = System.currentTimeMillis() + (durationMinutes * 60L * 1000L);
        adminEventExpiryBroadcast = false;
        scheduleSave();
    }

    /**
     * Clearing the end time as well as the flag means consumeAdminEventExpiry will not report a
     * stopped event as expired.
     */
    public void stopAdminEvent() {
        adminEventActive = false;
        adminEventEndTime = 0;
        adminEventExpiryBroadcast = false;
        scheduleSave();
    }

    /**
     * Turns the flag off lazily once the end time has passed, but leaves adminEventEndTime set.
     * That leftover end time is what lets consumeAdminEventExpiry tell a natural expiry from a
     * manual stop.
     */
    public boolean isAdminEventActive() {
        if (adminEventActive && System.currentTimeMillis() >= adminEventEndTime) {
            adminEventActive = false;
            scheduleSave();
            return false;
        }
        return adminEventActive;
    }

    /**
     * Returns true only once, after an event has ended with its end time still set, which is what
     * isAdminEventActive leaves behind on expiry. The same call marks the expiry as reported and
     * zeroes the end time, so every later call returns false until startAdminEvent runs again.
     * After stopAdminEvent, all three fields are cleared and this returns false.
     */
    public boolean consumeAdminEventExpiry() {
        if (adminEventActive || adminEventEndTime != 0 || adminEventExpiryBroadcast) {
            if (!adminEventActive && !adminEventExpiryBroadcast) {
                adminEventExpiryBroadcast = true;
                adminEventEndTime = 0;
                return true;
            }
        }
        return false;
    }

    public long getAdminEventTimeRemaining() {
        // This reads the raw flag without the time check in isAdminEventActive. The max keeps the
        // result at zero once the end time has passed.
        if (!adminEventActive) return 0;
        return Math.max(0, adminEventEndTime - System.currentTimeMillis());
    }

    public void addNotification(UUID playerUUID, String message) {
        // computeIfAbsent creates the list atomically on the first message. No save is scheduled
        // here, so the message reaches disk with the next save triggered by some other change.
        pendingNotifications.computeIfAbsent(playerUUID, k -> new CopyOnWriteArrayList<String>()).add(message);
    }

    public List<String> getAndClearNotifications(UUID playerUUID) {
        // remove takes the whole list in one atomic step, so a message is never handed out twice.
        // If a player has nothing queued, an immutable empty list is returned.
        List<String> notifications = pendingNotifications.remove(playerUUID);
        return notifications != null ? notifications : Collections.<String>emptyList();
    }

    public boolean hasNotifications(UUID playerUUID) {
        List<String> notifications = pendingNotifications.get(playerUUID);
        return notifications != null && !notifications.isEmpty();
    }

    // === Player Stash Methods ===

    public PlayerStash getOrCreateStash(UUID playerUUID) {
        // Creates an empty stash on first use. Empty stashes are skipped by save and by load, so
        // they do not build up in the file.
        return playerStashes.computeIfAbsent(playerUUID, k -> new PlayerStash());
    }

    public void addStashItem(UUID playerUUID, ItemStack item) {
        if (item == null) return;
        getOrCreateStash(playerUUID).addItem(item);
        scheduleSave();
    }

    public void addStashItemNBT(UUID playerUUID, NBTTagCompound itemNBT) {
        if (itemNBT == null) return;
        getOrCreateStash(playerUUID).addItemNBT(itemNBT);
        scheduleSave();
    }

    /**
     * Zero and negative amounts are ignored, so callers can pass computed proceeds without
     * checking them first.
     */
    public void addStashRyo(UUID playerUUID, long bronzeAmount) {
        if (bronzeAmount <= 0) return;
        getOrCreateStash(playerUUID).addRyo(bronzeAmount);
        scheduleSave();
    }

    /**
     * Reads the item at the index before removing it, and returns it only if PlayerStash reports
     * the removal succeeded. A missing stash or a failed removal returns null and saves nothing.
     */
    public ItemStack removeStashItem(UUID playerUUID, int index) {
        PlayerStash stash = playerStashes.get(playerUUID);
        if (stash == null) return null;
        ItemStack item = stash.getItem(index);
        if (item != null && stash.removeItem(index)) {
            scheduleSave();
            return item;
        }
        return null;
    }

    /**
     * Takes the whole Ryo balance at once. A save is scheduled only if something was actually
     * withdrawn.
     */
    public long withdrawStashRyo(UUID playerUUID) {
        PlayerStash stash = playerStashes.get(playerUUID);
        if (stash == null) return 0L;
        long amount = stash.withdrawAllRyo();
        if (amount > 0) {
            scheduleSave();
        }
        return amount;
    }

    public boolean hasStashContent(UUID playerUUID) {
        PlayerStash stash = playerStashes.get(playerUUID);
        return stash != null && !stash.isEmpty();
    }

    // === Staged Ryo Methods ===

    public void setStagedRyo(UUID playerUUID, long bronzeAmount) {
        if (bronzeAmount > 0) {
            stagedRyoAmounts.put(playerUUID, bronzeAmount);
        } else {
            stagedRyoAmounts.remove(playerUUID);
        }
        scheduleSave();
    }

    public void clearStagedRyo(UUID playerUUID) {
        stagedRyoAmounts.remove(playerUUID);
        scheduleSave();
    }

    public Map<UUID, Long> getAllStagedRyo() {
        // Returns a copy, so callers can iterate it while other threads change the live map.
        return new HashMap<UUID, Long>(stagedRyoAmounts);
    }

    // === Persistence ===

    public synchronized void load() {
        if (!dataFile.exists()) {
            PrineBex.LOGGER.info("No auction data file found, starting fresh");
            return;
        }

        try (Reader reader = new FileReader(dataFile)) {
            // The root must be a JSON object, and each section is optional, so a file missing some
            // keys still loads.
            JsonObject root = new JsonParser().parse(reader).getAsJsonObject();

            if (root.has("nextAuctionId")) {
                nextAuctionId.set(root.get("nextAuctionId").getAsLong());
            }

            if (root.has("adminEventActive")) {
                // The flag is restored as saved, even if the end time has passed.
                // isAdminEventActive then turns it off on its first call, and
                // consumeAdminEventExpiry reports that expiry once.
                adminEventActive = root.get("adminEventActive").getAsBoolean();
            }
            if (root.has("adminEventEndTime")) {
                adminEventEndTime = root.get("adminEventEndTime").getAsLong();
            }

            if (root.has("auctions")) {
                JsonArray auctionsArray = root.getAsJsonArray("auctions");
                for (JsonElement elem : auctionsArray) {
                    // The try is per element, so one damaged auction is skipped instead of
                    // stopping the whole load.
                    try {
                        Auction auction = Auction.fromJson(elem.getAsJsonObject());
                        auctions.put(auction.getId(), auction);
                    } catch (Exception e) {
                        PrineBex.LOGGER.error("Failed to load auction: " + e.getMessage());
                    }
                }
            }

            if (root.has("pendingNotifications")) {
                JsonObject notifObj = root.getAsJsonObject("pendingNotifications");
                for (Map.Entry<String, JsonElement> entry : notifObj.entrySet()) {
                    UUID uuid = UUID.fromString(entry.getKey());
                    JsonArray msgs = entry.getValue().getAsJsonArray();
                    List<String> list = new CopyOnWriteArrayList<String>();
                    for (JsonElement msg : msgs) {
                        list.add(msg.getAsString());
                    }
                    if (!list.isEmpty()) {
                        pendingNotifications.put(uuid, list);
                    }
                }
            }

            // Load player stashes (new format)
            if (root.has("playerStashes")) {
                JsonObject stashObj = root.getAsJsonObject("playerStashes");
                for (Map.Entry<String, JsonElement> entry : stashObj.entrySet()) {
                    UUID uuid = UUID.fromString(entry.getKey());
                    PlayerStash stash = PlayerStash.fromJson(entry.getValue().getAsJsonObject());
                    if (!stash.isEmpty()) {
                        playerStashes.put(uuid, stash);
                    }
                }
            }

            // Load staged Ryo
            if (root.has("stagedRyo")) {
                JsonObject stagedObj = root.getAsJsonObject("stagedRyo");
                for (Map.Entry<String, JsonElement> entry : stagedObj.entrySet()) {
                    UUID uuid = UUID.fromString(entry.getKey());
                    long amount = entry.getValue().getAsLong();
                    if (amount > 0) {
                        stagedRyoAmounts.put(uuid, amount);
                    }
                }
            }

            // === Backward compatibility: migrate old pendingDeliveries/pendingRyoRefunds ===
            if (root.has("pendingDeliveries")) {
                PrineBex.LOGGER.info("Migrating old pendingDeliveries to player stashes...");
                JsonObject delObj = root.getAsJsonObject("pendingDeliveries");
                int migratedItems = 0;
                for (Map.Entry<String, JsonElement> entry : delObj.entrySet()) {
                    UUID uuid = UUID.fromString(entry.getKey());
                    JsonArray ids = entry.getValue().getAsJsonArray();
                    for (JsonElement id : ids) {
                        String auctionId = id.getAsString();
                        Auction auction = auctions.get(auctionId);
                        if (auction == null) continue;

                        // Sold: winner gets the item, seller gets the proceeds; expired/cancelled: seller gets the item back
                        if (auction.getStatus() == Auction.Status.SOLD) {
                            UUID winnerUUID = auction.getHighestBidderUUID();
                            // A player who is both winner and seller gets only the item in this
                            // step. The else-if skips the payment for the same listing entry.
                            if (uuid.equals(winnerUUID) && !auction.isItemDelivered()) {
                                addStashItemNBT(winnerUUID, auction.getItemNBT());
                                auction.setItemDelivered(true);
                                migratedItems++;
                            } else if (uuid.equals(auction.getSellerUUID()) && !auction.isPaymentDelivered()) {
                                long salePrice = auction.getCurrentPrice();
                                long tax = 0;
                                if (AuctionsConfig.taxOnSale && AuctionsConfig.auctionTaxPercent > 0) {
                                    // Same tax rule as in checkAndExpireAuctions, using the
                                    // current config rather than the config in force at the time
                                    // of the sale.
                                    tax = (long) (salePrice * AuctionsConfig.auctionTaxPercent / 100.0);
                                }
                                long proceeds = salePrice - tax;
                                if (proceeds > 0) {
                                    addStashRyo(auction.getSellerUUID(), proceeds);
                                }
                                auction.setPaymentDelivered(true);
                                migratedItems++;
                            }
                        } else if (auction.getStatus() == Auction.Status.EXPIRED || auction.getStatus() == Auction.Status.CANCELLED) {
                            if (uuid.equals(auction.getSellerUUID()) && !auction.isItemDelivered()) {
                                addStashItemNBT(auction.getSellerUUID(), auction.getItemNBT());
                                auction.setItemDelivered(true);
                                migratedItems++;
                            }
                        }
                    }
                }
                PrineBex.LOGGER.info("Migrated " + migratedItems + " pending deliveries to stashes");
            }

            if (root.has("pendingRyoRefunds")) {
                PrineBex.LOGGER.info("Migrating old pendingRyoRefunds to player stashes...");
                JsonObject refundObj = root.getAsJsonObject("pendingRyoRefunds");
                int migratedRefunds = 0;
                for (Map.Entry<String, JsonElement> entry : refundObj.entrySet()) {
                    UUID uuid = UUID.fromString(entry.getKey());
                    JsonArray refunds = entry.getValue().getAsJsonArray();
                    for (JsonElement refund : refunds) {
                        JsonObject refundData = refund.getAsJsonObject();
                        // Every refund entry must hold an amount field. A missing one throws,
                        // which sends the load to the outer catch.
                        long amount = refundData.get("amount").getAsLong();
                        if (amount > 0) {
                            addStashRyo(uuid, amount);
                            migratedRefunds++;
                        }
                    }
                }
                PrineBex.LOGGER.info("Migrated " + migratedRefunds + " pending Ryo refunds to stashes");
            }

            PrineBex.LOGGER.info("Loaded " + auctions.size() + " auctions");

        } catch (Exception e) {
            PrineBex.LOGGER.error("Error loading auction data: " + e.getMessage());
            e.printStackTrace();
            // Keep the unreadable file aside, or the next save would overwrite it
            File kept = new File(dataFile.getPath() + ".broken-" + System.currentTimeMillis());
            if (dataFile.renameTo(kept)) PrineBex.LOGGER.error("Kept the unreadable data file as " + kept.getName());
        }
    }

    /**
     * Builds the whole document from the live maps, then writes it. It is synchronized with load,
     * so a save never captures a half-loaded state. Errors are logged and swallowed, leaving the
     * previous file as it was.
     */
    private synchronized void save() {
        try {
            JsonObject root = new JsonObject();

            root.addProperty("nextAuctionId", nextAuctionId.get());
            root.addProperty("adminEventActive", adminEventActive);
            root.addProperty("adminEventEndTime", adminEventEndTime);

            JsonArray auctionsArray = new JsonArray();
            for (Auction auction : auctions.values()) {
                auctionsArray.add(auction.toJson());
            }
            root.add("auctions", auctionsArray);

            JsonObject notifObj = new JsonObject();
            for (Map.Entry<UUID, List<String>> entry : pendingNotifications.entrySet()) {
                JsonArray msgs = new JsonArray();
                for (String msg : entry.getValue()) {
                    msgs.add(new JsonPrimitive(msg));
                }
                notifObj.add(entry.getKey().toString(), msgs);
            }
            root.add("pendingNotifications", notifObj);

            // Save player stashes
            JsonObject stashObj = new JsonObject();
            for (Map.Entry<UUID, PlayerStash> entry : playerStashes.entrySet()) {
                // Empty stashes are left out, matching load, which drops them as well.
                if (!entry.getValue().isEmpty()) {
                    stashObj.add(entry.getKey().toString(), entry.getValue().toJson());
                }
            }
            root.add("playerStashes", stashObj);

            // Save staged Ryo
            JsonObject stagedObj = new JsonObject();
            for (Map.Entry<UUID, Long> entry : stagedRyoAmounts.entrySet()) {
                stagedObj.addProperty(entry.getKey().toString(), entry.getValue());
            }
            root.add("stagedRyo", stagedObj);

            // Write a whole new file, then put it in place, so a crash leaves the old one intact
            File temp = new File(dataFile.getPath() + ".tmp");
            try (Writer writer = new FileWriter(temp)) {
                gson.toJson(root, writer);
            }
            // REPLACE_EXISTING lets the move overwrite the previous data file. If writing the temp
            // file throws, the move never runs and the old file stays in place.
            Files.move(temp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

        } catch (Exception e) {
            PrineBex.LOGGER.error("Error saving auction data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only the first call in a quiet period schedules a write, 2,000 ms later. Later calls inside
     * that window are folded into it. The flag is cleared just before save runs, so a change made
     * while the save is running schedules one more write instead of being lost.
     */
    public void scheduleSave() {
        if (pendingSave.compareAndSet(false, true)) {
            saveExecutor.schedule(new Runnable() {
                public void run() {
                    pendingSave.set(false);
                    save();
                }
            }, SAVE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Writes the current state right away on the calling thread, then stops the executor.
     * awaitTermination waits up to 5 seconds for an already queued save to finish. If the wait is
     * interrupted, shutdownNow cancels any save still pending.
     */
    public void shutdown() {
        save();
        saveExecutor.shutdown();
        try {
            saveExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            saveExecutor.shutdownNow();
        }
    }
}
