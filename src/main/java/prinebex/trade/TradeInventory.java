package prinebex.trade;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

/**
 * Virtual inventory for a player's side of the trade, displayed in a 6-row GUI.
 *
 * <pre>
 * Layout (54 slots):
 * Row 0 (slots  0-8):  [YOUR label][glass][glass][glass][TRADE][OTHER label][glass][glass][glass]
 * Row 1 (slots  9-17): [myItem0][myItem1][myItem2][myItem3][DIV][oppItem0][oppItem1][oppItem2][oppItem3]
 * Row 2 (slots 18-26): [myItem4][myItem5][myItem6][myItem7][DIV][oppItem4][oppItem5][oppItem6][oppItem7]
 * Row 3 (slots 27-35): [myItem8][myItem9][myItem10][myItem11][DIV][oppItem8][oppItem9][oppItem10][oppItem11]
 * Row 4 (slots 36-44): [ACCEPT][glass][CANCEL][glass][DIV][INFO][glass][glass][glass]
 * Row 5 (slots 45-53): [MY STATUS x4][DIV][OTHER STATUS x4]
 * </pre>
 *
 * The viewer's own item slots map to their trade session slots 0-11 (in row-major order).
 */
public class TradeInventory implements IInventory {

    public static final int TOTAL_SLOTS = 54;

    // The viewer's own items are shown on the left panel, the other player's items on the right panel
    public static final int[] MY_ITEM_SLOTS = {9, 10, 11, 12, 18, 19, 20, 21, 27, 28, 29, 30};
    public static final int[] OTHER_ITEM_SLOTS = {14, 15, 16, 17, 23, 24, 25, 26, 32, 33, 34, 35};

    // Divider slots (the vertical divider between left and right panels)
    public static final int[] DIVIDER_SLOTS = {4, 13, 22, 31, 40, 49};

    // Status indicator slots (row 5 — which slots show each player's accept/confirm status)
    public static final int[] MY_STATUS_SLOTS = {45, 46, 47, 48};
    public static final int[] OTHER_STATUS_SLOTS = {50, 51, 52, 53};

    // Utility slots
    public static final int ACCEPT_SLOT = 36;
    public static final int CANCEL_SLOT = 38;
    public static final int INFO_SLOT = 41;

    private final EntityPlayerMP viewer; // the player who opened this GUI
    private final UUID viewerUUID;
    private final TradeSession session;
    private final boolean isPlayer1; // true if viewer is trade player 1

    private ItemStack[] displayedItems;
    private boolean isOpen = false;

    public TradeInventory(EntityPlayerMP viewer, TradeSession session, boolean isPlayer1) {
        this.viewer = viewer;
        this.viewerUUID = viewer.func_110124_au();
        this.session = session;
        this.isPlayer1 = isPlayer1;
        this.displayedItems = new ItemStack[TOTAL_SLOTS];
    }

    /**
     * Refresh the displayed items from the trade session.
     */
    public void refreshDisplay() {
        // The whole grid is rebuilt from the session on every refresh. A slot that no branch below
        // fills, such as the accept button in any state other than the placing and confirming
        // ones, stays empty.
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            displayedItems[i] = null;
        }

        TradeState state = session.getState();
        UUID otherUUID = session.getOtherPlayer(viewerUUID);
        String otherName = session.getOtherPlayerName(viewerUUID);

        // === Row 0: Top decoration ===
        for (int col = 0; col < 9; col++) {
            if (col == 4) {
                // Trade title block
                displayedItems[4] = createNamedItem(Items.field_151156_bN, 1, 0, "§6§lTrade");
            } else if (col < 4) {
                // Left decoration
                displayedItems[col] = createDecorativeItem(1); // orange
            } else {
                // Right decoration
                displayedItems[col] = createDecorativeItem(3); // light blue
            }
        }

        // === Row 0: "Your Items" / "Their Items" labels ===
        // Slots 0 and 5 have panel headers
        setItemNameAndLore(displayedItems[0], "§6Your Items", "§7Place items to trade");
        // Relabels slot 5, which the row loop just filled with glass. setItemNameAndLore does
        // nothing on a null stack, so these calls must come after the row loop.
        setItemNameAndLore(displayedItems[5], "§b" + otherName + "'s Items", "§7Items offered to you");

        // === Item slots ===
        // My items (left side)
        ItemStack[] myItems = session.getItems(viewerUUID);
        for (int i = 0; i < MY_ITEM_SLOTS.length; i++) {
            // Assumes the session returns at least twelve entries per player. Entry i goes to the
            // i-th listed GUI slot, so entry 4 lands in GUI slot 18.
            displayedItems[MY_ITEM_SLOTS[i]] = myItems[i];
        }

        // Other player's items (right side)
        ItemStack[] otherItems = session.getItems(otherUUID);
        for (int i = 0; i < OTHER_ITEM_SLOTS.length; i++) {
            displayedItems[OTHER_ITEM_SLOTS[i]] = otherItems[i];
        }

        // === Dividers ===
        boolean isConfirmPhase = (state == TradeState.CONFIRMING || state == TradeState.ONE_CONFIRMED);
        int dividerColor = isConfirmPhase ? 4 : 0; // yellow during confirm, white otherwise
        String dividerName = isConfirmPhase ? "§e§lConfirm?" : " ";
        for (int slot : DIVIDER_SLOTS) {
            // Slot 4 is both in the top row and in DIVIDER_SLOTS. Skipping it keeps the title
            // block instead of a divider pane.
            if (slot == 4) continue; // trade title already here
            displayedItems[slot] = createDecorativeItem(dividerColor);
            setItemNameAndLore(displayedItems[slot], dividerName);
        }

        // === Row 4: Action buttons ===
        boolean myAccepted = session.hasAccepted(viewerUUID);
        boolean myConfirmed = session.hasConfirmed(viewerUUID);

        // Accept/Confirm button
        if (state == TradeState.PLACING || state == TradeState.ONE_ACCEPTED) {
            if (myAccepted) {
                displayedItems[ACCEPT_SLOT] = createWool(5); // lime wool
                setItemNameAndLore(displayedItems[ACCEPT_SLOT],
                        "§a§l✔ Accepted!", "§7Waiting for " + otherName + "...", "§7Click to un-accept");
            } else {
                displayedItems[ACCEPT_SLOT] = createWool(13); // green wool
                setItemNameAndLore(displayedItems[ACCEPT_SLOT],
                        "§a§lAccept Trade", "§7Click to accept the trade");
            }
        } else if (state == TradeState.CONFIRMING || state == TradeState.ONE_CONFIRMED) {
            if (myConfirmed) {
                displayedItems[ACCEPT_SLOT] = createWool(5); // lime wool
                setItemNameAndLore(displayedItems[ACCEPT_SLOT],
                        "§a§l✔ Confirmed!", "§7Waiting for " + otherName + "...");
            } else {
                displayedItems[ACCEPT_SLOT] = createWool(4); // yellow wool
                setItemNameAndLore(displayedItems[ACCEPT_SLOT],
                        "§e§lConfirm Trade!", "§7Both sides accepted.", "§7Click to confirm the trade!");
            }
        }

        // Cancel button
        displayedItems[CANCEL_SLOT] = createWool(14); // red wool
        setItemNameAndLore(displayedItems[CANCEL_SLOT],
                "§c§lCancel Trade", "§7Click to cancel and return items");

        // Gaps beside the cancel button
        displayedItems[37] = createDecorativeItem(7); // gray
        displayedItems[39] = createDecorativeItem(7); // gray

        // Info item showing the other player's name
        displayedItems[INFO_SLOT] = createNamedItem(Items.field_151121_aF, 1, 0, "§e" + otherName);

        // Remaining row 4 slots are gray decoration
        displayedItems[42] = createDecorativeItem(7);
        displayedItems[43] = createDecorativeItem(7);
        displayedItems[44] = createDecorativeItem(7);

        // === Row 5: Status indicators ===
        boolean otherAccepted = session.hasAccepted(otherUUID);
        boolean otherConfirmed = session.hasConfirmed(otherUUID);

        // My status (left group)
        int myStatusColor;
        String myStatusName;
        // Confirmed is checked before accepted, so a player who has done both shows "Confirmed".
        // Both states use the lime colour, and only the label differs.
        if (myConfirmed) {
            myStatusColor = 5; // lime
            myStatusName = "§a✔ Confirmed";
        } else if (myAccepted) {
            myStatusColor = 5;
            myStatusName = "§a✔ Accepted";
        } else {
            myStatusColor = 7; // gray
            myStatusName = "§7Not accepted";
        }

        // Other status (right group)
        int otherStatusColor;
        String otherStatusName;
        if (otherConfirmed) {
            otherStatusColor = 5;
            otherStatusName = "§a✔ Confirmed";
        } else if (otherAccepted) {
            otherStatusColor = 5;
            otherStatusName = "§a✔ Accepted";
        } else {
            otherStatusColor = 7;
            otherStatusName = "§7Not accepted";
        }

        for (int slot : MY_STATUS_SLOTS) {
            displayedItems[slot] = createDecorativeItem(myStatusColor);
            setItemNameAndLore(displayedItems[slot], myStatusName);
        }
        for (int slot : OTHER_STATUS_SLOTS) {
            displayedItems[slot] = createDecorativeItem(otherStatusColor);
            setItemNameAndLore(displayedItems[slot], otherStatusName);
        }
    }

    /**
     * Map a GUI slot to a trade session slot index (0-11).
     * Returns -1 if not a my-item slot.
     */
    public int guiSlotToTradeSlot(int guiSlot) {
        // The trade slot is the position in MY_ITEM_SLOTS. For example, GUI slot 18 maps to 4 and
        // slot 30 to 11, and any slot not listed, including the other player's, gives -1.
        for (int i = 0; i < MY_ITEM_SLOTS.length; i++) {
            if (MY_ITEM_SLOTS[i] == guiSlot) return i;
        }
        return -1;
    }

    /**
     * Check if a GUI slot is a player's own item slot (can place items in).
     */
    public static boolean isMyItemSlot(int slot) {
        for (int s : MY_ITEM_SLOTS) if (s == slot) return true;
        return false;
    }

    /**
     * Check if a GUI slot is the other player's item slot (display only).
     */
    public static boolean isOtherItemSlot(int slot) {
        for (int s : OTHER_ITEM_SLOTS) if (s == slot) return true;
        return false;
    }

    // --- Helper item creators ---

    private ItemStack createDecorativeItem(int color) {
        ItemStack glass = new ItemStack(Blocks.field_150397_co, 1, color);
        // A single space gives the pane a blank name in place of the default item name.
        setItemNameAndLore(glass, " ");
        return glass;
    }

    private ItemStack createWool(int color) {
        return new ItemStack(Blocks.field_150325_L, 1, color);
    }

    private ItemStack createNamedItem(Item item, int count, int meta, String name) {
        ItemStack stack = new ItemStack(item, count, meta);
        setItemNameAndLore(stack, name);
        return stack;
    }

    private void setItemNameAndLore(ItemStack item, String name, String... loreLines) {
        if (item == null) return;
        // Stacks without a tag get a fresh compound attached before the display data is written.
        NBTTagCompound nbt = item.func_77978_p();
        if (nbt == null) {
            nbt = new NBTTagCompound();
            item.func_77982_d(nbt);
        }
        // The display compound is stored back onto the tag below, so a compound newly made here is
        // not lost.
        NBTTagCompound display = nbt.func_74775_l("display");
        display.func_74778_a("Name", name);
        // Lore is replaced only when lines are given. A call with a name alone keeps any lore
        // already on the stack.
        if (loreLines.length > 0) {
            NBTTagList loreList = new NBTTagList();
            for (String line : loreLines) {
                loreList.func_74742_a(new NBTTagString(line));
            }
            display.func_74782_a("Lore", loreList);
        }
        nbt.func_74782_a("display", display);
    }

    // --- IInventory implementation ---

    @Override public int func_70302_i_() { return TOTAL_SLOTS; }

    @Override
    public ItemStack func_70301_a(int slot) {
        if (slot < 0 || slot >= TOTAL_SLOTS) return null;
        return displayedItems[slot];
    }

    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        // Slot removal (shift-click or dragging out of GUI)
        int tradeSlot = guiSlotToTradeSlot(slot);
        // Only the viewer's twelve item slots give anything up. Decoration, buttons and the other
        // player's items return null.
        if (tradeSlot < 0) return null; // can't remove from non-trade slots

        ItemStack current = session.getItem(viewerUUID, tradeSlot);
        if (current == null) return null;

        ItemStack result;
        // When the stack holds no more than the requested amount, the session's own stack object
        // is handed back and the slot cleared. Otherwise the split takes the amount off that same
        // stored stack, so the session keeps the remainder without another setItem.
        if (current.field_77994_a <= amount) {
            result = current;
            session.setItem(viewerUUID, tradeSlot, null);
        } else {
            result = current.func_77979_a(amount);
            if (current.field_77994_a == 0) {
                session.setItem(viewerUUID, tradeSlot, null);
            }
        }
        // Re-reads the session slot so the cached display matches what is left, e.g. 10 of 64
        // taken leaves 54 shown.
        displayedItems[slot] = session.getItem(viewerUUID, tradeSlot);
        return result;
    }

    @Override
    public ItemStack func_70304_b(int slot) {
        int tradeSlot = guiSlotToTradeSlot(slot);
        if (tradeSlot < 0) return null;
        // Returns the session's stack and empties that slot. Slots outside the viewer's twelve
        // give null.
        ItemStack item = session.getItem(viewerUUID, tradeSlot);
        if (item != null) session.setItem(viewerUUID, tradeSlot, null);
        return item;
    }

    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        int tradeSlot = guiSlotToTradeSlot(slot);
        // Writes to any other slot are dropped, so container updates can't overwrite decoration,
        // buttons or the other player's items.
        if (tradeSlot < 0) return;
        session.setItem(viewerUUID, tradeSlot, stack);
        displayedItems[slot] = stack;
    }

    @Override public String func_145825_b() { return "Trade"; }
    @Override public boolean func_145818_k_() { return true; }
    @Override public int func_70297_j_() { return 64; }
    /**
     * Changes go straight to the session in the setters, so there is nothing extra to save here.
     */
    @Override public void func_70296_d() {} // markDirty — no-op
    @Override public boolean func_70300_a(EntityPlayer player) {
        // Usable only between open and close of this inventory, and only by the player it was
        // built for.
        return isOpen && player.func_110124_au().equals(viewerUUID);
    }
    @Override public void func_70295_k_() { isOpen = true; }
    @Override public void func_70305_f() { isOpen = false; }
    /**
     * This check allows only the viewer's own slots, so nothing is placed into the other player's
     * panel or onto buttons and decoration.
     */
    @Override public boolean func_94041_b(int slot, ItemStack stack) {
        // Only allow placing items in your own slots
        return isMyItemSlot(slot);
    }

    // --- Accessors ---

    public TradeSession getSession() { return session; }
    public EntityPlayerMP getViewer() { return viewer; }
    public UUID getViewerUUID() { return viewerUUID; }
    public boolean isPlayer1() { return isPlayer1; }
    public boolean isOpen() { return isOpen; }
}
