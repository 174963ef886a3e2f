/*
 * Runs the server-side auction screen on one chest-style container. It lays out 54 display slots
 * for the auction view above the player's 27 inventory slots and 9 hotbar slots, and no slot
 * accepts or gives items directly. A click on an auction slot goes to handleSlotClick, which picks
 * a handler from the current mode stored in the AuctionInventory. Each handler checks its
 * conditions, changes the shared AuctionData (auctions, bids, collection-box stashes,
 * notifications) or the view state, sends chat feedback and a sound, and then calls one of the
 * inventory's load methods to redraw. Closing the container returns any staged Ryo and notifies
 * AuctionGUIManager.
 */
package prinebex.gui;

import java.io.File;
import java.util.List;
import java.util.UUID;

import prinebex.PrineBex;
import prinebex.config.AuctionsConfig;
import prinebex.data.Auction;
import prinebex.data.AuctionData;
import prinebex.data.PlayerStash;
import prinebex.util.RyoHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * Container for the auction GUI. All actions are server-side only.
 * Slots are visual-only; all interactions are routed through slotClick.
 */
public class AuctionContainer extends Container {

    /**
     * Shared view state for this screen: current mode, page numbers, selected auction, staged Ryo
     * and price builder. Every handler reads and changes it, and it also gives access to
     * AuctionData.
     */
    private final AuctionInventory auctionInventory;
    /**
     * Cast from playerInv.field_70458_d, so building this container with an inventory whose owner
     * is not an EntityPlayerMP throws ClassCastException. The handlers work on the player passed
     * to each call.
     */
    private final EntityPlayerMP player;

    /**
     * Adds 90 slots in a fixed order: 54 auction slots, then 27 main-inventory slots, then 9
     * hotbar slots. Because the auction slots come first, container indices 0-53 equal auction
     * inventory indices, and func_75144_a depends on that.
     */
    public AuctionContainer(InventoryPlayer playerInv, AuctionInventory auctionInv) {
        this.auctionInventory = auctionInv;
        this.player = (EntityPlayerMP) playerInv.field_70458_d;

        // Top 54 slots: custom auction inventory (6 rows x 9 columns)
        // These slots are display-only; all actions are handled via slotClick override
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 9; col++) {
                // Row-major index at an 18-pixel pitch. For example, row 2 and column 3 give index
                // 21 at x = 8 + 54 = 62 and y = 18 + 36 = 54.
                int slotIndex = col + row * 9;
                int x = 8 + col * 18;
                int y = 18 + row * 18;
                this.func_75146_a(new LockedSlot(auctionInv, slotIndex, x, y));
            }
        }

        // Player main inventory (3 rows x 9 columns)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int x = 8 + col * 18;
                int y = 140 + row * 18;
                // The +9 offset maps these rows to player inventory indices 9-35, with 0-8 left to
                // the hotbar loop below. Row 0, column 0 is player index 9, which becomes
                // container slot 54 at y = 140.
                this.func_75146_a(new LockedSlot(playerInv, col + row * 9 + 9, x, y));
            }
        }

        // Player hotbar (1 row x 9 columns)
        for (int col = 0; col < 9; col++) {
            int x = 8 + col * 18;
            // The third main row sits at y = 176 and ends at 194, so the hotbar at 198 leaves a
            // 4-pixel gap, as the usual chest layout does.
            int y = 198;
            this.func_75146_a(new LockedSlot(playerInv, col, x, y));
        }
    }

    @Override
    public boolean func_75145_c(EntityPlayer entityPlayer) {
        // Both conditions must hold: the auction inventory is still open and its own func_70300_a
        // check passes for this player. Closing the inventory therefore ends the container's
        // validity.
        return auctionInventory.isOpen() && auctionInventory.func_70300_a(entityPlayer);
    }

    @Override
    public ItemStack func_75144_a(int slotId, int clickedButton, int mode, EntityPlayer entityPlayer) {
        // After the inventory is closed, clicks do nothing. Every path through this method returns
        // null.
        if (!auctionInventory.isOpen()) return null;

        // Custom inventory slots: 0-53
        if (slotId >= 0 && slotId < AuctionInventory.TOTAL_SLOTS) {
            // field_75151_b holds slots in the order they were added, so indices 0-53 are the
            // LockedSlots built over auctionInventory. The inventory check below confirms that
            // before the click is handled.
            Slot slot = (Slot) this.field_75151_b.get(slotId);
            // LockedSlot wraps auctionInventory, so slotNumber is 0-53
            if (slot != null && slot.field_75224_c == auctionInventory) {
                // Auction clicks are handled here and return null. Clicks in the player's own 36
                // slots fall through to the final return null and have no effect.
                handleSlotClick(slotId, clickedButton, (EntityPlayerMP) entityPlayer);
                return null;
            }
        }

        // Player inventory clicks are blocked
        return null;
    }

    /**
     * Routes one auction-slot click. currentMode must not be null, because equals is called on it
     * first. A mode with no case in the switch ignores the click.
     */
    private void handleSlotClick(int slotIndex, int clickedButton, EntityPlayerMP player) {
        String currentMode = auctionInventory.getCurrentMode();

        // Navigation slots at bottom row (45-53)
        if (slotIndex >= AuctionInventory.NAV_ROW_START && !currentMode.equals(AuctionInventory.MODE_BID_BUILDER) && !currentMode.equals(AuctionInventory.MODE_CREATE_SET_PRICE) && !currentMode.equals(AuctionInventory.MODE_STASH)) {
            // In every other mode, clicks in the bottom row (NAV_ROW_START and above) go to shared
            // navigation and never reach the mode handler. The bid builder, the price builder and
            // the stash are exempt: their handlers receive bottom-row clicks too, and the stash
            // handler has its own navigation block.
            handleNavigationClick(slotIndex, player);
            return;
        }

        switch (currentMode) {
            case AuctionInventory.MODE_MAIN_MENU:
                handleMainMenuClick(slotIndex, player); break;
            case AuctionInventory.MODE_BROWSE_AUCTIONS:
                handleBrowseClick(slotIndex, player); break;
            case AuctionInventory.MODE_MY_AUCTIONS:
                handleMyAuctionsClick(slotIndex, player); break;
            case AuctionInventory.MODE_MY_BIDS:
                handleMyBidsClick(slotIndex, player); break;
            case AuctionInventory.MODE_CREATE_AUCTION:
                handleCreateAuctionClick(slotIndex, player); break;
            case AuctionInventory.MODE_CREATE_SET_PRICE:
                handleSetPriceClick(slotIndex, player); break;
            case AuctionInventory.MODE_CREATE_SET_DURATION:
                handleSetDurationClick(slotIndex, player); break;
            case AuctionInventory.MODE_AUCTION_DETAIL:
                handleAuctionDetailClick(slotIndex, player); break;
            case AuctionInventory.MODE_BID_BUILDER:
                handleBidBuilderClick(slotIndex, player); break;
            case AuctionInventory.MODE_ADMIN_PANEL:
                handleAdminPanelClick(slotIndex, player); break;
            case AuctionInventory.MODE_ADMIN_EVENT:
                handleAdminEventClick(slotIndex, player); break;
            case AuctionInventory.MODE_STASH:
                handleStashClick(slotIndex, player); break;
        }
    }

    // ==================== Navigation ====================

    private void handleNavigationClick(int slotIndex, EntityPlayerMP player) {
        // Page navigation for list views. PREV_SLOT only moves back when the result is at least 0,
        // so clicking it on page 0 does nothing and plays no sound. NEXT_SLOT increments the page
        // without an upper check in this method. A slot in the row that matches no case is
        // ignored.
        switch (slotIndex) {
            case AuctionInventory.PREV_SLOT:
                int prevPage = auctionInventory.getCurrentPage() - 1;
                if (prevPage >= 0) {
                    auctionInventory.setCurrentPage(prevPage);
                    auctionInventory.refreshCurrentView();
                    playClickSound(player);
                }
                break;
            case AuctionInventory.BACK_SLOT:
                handleBackButton(player);
                playClickSound(player);
                break;
            case AuctionInventory.REFRESH_SLOT:
                auctionInventory.refreshCurrentView();
                playClickSound(player);
                break;
            case AuctionInventory.NEXT_SLOT:
                auctionInventory.setCurrentPage(auctionInventory.getCurrentPage() + 1);
                auctionInventory.refreshCurrentView();
                playClickSound(player);
                break;
        }
    }

    /**
     * Maps each mode to the screen that Back leads to. List screens and the stash reset the page
     * to 0 and return to the main menu. Sub-screens return to their parent, and any mode not
     * listed falls back to the main menu.
     */
    private void handleBackButton(EntityPlayerMP player) {
        String mode = auctionInventory.getCurrentMode();
        switch (mode) {
            case AuctionInventory.MODE_BROWSE_AUCTIONS:
            case AuctionInventory.MODE_MY_AUCTIONS:
            case AuctionInventory.MODE_MY_BIDS:
            case AuctionInventory.MODE_CREATE_AUCTION:
            case AuctionInventory.MODE_ADMIN_PANEL:
            case AuctionInventory.MODE_STASH:
                auctionInventory.setCurrentPage(0);
                auctionInventory.loadMainMenu();
                break;
            case AuctionInventory.MODE_AUCTION_DETAIL:
                // previousMode is set by the three list handlers before they open a detail view.
                // Any other value, including null, returns to the browse list.
                String prevMode = auctionInventory.getPreviousMode();
                auctionInventory.setCurrentPage(0);
                if (AuctionInventory.MODE_MY_AUCTIONS.equals(prevMode)) {
                    auctionInventory.loadMyAuctions();
                } else if (AuctionInventory.MODE_MY_BIDS.equals(prevMode)) {
                    auctionInventory.loadMyBids();
                } else {
                    auctionInventory.loadBrowseAuctions();
                }
                break;
            case AuctionInventory.MODE_BID_BUILDER:
                // Return staged Ryo
                auctionInventory.returnStagedRyo();
                auctionInventory.loadAuctionDetail(auctionInventory.getSelectedAuctionId());
                break;
            case AuctionInventory.MODE_CREATE_SET_PRICE:
                // Back to create_auction, reset price builder
                auctionInventory.setPriceBuilderActive(false);
                auctionInventory.loadCreateAuction();
                break;
            case AuctionInventory.MODE_CREATE_SET_DURATION:
                auctionInventory.loadCreateAuction();
                break;
            case AuctionInventory.MODE_ADMIN_EVENT:
                auctionInventory.loadAdminPanel();
                break;
            default:
                auctionInventory.loadMainMenu();
                break;
        }
    }

    // ==================== Main Menu ====================

    private void handleMainMenuClick(int slotIndex, EntityPlayerMP player) {
        // Fixed button positions on the main menu. Any other slot in rows 0-4 is ignored, and the
        // bottom row never reaches this method.
        switch (slotIndex) {
            case 20: // Create Auction
                auctionInventory.loadCreateAuction();
                playClickSound(player);
                break;
            case 22: // Browse Auctions
                auctionInventory.setCurrentPage(0);
                auctionInventory.loadBrowseAuctions();
                playClickSound(player);
                break;
            case 24: // My Bids
                auctionInventory.setCurrentPage(0);
                auctionInventory.loadMyBids();
                playClickSound(player);
                break;
            case 30: // My Auctions
                auctionInventory.setCurrentPage(0);
                auctionInventory.loadMyAuctions();
                playClickSound(player);
                break;
            case 32: // Admin Panel (only if admin)
                // The admin button is checked on the server for each click. A non-op click is
                // ignored without a sound or a message.
                if (isOp(player)) {
                    auctionInventory.loadAdminPanel();
                    playClickSound(player);
                }
                break;
            case 34: // Collection Box
                // The collection box keeps its own page counter (stashPage), separate from
                // currentPage, which the list views use.
                auctionInventory.setStashPage(0);
                auctionInventory.loadStash();
                playClickSound(player);
                break;
        }
    }

    // ==================== Browse Auctions ====================

    private void handleBrowseClick(int slotIndex, EntityPlayerMP player) {
        // Converts a list slot (9 up to NAV_ROW_START-1) into an index in the full auction list.
        // For example, slot 12 on page 1 with auctionsPerPage 36 gives 3 + 36 = 39. The mapping
        // only lines up when auctionsPerPage equals the number of list slots the view fills per
        // page.
        if (slotIndex >= 9 && slotIndex < AuctionInventory.NAV_ROW_START) {
            int listIndex = (slotIndex - 9) + auctionInventory.getCurrentPage() * AuctionsConfig.auctionsPerPage;
            List<Auction> auctions = auctionInventory.getCurrentAuctionList();
            // A click on an empty slot past the end of the list, or before any list has been
            // loaded, is ignored.
            if (auctions == null || listIndex >= auctions.size()) return;

            Auction auction = auctions.get(listIndex);
            // Recorded so that Back from the detail view returns to this list rather than to
            // browse.
            auctionInventory.setPreviousMode(AuctionInventory.MODE_BROWSE_AUCTIONS);
            auctionInventory.loadAuctionDetail(auction.getId());
            playClickSound(player);
        }
    }

    // ==================== My Auctions ====================

    private void handleMyAuctionsClick(int slotIndex, EntityPlayerMP player) {
        // Same slot-to-index mapping as the browse list, but Back from the detail view will lead
        // to My Auctions.
        if (slotIndex >= 9 && slotIndex < AuctionInventory.NAV_ROW_START) {
            int listIndex = (slotIndex - 9) + auctionInventory.getCurrentPage() * AuctionsConfig.auctionsPerPage;
            List<Auction> auctions = auctionInventory.getCurrentAuctionList();
            if (auctions == null || listIndex >= auctions.size()) return;

            Auction auction = auctions.get(listIndex);
            auctionInventory.setPreviousMode(AuctionInventory.MODE_MY_AUCTIONS);
            auctionInventory.loadAuctionDetail(auction.getId());
            playClickSound(player);
        }
    }

    // ==================== My Bids ====================

    private void handleMyBidsClick(int slotIndex, EntityPlayerMP player) {
        // Same slot-to-index mapping as the browse list, but Back from the detail view will lead
        // to My Bids.
        if (slotIndex >= 9 && slotIndex < AuctionInventory.NAV_ROW_START) {
            int listIndex = (slotIndex - 9) + auctionInventory.getCurrentPage() * AuctionsConfig.auctionsPerPage;
            List<Auction> auctions = auctionInventory.getCurrentAuctionList();
            if (auctions == null || listIndex >= auctions.size()) return;

            Auction auction = auctions.get(listIndex);
            auctionInventory.setPreviousMode(AuctionInventory.MODE_MY_BIDS);
            auctionInventory.loadAuctionDetail(auction.getId());
            playClickSound(player);
        }
    }

    // ==================== Create Auction ====================

    private void handleCreateAuctionClick(int slotIndex, EntityPlayerMP player) {
        // Fixed buttons on the create screen. Slots 20 and 22 open the price and duration
        // sub-screens. Slot 24 runs the full validation in confirmCreateAuction.
        switch (slotIndex) {
            case 20: // Set Starting Price
                auctionInventory.loadCreateSetPrice();
                playClickSound(player);
                break;
            case 22: // Set Duration
                auctionInventory.loadCreateSetDuration();
                playClickSound(player);
                break;
            case 24: // Confirm - place the auction
                confirmCreateAuction(player);
                break;
        }
    }

    /**
     * Validates in a fixed order: admin-only mode, active-auction limit, held item, starting bid,
     * then duration. Any failure returns before the held item is touched. Only after every check
     * passes is the held slot cleared and the auction created, added to AuctionData and announced.
     */
    private void confirmCreateAuction(EntityPlayerMP player) {
        // Admin-only mode check
        if (AuctionsConfig.adminOnlyMode && !isOp(player)) {
            sendError(player, "Only admins can create auctions right now.");
            return;
        }

        // Check active auction limit
        int activeCount = auctionInventory.getAuctionData().getActiveAuctionCountBySeller(player.func_110124_au());
        if (activeCount >= AuctionsConfig.maxActiveAuctionsPerPlayer) {
            sendError(player, "You have reached the maximum of " + AuctionsConfig.maxActiveAuctionsPerPlayer + " active auctions.");
            playFailSound(player);
            return;
        }

        // Check item in hand
        ItemStack heldItem = player.func_70694_bm();
        if (heldItem == null) {
            sendError(player, "Hold the item you want to auction in your hand!");
            playFailSound(player);
            return;
        }

        // Validate starting bid
        long startingBid = auctionInventory.getSelectedStartingBid();
        // Both bounds are inclusive. The price is checked again here because the stored starting
        // bid may never have passed through the price screen's confirm button.
        if (startingBid < AuctionsConfig.minStartingBid || startingBid > AuctionsConfig.maxStartingBid) {
            sendError(player, "Starting bid must be between " + AuctionsConfig.minStartingBid + " and " + String.format("%,d", AuctionsConfig.maxStartingBid) + " Ryo.");
            playFailSound(player);
            return;
        }

        // Validate duration
        long duration = auctionInventory.getSelectedDuration();
        // Duration is stored in milliseconds, and integer division truncates to whole minutes, so
        // 90,000 ms counts as 1 minute. Rechecking here covers limits that have changed since the
        // duration was picked, for example through the config reload in the admin panel.
        long durationMinutes = duration / 60000;
        if (durationMinutes < AuctionsConfig.minDurationMinutes || durationMinutes > AuctionsConfig.maxDurationMinutes) {
            sendError(player, "Duration must be between " + AuctionsConfig.minDurationMinutes + "m and " + AuctionsConfig.maxDurationMinutes + "m.");
            playFailSound(player);
            return;
        }

        // Take the item from hand
        ItemStack auctionItem = heldItem.func_77946_l();
        // The whole stack in the slot at index field_70461_c is removed, so all of the held stack
        // goes into the auction. The inventory is then marked with func_70296_d.
        player.field_71071_by.func_70299_a(player.field_71071_by.field_70461_c, null);
        player.field_71071_by.func_70296_d();

        // Check if admin event
        AuctionData data = auctionInventory.getAuctionData();
        // The event flag is set only when an admin event is running and the seller is an op. Other
        // players' listings during an event are normal auctions.
        boolean isAdminEvent = data.isAdminEventActive() && isOp(player);

        // Create auction
        String auctionId = data.generateAuctionId();
        Auction auction = new Auction(
            auctionId,
            player.func_110124_au(),
            player.func_70005_c_(),
            auctionItem,
            startingBid,
            System.currentTimeMillis(),
            duration,
            isAdminEvent
        );

        data.addAuction(auction);
        // The chat confirmation uses the auctioned stack's display name and the same %,d grouping
        // as the error messages, so 25000 appears as 25,000.
        player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7aYour \u00a7b" + auctionItem.func_82833_r() + "\u00a7a is now up for auction! Starting bid: \u00a76" + String.format("%,d", startingBid) + " Ryo\u00a7a, Duration: \u00a7f" + Auction.formatDuration(duration)));
        playClickSound(player);

        // Return to main menu
        auctionInventory.loadMainMenu();
    }

    // ==================== Set Starting Price ====================

    private void handleSetPriceClick(int slotIndex, EntityPlayerMP player) {
        // The position of the clicked slot in BID_DENOM_SLOTS is the denomination index passed to
        // addPriceRyo. The screen reloads whether or not the add succeeded, and only the sound
        // differs.
        for (int i = 0; i < AuctionInventory.BID_DENOM_SLOTS.length; i++) {
            if (slotIndex == AuctionInventory.BID_DENOM_SLOTS[i]) {
                if (auctionInventory.addPriceRyo(i)) {
                    playClickSound(player);
                } else {
                    playFailSound(player);
                }
                auctionInventory.loadCreateSetPrice();
                return;
            }
        }

        // Slot 25 clears the price under construction and redraws the price screen.
        if (slotIndex == 25) { // Reset
            auctionInventory.resetPrice();
            playClickSound(player);
            auctionInventory.loadCreateSetPrice();
            return;
        }

        if (slotIndex == AuctionInventory.BID_ACCEPT_SLOT) { // Confirm
            long price = auctionInventory.getSelectedStartingBid();
            // The price > 0 test rejects zero even when minStartingBid is 0 or lower, so the
            // confirm button needs a positive amount inside the configured range. An out-of-range
            // price keeps the builder open and only plays the fail sound.
            if (price > 0 && price >= AuctionsConfig.minStartingBid && price <= AuctionsConfig.maxStartingBid) {
                auctionInventory.setPriceBuilderActive(false);
                player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7eStarting bid set to \u00a76" + String.format("%,d", price) + " Ryo"));
                playClickSound(player);
                auctionInventory.loadCreateAuction();
            } else {
                playFailSound(player);
            }
            return;
        }

        // Leaves without confirming. The price built so far is not reset, so the create screen
        // keeps whatever getSelectedStartingBid now returns.
        if (slotIndex == AuctionInventory.BID_CANCEL_SLOT) { // Back - return to create_auction without confirming
            auctionInventory.setPriceBuilderActive(false);
            playClickSound(player);
            auctionInventory.loadCreateAuction();
            return;
        }
    }

    // ==================== Set Duration ====================

    private void handleSetDurationClick(int slotIndex, EntityPlayerMP player) {
        // Duration options start at slot 19
        int index = slotIndex - 19;
        if (index >= 0 && index < AuctionInventory.DURATION_OPTIONS.length) {
            long dur = AuctionInventory.DURATION_OPTIONS[index];
            long durMinutes = dur / 60000;

            // Check if within allowed range
            if (durMinutes < AuctionsConfig.minDurationMinutes || durMinutes > AuctionsConfig.maxDurationMinutes) {
                sendError(player, "This duration is not allowed (min " + AuctionsConfig.minDurationMinutes + "m, max " + AuctionsConfig.maxDurationMinutes + "m).");
                playFailSound(player);
                return;
            }

            auctionInventory.setSelectedDuration(dur);
            player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7eDuration set to \u00a7f" + AuctionInventory.DURATION_LABELS[index]));
            playClickSound(player);
            auctionInventory.loadCreateAuction();
        }
    }

    // ==================== Auction Detail ====================

    private void handleAuctionDetailClick(int slotIndex, EntityPlayerMP player) {
        // The auction is looked up fresh by id on every click. If it is no longer in AuctionData,
        // the click is ignored.
        AuctionData data = auctionInventory.getAuctionData();
        Auction auction = data.getAuction(auctionInventory.getSelectedAuctionId());
        if (auction == null) return;

        if (slotIndex == 31) { // Bid Button
            // Either condition ends bidding: a status other than ACTIVE, or an ACTIVE auction
            // whose time has run out but whose status has not yet changed.
            if (auction.getStatus() != Auction.Status.ACTIVE || auction.isExpired()) {
                sendError(player, "This auction has ended.");
                playFailSound(player);
                return;
            }

            // Cannot bid on own auction
            boolean canBid = !auction.getSellerUUID().equals(player.func_110124_au()) || AuctionsConfig.allowBidOnOwnAuction;
            if (!canBid) {
                sendError(player, "You cannot bid on your own auction.");
                playFailSound(player);
                return;
            }

            auctionInventory.loadBidBuilder();
            playClickSound(player);
            return;
        }

        // Only the seller can cancel, and only an active auction with no bids, so no refund is
        // needed. A click that fails any of these conditions is ignored without a message.
        if (slotIndex == 35) { // Cancel Auction (seller only, no bids)
            if (auction.getSellerUUID().equals(player.func_110124_au()) &&
                auction.getStatus() == Auction.Status.ACTIVE && !auction.hasBids()) {
                // Steps in order: mark the auction cancelled, put its item NBT in the seller's
                // collection box, set itemDelivered so the item is not handed out again, then
                // schedule a save.
                auction.setStatus(Auction.Status.CANCELLED);
                // Return item to seller's collection box
                data.addStashItemNBT(player.func_110124_au(), auction.getItemNBT());
                auction.setItemDelivered(true);
                data.scheduleSave();

                player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7eAuction cancelled. Your item is in the Collection Box."));
                playClickSound(player);
                auctionInventory.loadMyAuctions();
            }
            return;
        }

        if (slotIndex == 44) { // Force Cancel (admin only)
            // Force cancel works for any op on any active auction, even one with bids. The item
            // always goes back to the seller's collection box.
            if (isOp(player) && auction.getStatus() == Auction.Status.ACTIVE) {
                auction.setStatus(Auction.Status.CANCELLED);
                // Return item to seller
                data.addStashItemNBT(auction.getSellerUUID(), auction.getItemNBT());
                auction.setItemDelivered(true);

                // Refund highest bidder
                if (auction.hasBids()) {
                    // Only the current highest bid is refunded. Earlier bidders were already
                    // refunded into their collection box by placeBid when they were outbid.
                    UUID bidderUUID = auction.getHighestBidderUUID();
                    long bidAmount = auction.getHighestBid().getAmount();
                    data.addStashRyo(bidderUUID, bidAmount);
                    data.addNotification(bidderUUID, "\u00a76[Auction] \u00a7eAuction for \u00a7b" + auction.getItemDisplayName() + "\u00a7e was cancelled by an admin. Your \u00a76" + String.format("%,d", bidAmount) + " Ryo\u00a7e refund is in the Collection Box.");
                }

                // Both parties are told through stored notifications rather than chat, so the
                // message also reaches a seller or bidder who is not looking at this screen.
                data.addNotification(auction.getSellerUUID(), "\u00a76[Auction] \u00a7eYour auction for \u00a7b" + auction.getItemDisplayName() + "\u00a7e was cancelled by an admin. Your item is in the Collection Box.");
                data.scheduleSave();

                player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7cAuction force-cancelled."));
                playClickSound(player);
                auctionInventory.loadBrowseAuctions();
            }
            return;
        }
    }

    // ==================== Bid Builder ====================

    private void handleBidBuilderClick(int slotIndex, EntityPlayerMP player) {
        // Check if clicking a Ryo denomination slot
        for (int i = 0; i < AuctionInventory.BID_DENOM_SLOTS.length; i++) {
            // Same denomination mapping as the price builder, but it stages the player's Ryo
            // through addStagedRyo. The builder redraws after each click.
            if (slotIndex == AuctionInventory.BID_DENOM_SLOTS[i]) {
                if (auctionInventory.addStagedRyo(i)) {
                    playClickSound(player);
                } else {
                    playFailSound(player);
                }
                auctionInventory.loadBidBuilder();
                return;
            }
        }

        if (slotIndex == AuctionInventory.BID_ACCEPT_SLOT) { // Confirm Bid
            placeBid(player);
            return;
        }

        // Cancelling returns every staged Ryo and goes back to the selected auction's detail view.
        if (slotIndex == AuctionInventory.BID_CANCEL_SLOT) { // Cancel
            auctionInventory.returnStagedRyo();
            auctionInventory.loadAuctionDetail(auctionInventory.getSelectedAuctionId());
            playClickSound(player);
            return;
        }
    }

    /**
     * Checks the staged total against the minimum, records the current leader, asks AuctionData to
     * place the bid, then consumes the staged Ryo and refunds the previous leader. A failed
     * placement returns the staged Ryo, while a total below the minimum leaves it staged.
     */
    private void placeBid(EntityPlayerMP player) {
        AuctionData data = auctionInventory.getAuctionData();
        Auction auction = data.getAuction(auctionInventory.getSelectedAuctionId());
        if (auction == null) {
            sendError(player, "Auction no longer exists.");
            auctionInventory.returnStagedRyo();
            auctionInventory.loadBrowseAuctions();
            return;
        }

        // The bid is exactly the staged total. Nothing else the player holds is counted.
        long bidAmount = auctionInventory.getStagedBronzeTotal();

        // Check minimum bid
        long minBid;
        // With bids, the next bid must beat the current price by minBidIncrement. For example, a
        // price of 1,000 with an increment of 50 needs 1,050. Without bids, the starting bid alone
        // is enough, so exactly 500 on a 500 start is accepted.
        if (auction.hasBids()) {
            minBid = auction.getCurrentPrice() + AuctionsConfig.minBidIncrement;
        } else {
            minBid = auction.getStartingBid();
        }

        // Staged Ryo is kept here so the player can add more and confirm again from the same
        // builder.
        if (bidAmount < minBid) {
            sendError(player, "Your bid of " + String.format("%,d", bidAmount) + " Ryo doesn't meet the minimum of " + String.format("%,d", minBid) + " Ryo.");
            playFailSound(player);
            return;
        }

        // Store previous highest bidder before placing new bid (for refund)
        UUID previousBidder = null;
        long previousBidAmount = 0;
        // Read before data.placeBid, so these values describe the bid that the new one replaces.
        if (auction.hasBids()) {
            previousBidder = auction.getHighestBidderUUID();
            previousBidAmount = auction.getHighestBid().getAmount();
        }

        // Place the bid
        String error = data.placeBid(auction, player.func_110124_au(), player.func_70005_c_(), bidAmount);
        // A non-null return from data.placeBid is a rejection message, which is shown to the
        // player unchanged.
        if (error != null) {
            // Return staged Ryo since bid failed
            auctionInventory.returnStagedRyo();
            sendError(player, error);
            playFailSound(player);
            auctionInventory.loadAuctionDetail(auction.getId());
            return;
        }

        // Bid succeeded - staged Ryo is now held as the bid
        auctionInventory.consumeStagedRyo();

        // Refund previous highest bidder
        if (previousBidder != null && !previousBidder.equals(player.func_110124_au())) {
            data.addStashRyo(previousBidder, previousBidAmount);
            if (AuctionsConfig.notifyOnOutbid) {
                data.addNotification(previousBidder, "\u00a76[Auction] \u00a7eYou were outbid on \u00a7b" + auction.getItemDisplayName() + "\u00a7e! Your \u00a76" + String.format("%,d", previousBidAmount) + " Ryo\u00a7e refund is in your Collection Box.");
            }
        }

        player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7aBid placed! \u00a76" + String.format("%,d", bidAmount) + " Ryo \u00a7aon \u00a7b" + auction.getItemDisplayName()));
        playClickSound(player);

        // Refresh to show updated auction
        auctionInventory.loadAuctionDetail(auction.getId());
    }

    // ==================== Stash / Collection Box ====================

    private void handleStashClick(int slotIndex, EntityPlayerMP player) {
        AuctionData data = auctionInventory.getAuctionData();

        if (slotIndex == 12) { // Withdraw Ryo button
            PlayerStash stash = data.getOrCreateStash(player.func_110124_au());
            long ryoBalance = stash.getRyoBalance();
            // An empty or non-positive balance plays the fail sound and changes nothing.
            if (ryoBalance <= 0) {
                playFailSound(player);
                return;
            }

            // Check inventory space before withdrawing
            if (!RyoHelper.hasInventorySpaceForRyo(player, ryoBalance)) {
                sendError(player, "Not enough inventory space to withdraw Ryo! Free up some slots.");
                playFailSound(player);
                return;
            }

            // The amount given is the one data.withdrawStashRyo reports, not the balance read
            // above. If it reports 0, nothing is given, but the view still reloads.
            long withdrawn = data.withdrawStashRyo(player.func_110124_au());
            if (withdrawn > 0) {
                RyoHelper.giveRyo(player, withdrawn);
                player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7aWithdrew \u00a76" + String.format("%,d", withdrawn) + " Ryo\u00a7a from the Collection Box!"));
                playClickSound(player);
            }
            auctionInventory.loadStash();
            return;
        }

        // Stash items (slots 18-44)
        if (slotIndex >= 18 && slotIndex <= 44) {
            // 27 display slots from 18 to 44 form one page. For example, slot 20 on stash page 2
            // maps to 2 * 27 + 2 = 56.
            int itemsPerPage = 27;
            int displayIndex = slotIndex - 18;
            int stashIndex = (auctionInventory.getStashPage() * itemsPerPage) + displayIndex;

            PlayerStash stash = data.getOrCreateStash(player.func_110124_au());
            if (stashIndex >= stash.getItemCount()) return;

            ItemStack item = stash.getItem(stashIndex);
            if (item == null) return;

            // Check if player has inventory space
            ItemStack left = item.func_77946_l();
            // The copy is offered to the player's inventory. The error is sent only when the call
            // returns false and the copy's count still equals the original, so a partial fit is
            // accepted and the rest is stored again below.
            if (!player.field_71071_by.func_70441_a(left) && left.field_77994_a == item.field_77994_a) {
                sendError(player, "Not enough inventory space! Free up a slot first.");
                playFailSound(player);
                return;
            }

            // The stash entry is removed first, and any remaining count in left is added back as a
            // new stash item.
            data.removeStashItem(player.func_110124_au(), stashIndex);
            if (left.field_77994_a > 0) data.addStashItem(player.func_110124_au(), left);
            player.field_71071_by.func_70296_d();
            player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7aWithdrew \u00a7b" + item.func_82833_r() + "\u00a7a from the Collection Box!"));
            playClickSound(player);
            auctionInventory.loadStash();
            return;
        }

        // Navigation
        if (slotIndex >= AuctionInventory.NAV_ROW_START) {
            switch (slotIndex) {
                case AuctionInventory.PREV_SLOT:
                    int prevPage = auctionInventory.getStashPage() - 1;
                    if (prevPage >= 0) {
                        auctionInventory.setStashPage(prevPage);
                        auctionInventory.loadStash();
                        playClickSound(player);
                    }
                    break;
                case AuctionInventory.BACK_SLOT:
                    auctionInventory.setCurrentPage(0);
                    auctionInventory.loadMainMenu();
                    playClickSound(player);
                    break;
                case AuctionInventory.REFRESH_SLOT:
                    auctionInventory.loadStash();
                    playClickSound(player);
                    break;
                case AuctionInventory.NEXT_SLOT:
                    auctionInventory.setStashPage(auctionInventory.getStashPage() + 1);
                    auctionInventory.loadStash();
                    playClickSound(player);
                    break;
            }
        }
    }

    // ==================== Admin Panel ====================

    private void handleAdminPanelClick(int slotIndex, EntityPlayerMP player) {
        // Op status is checked on every click, not only when the panel is opened from the main
        // menu.
        if (!isOp(player)) return;

        switch (slotIndex) {
            case 20: // Toggle Admin-Only Mode
                // Flips the current admin-only setting and reports the new value read back from
                // AuctionsConfig.
                AuctionsConfig.setAdminOnlyMode(!AuctionsConfig.adminOnlyMode);
                player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7eAdmin-only mode: " + (AuctionsConfig.adminOnlyMode ? "\u00a7aEnabled" : "\u00a7cDisabled")));
                playClickSound(player);
                auctionInventory.loadAdminPanel();
                break;
            case 22: // Admin Event panel
                auctionInventory.loadAdminEvent();
                playClickSound(player);
                break;
            case 24: // Reload Config
                // Reloads limits from Auctions.cfg in the mod's config directory. New values apply
                // from the next check, including the recheck in confirmCreateAuction.
                File configFile = new File(PrineBex.instance.getConfigDir(), "Auctions.cfg");
                AuctionsConfig.reload(configFile);
                player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7aConfiguration reloaded!"));
                playClickSound(player);
                auctionInventory.loadAdminPanel();
                break;
        }
    }

    // ==================== Admin Event ====================

    private void handleAdminEventClick(int slotIndex, EntityPlayerMP player) {
        // Same per-click op check as the admin panel.
        if (!isOp(player)) return;

        AuctionData data = auctionInventory.getAuctionData();

        // The layout depends on event state. While an event runs, only slot 22 (stop) does
        // anything. Otherwise slots 19-24 start an event.
        if (data.isAdminEventActive()) {
            if (slotIndex == 22) { // Stop Event
                data.stopAdminEvent();
                player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7cAdmin event stopped."));
                if (AuctionsConfig.adminEventBroadcastOnEnd) {
                    // & is replaced with the section sign so configured messages can carry colour
                    // codes. For example, "&aHello" becomes a green "Hello".
                    String msg = AuctionsConfig.adminEventEndMessage.replace("&", "\u00a7");
                    // The message is sent to each player in the server's player list.
                    for (EntityPlayerMP p : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
                        p.func_145747_a(new ChatComponentText(msg));
                    }
                }
                playClickSound(player);
                auctionInventory.loadAdminPanel();
            }
        } else {
            // Duration selection: slots 19-24
            int index = slotIndex - 19;
            // The position maps to a minute count. For example, slot 21 gives index 2, which is
            // 120 minutes. Slots outside 19-24 are ignored.
            long[] eventDurations = {30, 60, 120, 360, 720, 1440}; // minutes
            if (index >= 0 && index < eventDurations.length) {
                data.startAdminEvent(eventDurations[index]);
                player.func_145747_a(new ChatComponentText("\u00a76[Auction] \u00a7aAdmin event started for " + eventDurations[index] + " minutes!"));
                if (AuctionsConfig.adminEventBroadcastOnStart) {
                    String msg = AuctionsConfig.adminEventStartMessage.replace("&", "\u00a7");
                    for (EntityPlayerMP p : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
                        p.func_145747_a(new ChatComponentText(msg));
                    }
                }
                playClickSound(player);
                // Redrawing the event screen now takes the active-event branch, so slot 22 becomes
                // the stop button.
                auctionInventory.loadAdminEvent();
            }
        }
    }

    // ==================== Helpers ====================

    private void sendError(EntityPlayerMP player, String message) {
        // The red prefix and "[Auction]" tag are added to every error message.
        player.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + "[Auction] " + message));
    }

    private boolean isOp(EntityPlayerMP player) {
        // Asks the server configuration whether this player's profile is an operator. No
        // permission is cached in this container.
        return MinecraftServer.func_71276_C().func_71203_ab().func_152596_g(player.func_146103_bH()); // getIsOperator
    }

    private void playClickSound(EntityPlayer player) {
        // Quiet click: volume 0.5 at normal pitch 1.0, played at the player's position in their
        // world.
        player.field_70170_p.func_72956_a(player, "random.click", 0.5f, 1.0f);
    }

    private void playFailSound(EntityPlayer player) {
        // Low bass note at volume 0.5 and pitch 0.5, used for refused actions.
        player.field_70170_p.func_72956_a(player, "note.bass", 0.5f, 0.5f);
    }

    /**
     * Returns null for every slot index, so this path never moves a stack between the auction view
     * and the player inventory.
     */
    @Override
    public ItemStack func_82846_b(EntityPlayer player, int slotIndex) {
        return null;
    }

    @Override
    public void func_75134_a(EntityPlayer player) {
        // Staged Ryo is returned before the inventory is closed, so an open bid builder never
        // keeps the player's coins when the screen closes.
        super.func_75134_a(player);
        // Return staged Ryo if bid builder was active
        if (auctionInventory.isBidBuilderActive()) {
            auctionInventory.returnStagedRyo();
        }
        // The isOpen guard means func_70305_f and the manager callback run only on the first
        // close, not again if this method is called twice.
        if (auctionInventory.isOpen()) {
            auctionInventory.func_70305_f();
            AuctionGUIManager.getInstance().onGuiClosed(auctionInventory);
        }
    }

    /**
     * A slot that cannot be interacted with (all interactions are handled server-side).
     */
    private static class LockedSlot extends Slot {
        public LockedSlot(IInventory inventory, int slotIndex, int x, int y) {
            super(inventory, slotIndex, x, y);
        }

        /**
         * Returns false for every stack, so nothing can be placed into any slot of this screen.
         */
        @Override
        public boolean func_75214_a(ItemStack stack) {
            return false;
        }

        @Override
        public boolean func_82869_a(EntityPlayer player) {
            // Returns false for every player, so no stack can be taken out of these slots.
            return false;
        }

        @Override
        public int func_75219_a() {
            // Returns 0, so no slot reports room for any items.
            return 0;
        }
    }
}
