/*
 * Runs trading end to end through the console helpers of ConsoleTestBase and checks the printed
 * text. Each run line is either a console command such as join, leave, tp or tick, or a player
 * name followed by a command, click, give, look or close. ConsoleTestBase reloads AuctionsConfig
 * from the test's own file before each test, so the config fields set here last for one test only.
 * In the trade window, inventory slot N is window slot 81 + N and slot 9 is the first offer slot.
 * Slot 36 is first Accept Trade and then Confirm Trade, and slot 38 cancels.
 */
package prinebex;

import prinebex.config.AuctionsConfig;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 18-20: trading and tab completion, run from the example console. */
public class TradeJobsTest extends ConsoleTestBase {

    /**
     * A zero cooldown lets the same players send new requests again within one test. Bob sends the
     * request, so he is the first player in the log.
     */
    private String openTrade() throws Exception {
        AuctionsConfig.tradeCooldownSeconds = 0;
        return run("join Alice", "join Bob", "Bob /trade Alice", "Alice /trade accept");
    }

    @Test
    public void requestIsSentAcceptedDeniedOrCancelled() throws Exception {
        AuctionsConfig.tradeCooldownSeconds = 0;
        String out = run("join Alice", "join Bob", "Alice /trade Bob", "Bob /trade deny");
        assertHas(out, "[Bob] [Trade] Alice wants to trade with you!", "[Alice] [Trade] Bob declined your trade request.");
        // After the cancel nothing is pending, so Bob's accept finds no request.
        assertHas(run("Alice /trade Bob", "Alice /trade cancel", "Bob /trade accept"), "[Alice] [Trade] Trade request cancelled.",
            "[Bob] [Trade] You have no pending trade requests.");
        // Asking someone who already asked you accepts their request and opens both windows.
        out = run("Alice /trade Bob", "Bob /trade Alice");
        assertHas(out, "[Alice] (window opened: Trade)", "[Bob] (window opened: Trade)", "[Alice] [Trade] Bob accepted your trade request!");
        assertHas(run("Bob /trade help"), "[Bob] /trade accept [player] - Accept a trade request");
    }

    @Test
    public void requestRefusesWhatTheRulesForbid() throws Exception {
        AuctionsConfig.tradeCooldownSeconds = 0;
        // tp 11 0 0 goes one block past the 10-block limit. A fourth tp number changes the
        // dimension, and returning to 0 lets the request through. The request to Carol then fails
        // because Alice's request to Bob is still pending.
        String out = run("join Alice", "join Bob", "join Carol", "Alice /trade Alice", "Alice /trade Zed",
            "Alice tp 11 0 0", "Alice /trade Bob", "Alice tp 0 0 0 -1", "Alice /trade Bob", "Alice tp 0 0 0 0",
            "Alice /trade Bob", "Alice /trade Carol", "Alice /trade cancel", "Bob /trade cancel");
        assertHas(out, "You cannot trade with yourself.", "Player 'Zed' not found or is offline.",
            "Bob is too far away. (Max: 10 blocks)", "Bob is in a different dimension.",
            "You already have a pending trade request.", "[Bob] [Trade] You have no outgoing trade request.");
        out = run("Alice /trade Bob", "Bob /trade accept", "Carol /trade Bob", "Bob close");
        // Carol's request to Bob stays pending, so Alice's request is refused. Carol then accepts
        // Alice, which puts Carol in a trade, so Bob's accept of Carol's request fails.
        out += run("Carol /trade Bob", "Alice /trade Bob", "Alice /trade Carol", "Carol /trade accept", "Bob /trade accept",
            "Carol close", "Carol /trade cancel");
        AuctionsConfig.tradeCooldownSeconds = 5;
        // Alice's trade with Carol has just been closed, so with a 5-second cooldown her next
        // request is refused.
        out += run("Alice /trade Bob");
        assertHas(out, "[Carol] [Trade] Bob is already in a trade.", "seconds before trading again.",
            "[Alice] [Trade] Bob already has a pending trade request.", "[Bob] [Trade] Carol is already in a trade.");
        AuctionsConfig.tradingEnabled = false;
        assertHas(run("Carol /trade Bob"), "Trading is currently disabled.");
    }

    @Test
    public void unansweredRequestExpiresOnTick() throws Exception {
        AuctionsConfig.tradeCooldownSeconds = 0;
        // A -1 second expiry makes the request already overdue, so the 100 ticks remove it and
        // tell the sender.
        AuctionsConfig.tradeRequestExpirySeconds = -1;
        String out = run("join Alice", "join Bob", "Alice /trade Bob", "tick 100", "Bob /trade accept");
        assertHas(out, "[Alice] [Trade] Your trade request to Bob has expired.", "[Bob] [Trade] You have no pending trade requests.");
    }

    @Test
    public void bothAcceptingThenConfirmingSwapsTheItemsAndLogsIt() throws Exception {
        openTrade();
        // Alice moves her diamonds in two plain clicks (81, then 9), where Bob uses the one-step
        // 81 0 1. The four clicks on 36 are each player's accept and then each player's confirm.
        // Each side's own item has left slot 0, so the other's item lands there.
        String out = run("Bob give minecraft:book 1", "Alice give minecraft:diamond 3", "Bob click 81 0 1",
            "Alice click 81", "Alice click 9", "Alice click 36", "Bob click 36", "Alice click 36", "Bob click 36",
            "Alice look", "Bob look");
        assertHas(out, "[Alice] [Trade] Trade completed with Bob!", "[Alice] no window open", "inventory 0: Book x1",
            "inventory 0: Diamond x3");
        assertHas(read("logs/trades.log"), "Player 1: Bob", "P1 gave:\n  - Book x1", "P2 gave:\n  - Diamond x3");
    }

    @Test
    public void tradeWindowTakesItemsBackRefusesBlacklistedAndResetsOnChange() throws Exception {
        // Items are blacklisted by their registry name.
        AuctionsConfig.tradeBlacklistedItems = new String[] {"minecraft:diamond"};
        openTrade();
        String out = run("Alice give minecraft:diamond 1", "Alice give minecraft:book 2", "Alice click 81 0 1",
            "Alice click 82 0 1", "Alice look");
        assertHas(out, "This item cannot be traded.", "9: Book x2");
        out = run("Alice click 9 0 1", "Alice look");
        assertHas(out, "inventory 1: Book x2");
        assertHasNot(out, "9: Book");
        // Both accept, so Bob sees Confirm Trade. Alice then takes her book back, so Bob's last
        // view shows Accept Trade again: the change reset the trade.
        out = run("Alice click 82 0 1", "Alice click 36", "Bob click 36", "Bob look", "Alice click 9 0 1", "Bob look");
        assertHas(out, "Confirm Trade!");
        assertTrue(out.substring(out.lastIndexOf("window: Trade")).contains("36: Accept Trade"));
    }

    @Test
    public void whatDoesNotFitIsDroppedOnTheGround() throws Exception {
        openTrade();
        // 2304 diamonds are 36 stacks of 64 and fill Alice's inventory, so the book she receives
        // is dropped.
        String out = run("Alice give minecraft:diamond 2304", "Bob give minecraft:book 1", "Bob click 81 0 1",
            "Alice click 36", "Bob click 36", "Alice click 36", "Bob click 36");
        assertHas(out, "(dropped on the ground: Book x1)");
    }

    @Test
    public void cancellingClosingOrLeavingReturnsTheItems() throws Exception {
        openTrade();
        // Clicking 38 closes both windows and returns the offered book.
        String out = run("Bob give minecraft:book 1", "Bob click 81 0 1", "Bob click 38", "Bob look");
        assertHas(out, "[Alice] (window closed)", "inventory 0: Book x1");
        out = run("Alice /trade Bob", "Bob /trade accept", "Bob click 81 0 1", "Bob close", "Bob look");
        assertHas(out, "[Alice] [Trade] Bob cancelled the trade. Items returned.", "inventory 0: Book x1");
        out = run("Alice /trade Bob", "Bob /trade accept", "Bob click 81 0 1", "leave Bob");
        assertHas(out, "[Alice] [Trade] Bob disconnected. Trade cancelled. Items returned.", "[Alice] (window closed)");
        // The book went straight back into Bob's inventory when he left, so it is there when he
        // rejoins and his collection box stays empty.
        assertHas(run("join Bob", "Bob look"), "inventory 0: Book x1");
        assertEquals(0, PrineBex.instance.getAuctionData().getOrCreateStash(uuid("Bob")).getItemCount());
    }

    @Test
    public void returnedItemsThatDoNotFitGoToTheCollectionBox() throws Exception {
        openTrade();
        // Bob fills all 36 slots behind his offered book. Alice's 74 books become 64 + 10, and she
        // offers the 64. Then 35 stacks of diamonds fill every slot except the one holding the 10
        // books. On cancel, 54 books join that stack and the other 10 go to her collection box.
        run("Bob give minecraft:book 1", "Bob click 81 0 1", "Bob give minecraft:diamond 2304", "Alice give minecraft:book 74",
            "Alice click 81 0 1", "Alice give minecraft:diamond 2240", "Alice click 38");
        assertEquals("Book", PrineBex.instance.getAuctionData().getOrCreateStash(uuid("Bob")).getItem(0).func_82833_r());
        assertEquals(10, PrineBex.instance.getAuctionData().getOrCreateStash(uuid("Alice")).getItem(0).field_77994_a);
    }

    @Test
    public void tabCompletesSubcommandsAndPlayerNames() throws Exception {
        // A space with no letters lists the subcommands and then the online names. The letter b
        // matches Bob regardless of case.
        String out = run("join Alice", "join Bob", "Alice tab /auctions m", "Alice tab /trade ", "Alice tab /trade b");
        assertHas(out, "[Alice] completions: [mybids, myauctions]",
            "[Alice] completions: [accept, deny, cancel, help, Alice, Bob]", "[Alice] completions: [Bob]");
    }
}
