/*
 * Drives AuctionData directly, without the console, on a fresh data file in a temporary folder and
 * on the config that reload gives for a new, empty Auctions.cfg. The auction helper registers a
 * one-hour, 100-Ryo auction of a two-item stack that ends a chosen number of milliseconds from
 * now. The reloaded helper shuts the store down and loads a new one from the same file, which is
 * how saving is checked. AuctionsConfig fields are static, so each test sets the ones it needs
 * after setUp.
 */
package prinebex;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import prinebex.config.AuctionsConfig;
import prinebex.data.Auction;
import prinebex.data.AuctionData;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the auction jobs rest on: bids, expiry and tax, stashes, saving and loading, admin events. */
public class AuctionDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final UUID seller = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();
    private final UUID carol = UUID.randomUUID();
    private File file;
    private AuctionData data;

    @Before
    public void setUp() throws Exception {
        AuctionsConfig.reload(folder.newFile("Auctions.cfg"));
        file = new File(folder.getRoot(), "auctions_data.json");
        data = new AuctionData(file);
        AuctionsConfig.perPlayerBidCooldownSeconds = 0;
        AuctionsConfig.perAuctionBidCooldownSeconds = 0;
    }

    @After
    public void tearDown() {
        // Shuts whichever store data points at, including one swapped in by reloaded or by the
        // migration test.
        data.shutdown();
    }

    /**
     * The end is start plus duration, so this start puts the end remainingMs from now:
     * auction(10000L) has ten seconds left, and auction(-1) ended a millisecond ago.
     */
    private Auction auction(long remainingMs) {
        long duration = 3600000L;
        Auction auction = new Auction(data.generateAuctionId(), seller, "Alice", new ItemStack(Items.field_151045_i, 2),
            100, System.currentTimeMillis() - duration + remainingMs, duration, false);
        data.addAuction(auction);
        return auction;
    }

    /**
     * data is pointed at the new store so that tearDown shuts that one.
     */
    private AuctionData reloaded() {
        data.shutdown();
        data = new AuctionData(file);
        data.load();
        return data;
    }

    @Test
    public void bidMustMeetTheMinimumAndStayWithinTheMaximumIncrement() {
        AuctionsConfig.minBidIncrement = 10;
        AuctionsConfig.maxBidIncrement = 50;
        Auction auction = auction(3600000L);
        assertEquals("Bid must be at least 100 Ryo.", data.placeBid(auction, bob, "Bob", 99));
        assertNull(data.placeBid(auction, bob, "Bob", 100));
        assertEquals("Bid must be at least 110 Ryo.", data.placeBid(auction, carol, "Carol", 109));
        assertEquals("Bid cannot exceed current price by more than 50 Ryo.", data.placeBid(auction, carol, "Carol", 151));
        assertNull(data.placeBid(auction, carol, "Carol", 150));
        assertEquals(carol, auction.getHighestBidderUUID());
        assertEquals(150, auction.getCurrentPrice());
    }

    @Test
    public void bidIsRefusedOnOwnEndedOrCooledDownAuctionsAndPastTheLeadingLimit() {
        AuctionsConfig.perPlayerBidCooldownSeconds = 5;
        AuctionsConfig.perAuctionBidCooldownSeconds = 3;
        Auction auction = auction(3600000L);
        assertEquals("You cannot bid on your own auction.", data.placeBid(auction, seller, "Alice", 100));
        assertNull(data.placeBid(auction, bob, "Bob", 100));
        assertTrue(data.placeBid(auction, bob, "Bob", 200).startsWith("Please wait"));
        assertTrue(data.placeBid(auction, carol, "Carol", 200).endsWith("before bidding on this auction."));
        AuctionsConfig.maxActiveBidsPerPlayer = 1;
        AuctionsConfig.perPlayerBidCooldownSeconds = 0;
        assertEquals("You already have 1 active leading bids (max 1).", data.placeBid(auction(3600000L), bob, "Bob", 100));
        assertEquals("This auction has ended.", data.placeBid(auction(-1), carol, "Carol", 100));
        AuctionsConfig.allowBidOnOwnAuction = true;
        assertNull(data.placeBid(auction(3600000L), seller, "Alice", 100));
    }

    @Test
    public void lateBidExtendsTheAuctionUpToTheCap() {
        AuctionsConfig.maxExtensionMinutes = 1;
        Auction late = auction(10000L);
        assertNull(data.placeBid(late, bob, "Bob", 100));
        assertTrue(late.getTimeRemaining() > 29000L);
        assertTrue(late.getTotalExtended() >= 20000L && late.getTotalExtended() <= 60000L);
        AuctionsConfig.maxExtensionMinutes = 0;
        Auction capped = auction(10000L);
        assertNull(data.placeBid(capped, bob, "Bob", 100));
        assertEquals(0, capped.getTotalExtended());
        assertTrue(capped.getTimeRemaining() <= 10000L);
        // late already has over 29 s left, far above 1000 ms, so this call should add nothing.
        assertEquals(0, late.ensureMinRemaining(1000L, -1));
    }

    @Test
    public void expiryPaysTheSellerLessTaxOrReturnsTheUnsoldItem() {
        Auction sold = auction(3600000L);
        assertNull(data.placeBid(sold, bob, "Bob", 999));
        Auction sold2 = auction(3600000L);
        assertNull(data.placeBid(sold2, carol, "Carol", 100));
        Auction unsold = auction(3600000L);
        assertTrue(data.checkAndExpireAuctions().isEmpty());
        // Copies with startTime 0 are long over without waiting, and they keep their ids, so they
        // replace the originals in getAuction.
        for (Auction a : new Auction[] {sold, sold2, unsold}) data.addAuction(Auction.fromJson(withStart(a.toJson(), 0)));
        assertEquals(3, data.checkAndExpireAuctions().size());
        // 950 + 95 is each price less a 5% tax rounded down (999 − 49, 100 − 5); the unsold item
        // is the one item back in the seller's stash.
        assertEquals(950 + 95, data.getOrCreateStash(seller).getRyoBalance());
        assertEquals(1, data.getOrCreateStash(seller).getItemCount());
        assertEquals("Diamond", data.getOrCreateStash(bob).getItem(0).func_82833_r());
        assertEquals(Auction.Status.SOLD, data.getAuction(sold.getId()).getStatus());
        assertEquals(Auction.Status.EXPIRED, data.getAuction(unsold.getId()).getStatus());
        // Each auction is expired only once.
        assertTrue(data.checkAndExpireAuctions().isEmpty());
        AuctionsConfig.taxOnSale = false;
        Auction untaxed = auction(3600000L);
        assertNull(data.placeBid(untaxed, bob, "Bob", 300));
        data.addAuction(Auction.fromJson(withStart(untaxed.toJson(), 0)));
        data.checkAndExpireAuctions();
        assertEquals(1045 + 300, data.getOrCreateStash(seller).getRyoBalance());
    }

    @Test
    public void cleanupRemovesOnlyDeliveredAuctionsPastTheRetention() {
        Auction old = Auction.fromJson(withStart(auction(1).toJson(), 0));
        Auction recent = auction(1);
        data.addAuction(old);
        data.cleanupOldAuctions();
        assertEquals(2, data.getAuctionsBySeller(seller).size());
        old.setStatus(Auction.Status.EXPIRED);
        data.cleanupOldAuctions();
        assertEquals(2, data.getAuctionsBySeller(seller).size());
        old.setItemDelivered(true);
        recent.setStatus(Auction.Status.EXPIRED);
        recent.setItemDelivered(true);
        data.cleanupOldAuctions();
        assertNull(data.getAuction(old.getId()));
        assertEquals(recent, data.getAuction(recent.getId()));
    }

    private static com.google.gson.JsonObject withStart(com.google.gson.JsonObject json, long start) {
        json.addProperty("startTime", start);
        return json;
    }

    @Test
    public void stashTakesRyoAndItemsAndGivesThemBack() {
        assertFalse(data.hasStashContent(bob));
        data.addStashRyo(bob, 0);
        data.addStashItem(bob, null);
        assertFalse(data.hasStashContent(bob));
        data.addStashRyo(bob, 50);
        data.addStashRyo(bob, 25);
        data.addStashItem(bob, new ItemStack(Items.field_151122_aG));
        data.addStashItem(bob, new ItemStack(Items.field_151045_i, 3));
        assertTrue(data.hasStashContent(bob));
        assertEquals(75, data.withdrawStashRyo(bob));
        assertEquals(0, data.withdrawStashRyo(bob));
        assertEquals(0, data.withdrawStashRyo(carol));
        assertEquals(3, data.removeStashItem(bob, 1).field_77994_a);
        assertNull(data.removeStashItem(bob, 1));
        assertNull(data.removeStashItem(carol, 0));
        assertEquals("Book", data.removeStashItem(bob, 0).func_82833_r());
        assertFalse(data.hasStashContent(bob));
    }

    @Test
    public void everythingSurvivesSavingAndLoading() {
        ItemStack named = new ItemStack(Items.field_151122_aG);
        named.func_151001_c("\u00a76Scroll \"of\" Fire");
        NBTTagList lore = new NBTTagList();
        lore.func_74742_a(new NBTTagString("line \\ one"));
        named.func_77978_p().func_74775_l("display").func_74782_a("Lore", lore);
        Auction auction = new Auction(data.generateAuctionId(), seller, "Alice", named, 5, System.currentTimeMillis(), 60000L, true);
        data.addAuction(auction);
        assertNull(data.placeBid(auction, bob, "Bob", 5));
        data.addStashItem(carol, named);
        data.addStashRyo(carol, 42);
        data.setStagedRyo(bob, 81);
        data.addNotification(carol, "hello");
        data.startAdminEvent(30);

        AuctionData loaded = reloaded();
        Auction back = loaded.getAuction(auction.getId());
        assertEquals("Bob", back.getHighestBidderName());
        assertTrue(back.isAdminEvent());
        assertEquals(named.func_77978_p().toString(), back.getItemStack().func_77978_p().toString());
        assertEquals("\u00a76Scroll \"of\" Fire", loaded.getOrCreateStash(carol).getItem(0).func_82833_r());
        assertEquals(42, loaded.getOrCreateStash(carol).getRyoBalance());
        assertEquals(Long.valueOf(81), loaded.getAllStagedRyo().get(bob));
        assertEquals("hello", loaded.getAndClearNotifications(carol).get(0));
        assertTrue(loaded.isAdminEventActive());
        assertEquals("AUC-2", loaded.generateAuctionId());
    }

    @Test
    public void oldPendingDeliveriesAndRefundsMoveIntoStashes() throws Exception {
        Auction sold = auction(3600000L);
        data.placeBid(sold, bob, "Bob", 200);
        sold.setStatus(Auction.Status.SOLD);
        Auction expired = auction(3600000L);
        expired.setStatus(Auction.Status.EXPIRED);
        // The file carries pendingDeliveries and pendingRyoRefunds sections, and loading should
        // move them into stashes: the sold item to Bob; 190 (the 200 bid less 10 tax) and the
        // expired item to the seller; 30 + 12 = 42 to Carol.
        String json = "{\"nextAuctionId\":3,\"auctions\":[" + sold.toJson() + "," + expired.toJson() + "],"
            + "\"pendingDeliveries\":{\"" + bob + "\":[\"" + sold.getId() + "\"],\"" + seller + "\":[\"" + sold.getId()
            + "\",\"" + expired.getId() + "\"]},"
            + "\"pendingRyoRefunds\":{\"" + carol + "\":[{\"amount\":30},{\"amount\":12}]}}";
        data.shutdown();
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        // Also assigned to data so tearDown shuts this store.
        AuctionData migrated = data = new AuctionData(file);
        migrated.load();
        assertEquals("Diamond", migrated.getOrCreateStash(bob).getItem(0).func_82833_r());
        assertEquals(190, migrated.getOrCreateStash(seller).getRyoBalance());
        assertEquals(1, migrated.getOrCreateStash(seller).getItemCount());
        assertEquals(42, migrated.getOrCreateStash(carol).getRyoBalance());
        assertTrue(migrated.getAuction(sold.getId()).isItemDelivered() && migrated.getAuction(sold.getId()).isPaymentDelivered());
    }

    @Test
    public void adminEventEndIsReportedOnceWhenItRunsOutAndNotWhenStopped() throws Exception {
        // A stopped event reports no expiry. One started with 0 ends at once and reports it a
        // single time, and a save and load does not report it again.
        data.startAdminEvent(30);
        data.stopAdminEvent();
        assertFalse(data.isAdminEventActive());
        assertFalse(data.consumeAdminEventExpiry());
        data.startAdminEvent(0);
        assertFalse(data.isAdminEventActive());
        assertTrue(data.consumeAdminEventExpiry());
        assertFalse(data.consumeAdminEventExpiry());
        assertFalse(reloaded().consumeAdminEventExpiry());
    }
}
