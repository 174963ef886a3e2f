/*
 * Runs one participant's trade window on the server: a 6x9 grid over the shared trade inventory,
 * then the viewer's 27 main and 9 hotbar slots. Grid clicks go to accept, cancel or own-item
 * editing, and each edit is reported to the session and redraws both windows through
 * TradeGUIManager. When a confirm leaves the session completed, executeTrade gives each side's
 * items to the other player under the session's trade lock. Cancelling, closing the window or a
 * player being offline returns items to their owners instead, with the stash taking what cannot be
 * given back.
 */
package prinebex.trade;

import java.util.UUID;

import prinebex.PrineBex;
import prinebex.config.AuctionsConfig;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public class TradeContainer extends Container {

    private final TradeInventory tradeInventory;
    /**
     * Shared with the partner's container, because openTradeGuis passes the same session to both.
     */
    private final TradeSession session;
    private final EntityPlayerMP player;

    /**
     * Grid slots are added first, so container indices 0 to 53 equal trade-inventory indices; for
     * example row 2, col 3 gives index 21 at x=62, y=54.
     */
    public TradeContainer(InventoryPlayer playerInv, TradeInventory tradeInventory, TradeSession session) {
        this.tradeInventory = tradeInventory;
        this.session = session;
        this.player = (EntityPlayerMP) playerInv.field_70458_d;

        // 6x9 trade grid: only the viewer's own item slots are editable
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                int slotIndex = col + row * 9;
                int x = 8 + col * 18;
                int y = 18 + row * 18;

                if (TradeInventory.isMyItemSlot(slotIndex)) {
                    this.func_75146_a(new TradeSlot(tradeInventory, slotIndex, x, y));
                } else {
                    this.func_75146_a(new LockedSlot(tradeInventory, slotIndex, x, y));
                }
            }
        }

        // Main inventory uses player indices 9 to 35 and starts at y=140, below the grid's last
        // row at y=108.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = 8 + col * 18;
                int y = 140 + row * 18;
                this.func_75146_a(new Slot(playerInv, col + row * 9 + 9, x, y));
            }
        }

        // Hotbar uses player indices 0 to 8 and is added last, as container indices 81 to 89.
        for (int col = 0; col < 9; col++) {
            int x = 8 + col * 18;
            int y = 198;
            this.func_75146_a(new Slot(playerInv, col, x, y));
        }
    }

    /**
     * Allows use only while the trade inventory is open and the player is its recorded viewer.
     */
    @Override
    public boolean func_75145_c(EntityPlayer player) {
        return tradeInventory.isOpen()
            && player.func_110124_au().equals(tradeInventory.getViewerUUID());
    }

    /**
     * Checks run in order: closed inventory, finished session, grid buttons, own item slots, then
     * the player's inventory. A finished session ignores every click, even clicks in the player's
     * own inventory.
     */
    @Override
    public ItemStack func_75144_a(int slotId, int clickedButton, int mode, EntityPlayer playerEntity) {
        if (!tradeInventory.isOpen()) return null;

        EntityPlayerMP clickPlayer = (EntityPlayerMP) playerEntity;
        TradeState state = session.getState();

        if (state == TradeState.COMPLETED || state == TradeState.CANCELLED) {
            return null;
        }

        if (slotId >= 0 && slotId < TradeInventory.TOTAL_SLOTS) {

            // Accept / confirm button
            if (slotId == TradeInventory.ACCEPT_SLOT) {
                handleAcceptClick(clickPlayer);
                return null;
            }

            // Cancel button
            if (slotId == TradeInventory.CANCEL_SLOT) {
                handleCancelClick(clickPlayer);
                return null;
            }

            if (TradeInventory.isMyItemSlot(slotId)) {

                // The cursor stack is checked before super runs, so a blacklisted item never lands
                // in the grid; clicks with an empty cursor are allowed.
                ItemStack cursorStack = playerEntity.field_71071_by.func_70445_o();
                if (cursorStack != null && isBlacklisted(cursorStack)) {
                    sendError(clickPlayer, "This item cannot be traded.");
                    playFailSound(clickPlayer);
                    return null;
                }

                ItemStack result = super.func_75144_a(slotId, clickedButton, mode, playerEntity);
                // Runs only after super has changed the slot, and refreshes both windows so the
                // partner sees the edit.
                session.onItemModified(playerEntity.func_110124_au());
                TradeGUIManager.getInstance().refreshBothGuis(session);
                return result;
            }

            // Grid slots that are neither buttons nor the viewer's own never reach super, so
            // partner slots stay untouched.
            return null;
        }

        // Mode 1 from the player's inventory uses the custom move below, not the default
        // shift-click transfer.
        if (mode == 1 && slotId >= TradeInventory.TOTAL_SLOTS) {
            return handleShiftClickFromInventory(slotId, clickPlayer);
        }

        return super.func_75144_a(slotId, clickedButton, mode, playerEntity);
    }

    /**
     * Before confirming, the button toggles acceptance; during confirming it confirms. Any other
     * state only refreshes. A completed trade returns early because executeTrade already closes
     * both windows.
     */
    private void handleAcceptClick(EntityPlayerMP clickPlayer) {
        TradeState state = session.getState();

        if (state == TradeState.PLACING || state == TradeState.ONE_ACCEPTED) {
            session.toggleAccept(clickPlayer.func_110124_au());
            playClickSound(clickPlayer);
        } else if (state == TradeState.CONFIRMING || state == TradeState.ONE_CONFIRMED) {
            session.confirm(clickPlayer.func_110124_au());
            playClickSound(clickPlayer);

            if (session.isCompleted()) {
                executeTrade();
                return;
            }
        }

        TradeGUIManager.getInstance().refreshBothGuis(session);
    }

    /**
     * The session is cancelled before the windows close. If closing reaches func_75134_a, it sees
     * CANCELLED and skips its own cancel-and-return path.
     */
    private void handleCancelClick(EntityPlayerMP clickPlayer) {
        session.cancel();
        returnAllItemsToOwners();
        TradeGUIManager.getInstance().closeBothGuis(session);
        playClickSound(clickPlayer);
    }

    /**
     * Moves the whole stack into the first empty own slot only, without merging into partial
     * stacks; if no own slot is empty, nothing moves.
     */
    private ItemStack handleShiftClickFromInventory(int slotId, EntityPlayerMP clickPlayer) {
        Slot sourceSlot = (Slot) this.field_75151_b.get(slotId);
        if (sourceSlot == null || !sourceSlot.func_75216_d()) return null;

        ItemStack sourceStack = sourceSlot.func_75211_c();

        if (isBlacklisted(sourceStack)) {
            sendError(clickPlayer, "This item cannot be traded.");
            playFailSound(clickPlayer);
            return null;
        }

        // Move the whole stack into the first free own trade slot
        for (int guiSlot : TradeInventory.MY_ITEM_SLOTS) {
            Slot targetSlot = (Slot) this.field_75151_b.get(guiSlot);
            if (!targetSlot.func_75216_d()) {
                // The trade slot gets a copy and the source slot is cleared, so the stack ends up
                // in exactly one place.
                targetSlot.func_75215_d(sourceStack.func_77946_l());
                sourceSlot.func_75215_d(null);
                session.onItemModified(clickPlayer.func_110124_au());
                TradeGUIManager.getInstance().refreshBothGuis(session);
                return null;
            }
        }

        return null;
    }

    /**
     * Handles shift-clicks only on the viewer's own grid slots and always returns null.
     */
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int slotIndex) {
        if (slotIndex >= 0 && slotIndex < TradeInventory.TOTAL_SLOTS && TradeInventory.isMyItemSlot(slotIndex)) {
            Slot sourceSlot = (Slot) this.field_75151_b.get(slotIndex);
            if (sourceSlot == null || !sourceSlot.func_75216_d()) return null;

            ItemStack stack = sourceSlot.func_75211_c();
            // The slot is cleared first and the copy is offered to the viewer's inventory. If the
            // call returns false and the copy's count is unchanged, nothing moved and the original
            // goes back. Otherwise any remainder stays; for example, 40 offered and 30 taken
            // leaves 10 in the slot.
            sourceSlot.func_75215_d(null);

            ItemStack left = stack.func_77946_l();
            if (!player.field_71071_by.func_70441_a(left) && left.field_77994_a == stack.field_77994_a) {
                sourceSlot.func_75215_d(stack);
                return null;
            }
            if (left.field_77994_a > 0) sourceSlot.func_75215_d(left);

            session.onItemModified(player.func_110124_au());
            TradeGUIManager.getInstance().refreshBothGuis(session);
        }
        return null;
    }

    /**
     * The lock is the session's own, so both containers of one session serialize here.
     */
    private void executeTrade() {
        synchronized (session.getTradeLock()) {
            EntityPlayerMP p1 = getOnlinePlayer(session.getPlayer1UUID());
            EntityPlayerMP p2 = getOnlinePlayer(session.getPlayer2UUID());

            // An offline partner turns completion into a cancel that returns items rather than
            // exchanging them.
            if (p1 == null || p2 == null) {
                session.cancel();
                returnAllItemsToOwners();
                TradeGUIManager.getInstance().closeBothGuis(session);
                return;
            }

            // Both lists are read before the session is cleared, and these same arrays are later
            // passed to the logger.
            ItemStack[] p1Items = session.getPlayerItems(session.getPlayer1UUID());
            ItemStack[] p2Items = session.getPlayerItems(session.getPlayer2UUID());

            session.clearAllItems();

            for (ItemStack item : p1Items) {
                if (item != null) {
                    ItemStack left = item.func_77946_l();
                    // Whatever the recipient's inventory does not take goes to func_70099_a, not
                    // to the stash the return path uses.
                    if (!p2.field_71071_by.func_70441_a(left) || left.field_77994_a > 0) {
                        p2.func_70099_a(left, 0.5f);
                    }
                }
            }

            for (ItemStack item : p2Items) {
                if (item != null) {
                    ItemStack left = item.func_77946_l();
                    if (!p1.field_71071_by.func_70441_a(left) || left.field_77994_a > 0) {
                        p1.func_70099_a(left, 0.5f);
                    }
                }
            }

            p1.field_71071_by.func_70296_d();
            p2.field_71071_by.func_70296_d();

            p1.func_145747_a(new ChatComponentText("§6[Trade] §aTrade completed with §b" + session.getPlayer2Name() + "§a!"));
            p2.func_145747_a(new ChatComponentText("§6[Trade] §aTrade completed with §b" + session.getPlayer1Name() + "§a!"));

            playClickSound(p1);
            playClickSound(p2);

            TradeLogger.logTrade(session, p1Items, p2Items);

            // Closing both windows also removes the session from TradeManager.
            TradeGUIManager.getInstance().closeBothGuis(session);
        }
    }

    /**
     * Closing an active session by hand cancels it, returns both sides' items and closes only the
     * partner's window.
     */
    @Override
    public void func_75134_a(EntityPlayer playerEntity) {
        super.func_75134_a(playerEntity);

        if (tradeInventory.isOpen()) {
            tradeInventory.func_70305_f();
        }

        TradeState state = session.getState();
        if (state != TradeState.COMPLETED && state != TradeState.CANCELLED) {
            session.cancel();
            returnAllItemsToOwners();
            TradeGUIManager.getInstance().closeOtherGui(session, playerEntity.func_110124_au());

            EntityPlayerMP other = getOnlinePlayer(session.getOtherPlayer(playerEntity.func_110124_au()));
            if (other != null) {
                // The partner is told by name; the closing player gets no message.
                other.func_145747_a(new ChatComponentText("§6[Trade] §c" + playerEntity.func_70005_c_() + " cancelled the trade. Items returned."));
            }
        }

        // Always drops this player's map entries, whatever the session state.
        TradeGUIManager.getInstance().onGuiClosed(playerEntity.func_110124_au());
    }

    private void returnAllItemsToOwners() {
        returnItemsToOwner(session.getPlayer1UUID());
        returnItemsToOwner(session.getPlayer2UUID());
    }

    /**
     * An online owner is offered a copy, and any remainder goes to the stash; for an offline owner
     * the stack goes to the stash unchanged. All ITEMS_PER_PLAYER slots are then emptied.
     */
    private void returnItemsToOwner(UUID ownerUUID) {
        ItemStack[] items = session.getPlayerItems(ownerUUID);
        EntityPlayerMP owner = getOnlinePlayer(ownerUUID);

        // Items that don't fit (or whose owner is offline) go to the stash
        for (ItemStack item : items) {
            if (item != null) {
                if (owner != null) {
                    ItemStack left = item.func_77946_l();
                    if (!owner.field_71071_by.func_70441_a(left) || left.field_77994_a > 0) {
                        PrineBex.instance.getAuctionData().addStashItem(ownerUUID, left);
                    }
                } else {
                    PrineBex.instance.getAuctionData().addStashItem(ownerUUID, item);
                }
            }
        }

        for (int i = 0; i < TradeSession.ITEMS_PER_PLAYER; i++) {
            session.setItem(ownerUUID, i, null);
        }

        if (owner != null) {
            owner.field_71071_by.func_70296_d();
        }
    }

    /**
     * Matching is case-insensitive against trimmed config entries, so " Foo:Bar " matches
     * "foo:bar". A null stack, an empty list or a missing registry name means not blacklisted.
     */
    private boolean isBlacklisted(ItemStack stack) {
        if (stack == null || AuctionsConfig.tradeBlacklistedItems.length == 0) return false;

        String registryName = Item.field_150901_e.func_148750_c(stack.func_77973_b());
        if (registryName == null) return false;

        for (String blacklisted : AuctionsConfig.tradeBlacklistedItems) {
            if (registryName.equalsIgnoreCase(blacklisted.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of the server's player list; returns null when the UUID is not online.
     */
    private EntityPlayerMP getOnlinePlayer(UUID uuid) {
        for (EntityPlayerMP p : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            if (p.func_110124_au().equals(uuid)) return p;
        }
        return null;
    }

    private void sendError(EntityPlayerMP player, String message) {
        player.func_145747_a(new ChatComponentText("§6[Trade] §c" + message));
    }

    private void playClickSound(EntityPlayerMP player) {
        player.field_70170_p.func_72956_a(player, "random.click", 0.5f, 1.0f);
    }

    private void playFailSound(EntityPlayerMP player) {
        player.field_70170_p.func_72956_a(player, "note.bass", 0.5f, 0.5f);
    }

    /**
     * Used for partner and button slots: each override answers false or 0, keeping them
     * display-only.
     */
    private static class LockedSlot extends Slot {
        public LockedSlot(IInventory inventory, int slotIndex, int x, int y) {
            super(inventory, slotIndex, x, y);
        }

        @Override
        public boolean func_75214_a(ItemStack stack) {
            return false;
        }

        @Override
        public boolean func_82869_a(EntityPlayer player) {
            return false;
        }

        @Override
        public int func_75219_a() {
            return 0;
        }
    }

    /**
     * Placement defers to the inventory's func_94041_b check for this index; taking is allowed for
     * any player.
     */
    private static class TradeSlot extends Slot {
        public TradeSlot(IInventory inventory, int slotIndex, int x, int y) {
            super(inventory, slotIndex, x, y);
        }

        @Override
        public boolean func_75214_a(ItemStack stack) {
            return field_75224_c.func_94041_b(getSlotIndex(), stack);
        }

        @Override
        public boolean func_82869_a(EntityPlayer player) {
            return true;
        }

        @Override
        public int func_75219_a() {
            return 64;
        }

        @Override
        public void func_75218_e() {
            // Forwards slot changes to the backing inventory.
            field_75224_c.func_70296_d();
        }
    }
}
