/*
 * Plays the auction jobs through the example console: run types lines and returns what was
 * printed, which assertHas and assertHasNot check. Views are driven by clicking slot numbers and
 * read back with look, whose lines such as '20: Create Auction' tie a number to a button. For
 * persistence the tests stop the host, edit the saved JSON with readData and writeData, and
 * restart it. The tests expect listHeldItem to list the held item at a starting bid of 100 Ryo,
 * and bidOnNewest to leave the bidder with a 162 Ryo bid.
 */
package prinebex;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import prinebex.config.AuctionsConfig;
import prinebex.data.AuctionData;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 1-17: the auction house, run from the example console. */
public class AuctionJobsTest extends ConsoleTestBase {

    @Test
    public void startWritesConfigAndStopReturnsTradesClosesWindowsAndSaves() throws Exception {
        // Config defaults are on disk before anything is typed; stopping should close Carol's and
        // Bob's open windows, return Bob's clicked book to inventory slot 0, and save the diamond
        // as AUC-1.
        assertHas(read("Auctions.cfg"), "maxActiveAuctionsPerPlayer=5", "autoRefreshSeconds=5");
        run("join Alice", "join Bob", "join Carol", "Alice give minecraft:diamond 2");
        listHeldItem("Alice");
        run("Carol /auctions", "Bob /trade Alice", "Alice /trade accept", "Bob give minecraft:book 1", "Bob click 81 0 1");
        String out = run("stop", "Bob look");
        assertHas(out, "[Carol] (window closed)", "[Bob] (window closed)", "inventory 0: Book x1");
        assertHas(readData().toString(), "AUC-1", "minecraft:diamond");
    }

    @Test
    public void helpShowsAdminLinesToOperatorsAndTheConsoleOnly() throws Exception {
        // Bob is not an operator, so his help lacks the admin section; opped Alice gets it even
        // for an unknown subcommand, and so does the console.
        String out = run("join Alice", "join Bob", "op Alice", "Bob /auctions help");
        assertHas(out, "[Bob] /auctions balance - Check your Ryo balance");
        assertHasNot(out, "Admin Commands");
        assertHas(run("Alice /auction nonsense"), "[Alice] --- Admin Commands ---");
        assertHas(run("/auctions"), "[Server] /auctions reload - Reload configuration");
    }

    @Test
    public void balanceCountsEveryCoin() throws Exception {
        String out = run("join Alice", "Alice give narutodestination:RyoGold 3", "Alice give narutodestination:RyoSilver 2",
            "Alice give narutodestination:RyoBronze 1", "Alice /auctions balance");
        // 262 is 3 × 81 + 2 × 9 + 1, coin values the other tests bear out: two Gold stage 162, and
        // 90 Ryo comes out as one Gold and one Silver.
        assertHas(out, "Your balance: 262 Ryo", "3 Gold 2 Silver 1 Bronze (262 total)");
    }

    @Test
    public void statusShowsAuctionsEventModeAndBalance() throws Exception {
        run("join Alice", "Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        String out = run("Alice /auctions status", "/auctions status");
        assertHas(out, "[Alice] Active Auctions: 1", "[Alice] Admin Event: Inactive", "[Alice] Admin-Only Mode: Disabled",
            "[Alice] Your Balance: Broke", "[Server] Active Auctions: 1");
        // The console gets the shared status lines but no balance line.
        assertHasNot(out, "[Server] Your Balance");
    }

    @Test
    public void reloadIsForOperatorsAndPicksUpEdits() throws Exception {
        run("join Bob");
        write("Auctions.cfg", read("Auctions.cfg").replace("adminOnlyMode=false", "adminOnlyMode=true"));
        // The edited file has no effect until a reload; Bob's reload is refused, while the
        // console's reload switches the mode to Enabled.
        assertHas(run("Bob /auctions reload", "Bob /auctions status"), "[Bob] No permission.", "Admin-Only Mode: Disabled");
        assertHas(run("/auctions reload", "Bob /auctions status"), "[Server] [Auction] Configuration reloaded!",
            "Admin-Only Mode: Enabled");
    }

    @Test
    public void eachSubcommandOpensItsView() throws Exception {
        run("join Alice", "join Bob", "op Alice");
        String out = run("Bob /auctions", "Bob look");
        assertHas(out, "4: Auction House", "20: Create Auction", "34: Collection Box");
        // Bob is not an operator, so the main view has no Admin Panel button and the admin command
        // refuses him.
        assertHasNot(out, "32: Admin Panel");
        assertHas(run("Bob /auctions browse", "Bob look"), "4: Active Auctions", "No active auctions");
        assertHas(run("Bob /auctions mybids", "Bob look"), "4: My Bids");
        assertHas(run("Bob /auctions my", "Bob look"), "4: My Auctions");
        assertHas(run("Bob /auctions stash", "Bob look"), "4: Collection Box");
        assertHas(run("Bob /auctions admin", "Alice /auctions admin", "Alice look"), "[Bob] No permission.", "4: Admin Panel");
        assertHas(run("/auctions box"), "[Server] This command can only be used by players.");
    }

    @Test
    public void createListsTheHeldItemAtTheBuiltPriceAndDuration() throws Exception {
        // The clicks after Create Auction should build an 82 Ryo starting bid and a 6-hour
        // duration; slot 24 then lists both held diamonds, emptying inventory slot 0.
        run("join Alice", "Alice give minecraft:diamond 2", "Alice /auctions", "Alice click 20");
        String out = run("Alice click 20", "Alice click 25", "Alice click 11", "Alice click 13", "Alice click 49",
            "Alice click 22", "Alice click 21", "Alice click 24", "Alice look");
        assertHas(out, "Starting bid set to 82 Ryo", "Duration set to 6 Hours",
            "Your Diamond is now up for auction! Starting bid: 82 Ryo, Duration: 6h");
        assertHasNot(out, "inventory 0:");
        assertEquals(1, PrineBex.instance.getAuctionData().getActiveAuctionCountBySeller(uuid("Alice")));
    }

    @Test
    public void createRefusesWhatTheRulesForbid() throws Exception {
        run("join Alice", "join Bob", "Alice give minecraft:diamond 2", "Alice /auctions", "Alice click 20");
        // An empty hand, an out-of-range bid, a duration under a raised 60-minute minimum, an
        // auction over a limit of 1 and admin-only mode for a non-operator are all refused; Bob
        // keeps his book.
        assertHas(run("Alice hold 5", "Alice click 24"), "Hold the item you want to auction in your hand!");
        assertHas(run("Alice hold 0", "Alice click 20", "Alice click 25", "Alice click 49", "Alice click 47", "Alice click 24"),
            "Starting bid must be between 1 and 1,000,000 Ryo.");
        AuctionsConfig.minDurationMinutes = 60;
        assertHas(run("Alice click 22", "Alice click 19"), "This duration is not allowed (min 60m, max 10080m).");
        AuctionsConfig.maxActiveAuctionsPerPlayer = 1;
        // Added straight to the data so Alice already has one active auction once the limit drops
        // to 1.
        PrineBex.instance.getAuctionData().addAuction(new prinebex.data.Auction("AUC-9", uuid("Alice"), "Alice",
            new ItemStack(Items.field_151122_aG), 5, System.currentTimeMillis(), 3600000L, false));
        assertHas(run("Alice /auctions", "Alice click 20", "Alice click 24"), "You have reached the maximum of 1 active auctions.");
        AuctionsConfig.adminOnlyMode = true;
        assertHas(run("Bob give minecraft:book 1", "Bob /auctions", "Bob click 20", "Bob click 24"),
            "Only admins can create auctions right now.");
        assertHas(run("Bob look"), "inventory 0: Book x1");
    }

    @Test
    public void listsShowAuctionsBidsAndDetails() throws Exception {
        run("join Alice", "join Bob", "Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        assertHas(run("Bob /auctions browse", "Bob look"), "9: Diamond x1", "Seller: Alice", "Current Bid: 100 Ryo");
        bidOnNewest("Bob");
        assertHas(run("Bob /auctions mybids", "Bob look"), "9: Diamond", "Your Bid: 162 Ryo", "You are winning!");
        assertHas(run("Alice /auctions my", "Alice look"), "Status: ACTIVE", "Bids: 1");
        // As the seller, Alice sees Cannot Bid in her own auction's details.
        assertHas(run("Alice click 9", "Alice look"), "4: Auction Details", "Highest Bidder: Bob", "Cannot Bid");
    }

    @Test
    public void browsePagesThroughTheAuctions() throws Exception {
        // Eight auctions at seven per page give two pages; start times a second apart fix the
        // order, putting the 2-stack last on page 1 at slot 15 and the 1-stack alone on page 2.
        AuctionsConfig.auctionsPerPage = 7;
        AuctionData data = PrineBex.instance.getAuctionData();
        for (int i = 1; i <= 8; i++) {
            data.addAuction(new prinebex.data.Auction("AUC-" + i, uuid("Alice"), "Alice",
                new ItemStack(Items.field_151122_aG, i), 5, 1000L * i + System.currentTimeMillis(), 3600000L, false));
        }
        String out = run("join Bob", "Bob /auctions browse", "Bob look");
        assertHas(out, "15: Book x2", "Page 1/2", "53: Next Page");
        assertHasNot(out, "16: Book");
        assertHas(run("Bob click 53", "Bob look"), "9: Book x1", "Page 2/2", "45: « Previous Page");
        assertHas(run("Bob click 9", "Bob look"), "4: Auction Details", "13: Book x1");
    }

    @Test
    public void bidTakesCoinsRefundsTheOutbidAndNotifies() throws Exception {
        // The per-auction cooldown is off so Carol can bid right after Bob. One click on slot 11
        // stages 81, below the 100 minimum; a second makes 162, which is placed and takes both
        // coins. Carol's 729 outbids him, and his 162 should come back as box balance.
        AuctionsConfig.perAuctionBidCooldownSeconds = 0;
        run("join Alice", "join Bob", "join Carol", "Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        String out = run("Bob give narutodestination:RyoGold 2", "Bob /auctions browse", "Bob click 9", "Bob click 31",
            "Bob click 11", "Bob click 49", "Bob click 11", "Bob click 49", "Bob look");
        assertHas(out, "Your bid of 81 Ryo doesn't meet the minimum of 100 Ryo.", "Bid placed! 162 Ryo on Diamond");
        assertHasNot(out, "inventory 0");
        out = run("Carol give narutodestination:RyoDiamond 1", "Carol /auctions browse", "Carol click 9", "Carol click 31",
            "Carol click 10", "Carol click 49", "tick 100");
        assertHas(out, "[Carol] [Auction] Bid placed! 729 Ryo", "[Bob] [Auction] You were outbid on Diamond! Your 162 Ryo refund",
            "[Alice] [Auction] New bid on your Diamond: 162 Ryo by Bob", "New bid on your Diamond: 729 Ryo by Carol");
        assertHas(run("Bob /auctions stash", "Bob look"), "Balance: 162 Ryo");
    }

    @Test
    public void closingTheBidBuilderGivesStagedCoinsBack() throws Exception {
        run("join Alice", "join Bob", "Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        String out = run("Bob give narutodestination:RyoGold 2", "Bob /auctions browse", "Bob click 9", "Bob click 31",
            "Bob click 11", "Bob close", "Bob look");
        assertHas(out, "inventory 0: Ryo Gold x2");
        assertEquals(null, PrineBex.instance.getAuctionData().getAllStagedRyo().get(uuid("Bob")));
    }

    @Test
    public void sellerCancelsOnlyWithoutBids() throws Exception {
        run("join Alice", "join Bob", "Alice give minecraft:book 1", "Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        assertHas(run("Alice /auctions my", "Alice click 9", "Alice click 35"), "Auction cancelled. Your item is in the Collection Box.");
        assertHas(run("Alice /auctions box", "Alice look"), "18: Book x1");
        run("Alice hold 1");
        listHeldItem("Alice");
        bidOnNewest("Bob");
        // Once Bob has bid, the same cancel click no longer cancels.
        assertHasNot(run("Alice /auctions browse", "Alice click 9", "Alice click 35"), "Auction cancelled");
    }

    @Test
    public void operatorForceCancelReturnsItemAndRefundsBid() throws Exception {
        run("join Alice", "join Bob", "join Carol", "op Alice", "Bob give minecraft:diamond 1");
        listHeldItem("Bob");
        bidOnNewest("Carol");
        // Carol is not an operator, so slot 44 does nothing for her.
        assertHasNot(run("Carol click 44"), "force-cancelled");
        String out = run("Alice /auctions browse", "Alice click 9", "Alice click 44", "tick 100");
        assertHas(out, "[Alice] [Auction] Auction force-cancelled.",
            "[Bob] [Auction] Your auction for Diamond was cancelled by an admin.",
            "[Carol] [Auction] Auction for Diamond was cancelled by an admin. Your 162 Ryo refund");
        assertHas(run("Bob /auctions box", "Bob look"), "18: Diamond x1");
        assertHas(run("Carol /auctions box", "Carol look"), "Balance: 162 Ryo");
    }

    @Test
    public void collectionBoxPagesAndWithdrawsWhenThereIsRoom() throws Exception {
        AuctionData data = PrineBex.instance.getAuctionData();
        // 28 items at 27 a page (slots 18 to 44) give two pages. 2304 = 36 × 64 diamonds fill
        // Bob's inventory, so nothing can be withdrawn and the stash keeps 28. Dave's 35 × 64 =
        // 2240 leave one slot, holding 10 books; withdrawing 64 tops it up to 64 and leaves 10 in
        // the box.
        for (int i = 1; i <= 28; i++) data.addStashItem(uuid("Bob"), new ItemStack(Items.field_151122_aG, i));
        data.addStashRyo(uuid("Bob"), 90);
        data.addStashRyo(uuid("Carol"), 90);
        data.addStashItem(uuid("Carol"), new ItemStack(Items.field_151045_i));
        String out = run("join Bob", "Bob give minecraft:diamond 2304", "Bob /auctions stash", "Bob look");
        assertHas(out, "Page 1/2", "44: Book x27", "53: Next Page");
        out = run("Bob click 53", "Bob look", "Bob click 12", "Bob click 18");
        assertHas(out, "18: Book x28", "Page 2/2", "Not enough inventory space to withdraw Ryo!",
            "Not enough inventory space! Free up a slot first.");
        assertEquals(28, data.getOrCreateStash(uuid("Bob")).getItemCount());
        out = run("join Carol", "Carol /auctions box", "Carol click 12", "Carol click 18", "Carol look");
        assertHas(out, "Withdrew 90 Ryo from the Collection Box!", "Withdrew Diamond from the Collection Box!",
            "inventory 0: Ryo Gold x1", "inventory 1: Ryo Silver x1", "inventory 2: Diamond x1");
        assertHasNot(out, "18: Diamond");
        data.addStashItem(uuid("Dave"), new ItemStack(Items.field_151122_aG, 64));
        out = run("join Dave", "Dave give minecraft:diamond 2240", "Dave give minecraft:book 10", "Dave /auctions box",
            "Dave click 18", "Dave look");
        assertHas(out, "18: Book x10", "inventory 35: Book x64");
    }

    @Test
    public void adminPanelTogglesModeReloadsAndRunsEvents() throws Exception {
        run("join Alice", "join Bob", "op Alice", "Alice /auctions admin");
        assertHas(run("Alice click 20"), "Admin-only mode: Enabled");
        assertHas(read("Auctions.cfg"), "adminOnlyMode=true");
        assertHas(run("Alice click 24", "Bob /auctions status"), "Configuration reloaded!", "Admin-Only Mode: Enabled");
        // Slots 22 then 19 start a 30-minute event; later listings carry the [Admin Event] tag.
        String out = run("Alice click 22", "Alice click 19");
        assertHas(out, "Admin event started for 30 minutes!", "[Bob] [Auction] An admin auction event has started!");
        run("Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        assertHas(run("Bob /auctions browse", "Bob look"), "[Admin Event]");
        out = run("Alice /auctions admin", "Alice click 22", "Alice click 22", "tick 40");
        assertHas(out, "Admin event stopped.");
        // Stopping the event sends Bob exactly one ended message, and 40 more ticks repeat
        // nothing.
        assertEquals(1, out.split("\\[Bob\\] \\[Auction\\] The admin auction event has ended!").length - 1);
    }

    @Test
    public void eventRunningOutIsBroadcastOnceOnTick() throws Exception {
        run("op Alice", "join Alice", "join Bob", "Alice /auctions admin", "Alice click 22", "Alice click 19", "stop");
        JsonObject data = readData();
        // The saved end time is moved a second into the past, so after the restart the event has
        // already run out; the report should come on the 20th tick, once per player, and not after
        // a further restart.
        data.addProperty("adminEventEndTime", System.currentTimeMillis() - 1000);
        writeData(data);
        restart();
        String out = run("join Alice", "join Bob", "tick 19");
        assertHasNot(out, "has ended");
        out = run("tick 1");
        assertHas(out, "[Alice] [Auction] The admin auction event has ended!", "[Bob] [Auction] The admin auction event has ended!");
        assertEquals(2, out.split("has ended").length - 1);
        run("stop");
        restart();
        assertHasNot(run("join Alice", "tick 100"), "has ended");
    }

    @Test
    public void expiryDeliversSalesReturnsUnsoldAndCleansUp() throws Exception {
        run("join Alice", "join Bob", "Alice give minecraft:diamond 1", "Bob give minecraft:book 1");
        listHeldItem("Alice");
        bidOnNewest("Bob");
        listHeldItem("Bob");
        run("stop");
        JsonObject data = readData();
        // A 1000 ms duration ends both auctions by the restart: 162 less a tax of 8 gives Alice
        // 154, and the unbid book goes back to Bob's box.
        for (JsonElement auction : data.getAsJsonArray("auctions")) auction.getAsJsonObject().addProperty("duration", 1000);
        writeData(data);
        restart();
        String out = run("join Alice", "join Bob", "tick 100");
        assertHas(out, "[Bob] [Auction] You won Diamond for 162 Ryo!",
            "[Alice] [Auction] Your Diamond sold for 154 Ryo (tax: 8) to Bob.",
            "[Bob] [Auction] Your auction for Book expired with no bids.");
        assertHas(run("Alice /auctions box", "Alice look"), "Balance: 154 Ryo");
        assertHas(run("Bob /auctions box", "Bob look"), "18: Diamond x1", "19: Book x1");
        run("stop");
        data = readData();
        // startTime 0 puts both auctions past retention, so after 6000 ticks the saved file holds
        // none.
        for (JsonElement auction : data.getAsJsonArray("auctions")) auction.getAsJsonObject().addProperty("startTime", 0);
        writeData(data);
        restart();
        run("tick 6000", "stop");
        assertEquals(0, readData().getAsJsonArray("auctions").size());
    }

    @Test
    public void loginDeliversNotificationsRemindsOfTheBoxAndRecoversStagedRyo() throws Exception {
        run("join Alice", "join Bob", "Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        run("leave Alice");
        bidOnNewest("Bob");
        run("stop");
        JsonObject data = readData();
        // Alice was offline when Bob bid, so the notice waits for her next join; Carol's staged
        // amount is written straight into the file and should be recovered when she joins.
        data.getAsJsonObject("stagedRyo").addProperty(uuid("Carol").toString(), 243);
        writeData(data);
        restart();
        assertHas(run("join Alice"), "[Alice] [Auction] You have 1 auction notification(s):",
            "[Alice] [Auction] New bid on your Diamond: 162 Ryo by Bob");
        assertHas(run("join Carol"), "[Carol] [Auction] Recovered 243 Ryo from an interrupted bid.");
        assertHas(run("leave Carol", "join Carol"), "You have items/Ryo waiting in your Collection Box!");
    }

    @Test
    public void auctionsBidsAndEventSurviveARestart() throws Exception {
        run("join Alice", "join Bob", "op Alice", "Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        run("Alice /auctions admin", "Alice click 22", "Alice click 19");
        bidOnNewest("Bob");
        run("stop");
        restart();
        assertHas(run("/auctions status"), "Active Auctions: 1", "Admin Event: Active");
        assertHas(run("join Bob", "Bob /auctions mybids", "Bob look"), "Your Bid: 162 Ryo", "You are winning!");
        assertHas(run("join Alice"), "New bid on your Diamond: 162 Ryo by Bob");
        run("stop");
        // A file cut to 300 characters should be kept aside once, under a broken- name, with
        // exactly the cut text.
        String cut = read("data/auctions_data.json").substring(0, 300);
        write("data/auctions_data.json", cut);
        restart();
        String[] kept = file("data").list((dir, name) -> name.startsWith("auctions_data.json.broken-"));
        assertEquals(1, kept.length);
        assertEquals(cut, read("data/" + kept[0]));
    }

    @Test
    public void openWindowsRefreshThemselves() throws Exception {
        run("join Alice", "join Bob", "Bob /auctions browse", "Alice give minecraft:diamond 1");
        listHeldItem("Alice");
        // The view should change on the 100th tick but not the 99th, matching autoRefreshSeconds=5
        // at 20 ticks a second.
        assertHas(run("tick 99", "Bob look"), "No active auctions");
        assertHas(run("tick 1", "Bob look"), "9: Diamond x1");
    }
}
