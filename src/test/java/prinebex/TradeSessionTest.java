/*
 * Tests TradeSession directly, without the console. Each side first toggles accept: PLACING, then
 * ONE_ACCEPTED, then CONFIRMING once both have. Then each side confirms: ONE_CONFIRMED, then
 * completed. Item changes move the state back, and setItem only stores stacks for the two traders.
 */
package prinebex;

import java.util.UUID;

import prinebex.trade.TradeSession;
import prinebex.trade.TradeState;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The trade's two-phase state machine: accept, then confirm; changes reset it. */
public class TradeSessionTest {

    private final UUID alice = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();
    private final TradeSession session = new TradeSession("TRADE-1", alice, "Alice", bob, "Bob");

    @Test
    public void bothAcceptThenBothConfirmCompletesTheTrade() {
        // Confirming before both sides have accepted returns false.
        assertFalse(session.confirm(alice));
        assertTrue(session.toggleAccept(alice));
        assertEquals(TradeState.ONE_ACCEPTED, session.getState());
        // toggleAccept returns the new accept flag, so a second toggle takes the acceptance back.
        assertFalse(session.toggleAccept(alice));
        assertEquals(TradeState.PLACING, session.getState());
        session.toggleAccept(alice);
        session.toggleAccept(bob);
        assertEquals(TradeState.CONFIRMING, session.getState());
        // Once in confirming, accept can no longer be toggled.
        assertFalse(session.toggleAccept(alice));
        assertTrue(session.confirm(bob));
        assertEquals(TradeState.ONE_CONFIRMED, session.getState());
        assertTrue(session.confirm(alice));
        assertTrue(session.isCompleted());
    }

    @Test
    public void changingItemsResetsAcceptanceAndConfirmation() {
        session.toggleAccept(alice);
        session.toggleAccept(bob);
        session.confirm(alice);
        // A change made after a confirm goes back to PLACING and clears both flags.
        session.onItemModified(bob);
        assertEquals(TradeState.PLACING, session.getState());
        assertFalse(session.hasAccepted(alice) || session.hasConfirmed(alice));
        session.toggleAccept(alice);
        // Bob's change leaves Alice's acceptance in place, but her own change removes it.
        session.onItemModified(bob);
        assertEquals(TradeState.ONE_ACCEPTED, session.getState());
        session.onItemModified(alice);
        assertEquals(TradeState.PLACING, session.getState());
    }

    @Test
    public void itemsStayOnTheirOwnersSide() {
        // setItem returns null both for a stored stack and for the refused slot 12 and unknown
        // player, so only the lengths below tell them apart.
        assertNull(session.setItem(alice, 0, new ItemStack(Items.field_151122_aG)));
        assertNull(session.setItem(alice, 12, new ItemStack(Items.field_151045_i)));
        assertNull(session.setItem(UUID.randomUUID(), 0, new ItemStack(Items.field_151045_i)));
        assertEquals(1, session.getPlayerItems(alice).length);
        assertEquals(0, session.getPlayerItems(bob).length);
        session.clearAllItems();
        assertEquals(0, session.getPlayerItems(alice).length);
    }
}
