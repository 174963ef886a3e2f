/*
 * Tests RyoHelper against one player inventory per test. It counts the balance over the five coin
 * kinds and gives an amount as the highest coins, dropping what has no room. It also removes one
 * coin of a kind, checks room for an amount and formats amounts as text. The asserted values show
 * each kind is worth nine of the next one down: bronze 1, silver 9, gold 81, diamond 729, emerald
 * 6561.
 */
package prinebex;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import narutodestination.Mathioks.AddedItems;
import prinebex.util.RyoHelper;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Counting, giving and taking Ryo coins in a player's inventory. */
public class RyoHelperTest {

    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty world and
     * inventory.
     */
    private final World world = new World();
    private final EntityPlayerMP player = new EntityPlayerMP(world, new GameProfile(UUID.randomUUID(), "Bob"));

    private void give(net.minecraft.item.Item item, int count) {
        player.field_71071_by.func_70441_a(new ItemStack(item, count));
    }

    @Test
    public void balanceCountsEveryDenominationAndNothingElse() {
        give(AddedItems.RyoEmerald, 1);
        give(AddedItems.RyoDiamond, 2);
        // These five stacks of a non-Ryo item must add nothing to the balance or the counts.
        give(Items.field_151045_i, 5);
        give(AddedItems.RyoGold, 3);
        give(AddedItems.RyoSilver, 4);
        give(AddedItems.RyoBronze, 70);
        // 6561 + 1458 + 243 + 36 + 70 = 8368. The 70 bronze are counted as they are and are not
        // converted to higher coins.
        assertEquals(6561 + 2 * 729 + 3 * 81 + 4 * 9 + 70, RyoHelper.getPlayerBalance(player));
        // Counts are ordered from bronze up to emerald.
        assertArrayEquals(new int[] {70, 4, 3, 2, 1}, RyoHelper.getInventoryRyoCounts(player));
    }

    @Test
    public void giveUsesTheHighestDenominationsAndDropsWhatDoesNotFit() {
        // The amount breaks down as 65 emeralds, one diamond, one gold, one silver and 2 bronze,
        // giving {2, 1, 1, 1, 65}. Emerald is the top kind, so all 65 stay emeralds.
        RyoHelper.giveRyo(player, 64 * 6561 + 6561 + 729 + 81 + 9 + 2);
        assertArrayEquals(new int[] {2, 1, 1, 1, 65}, RyoHelper.getInventoryRyoCounts(player));
        RyoHelper.giveRyo(player, 0);
        RyoHelper.giveRyo(player, -5);
        // Six stacks means 64 + 1 emeralds plus one stack of each other kind, so giving zero or a
        // negative amount added nothing.
        assertEquals(6, countStacks());
        EntityPlayerMP full = new EntityPlayerMP(world, new GameProfile(UUID.randomUUID(), "Carol"));
        // 35 full stacks leave one slot, and 63 silver fill it to one short of 64. Giving 18 means
        // 2 silver: one joins that stack and the other is dropped.
        full.field_71071_by.func_70441_a(new ItemStack(Items.field_151045_i, 64 * 35));
        full.field_71071_by.func_70441_a(new ItemStack(AddedItems.RyoSilver, 63));
        RyoHelper.giveRyo(full, 18);
        assertEquals(1, world.droppedItems.size());
        assertEquals(AddedItems.RyoSilver, world.droppedItems.get(0).func_77973_b());
        assertEquals(1, world.droppedItems.get(0).field_77994_a);
    }

    private int countStacks() {
        int stacks = 0;
        // Only the first 36 inventory slots are counted.
        for (int i = 0; i < 36; i++) if (player.field_71071_by.func_70301_a(i) != null) stacks++;
        return stacks;
    }

    @Test
    public void removeOneTakesASingleCoinOfTheDenomination() {
        give(AddedItems.RyoGold, 1);
        // Index 2 is gold, the same order as the counts array. The second call fails once the only
        // coin is gone, and index 7 is not one of the five kinds.
        assertTrue(RyoHelper.removeOneRyo(player, 2));
        assertFalse(RyoHelper.removeOneRyo(player, 2));
        assertFalse(RyoHelper.removeOneRyo(player, 7));
        assertEquals(0, countStacks());
    }

    @Test
    public void spaceCheckCountsFreeSlotsAndRoomOnCoinStacks() {
        // 34 full slots and 60 gold leave one free slot and room for 4 more gold. 4 gold + 1
        // silver fits. 5 gold need the free slot as well as the silver, and one more bronze needs
        // a second slot, so both of those fail.
        give(Items.field_151045_i, 64 * 34);
        give(AddedItems.RyoGold, 60);
        assertTrue(RyoHelper.hasInventorySpaceForRyo(player, 4 * 81 + 9));
        assertFalse(RyoHelper.hasInventorySpaceForRyo(player, 5 * 81 + 9));
        assertFalse(RyoHelper.hasInventorySpaceForRyo(player, 4 * 81 + 9 + 1));
        assertTrue(RyoHelper.hasInventorySpaceForRyo(player, 0));
    }

    @Test
    public void amountsAreFormattedWithTheirBreakdown() {
        // Zero prints as Broke. The plain form uses thousands commas, and the detailed form lists
        // only the kinds present: 7291 = 6561 + 729 + 1.
        assertEquals("Broke", RyoHelper.formatRyo(0));
        assertEquals("12,345 Ryo", RyoHelper.formatRyo(12345));
        assertEquals("1 Emerald 1 Diamond 1 Bronze (7,291 total)", RyoHelper.formatRyoDetailed(7291));
    }
}
