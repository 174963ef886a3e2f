/*
 * Builds the 54-slot chest display of an auction house for one server player, with one screen per
 * mode string. Each load method stores its mode in currentMode, empties displayedItems and fills
 * it with named item stacks built from AuctionData, RyoHelper and AuctionsConfig;
 * refreshCurrentView re-runs whichever loader matches the stored mode. Selection state such as the
 * page, the chosen auction, the starting bid and the duration lives in fields with setters, so
 * callers can change it before reloading a view. The bid builder takes Ryo coins from the player
 * into a staged total mirrored in AuctionData until the total is returned or consumed. The
 * inventory methods expose displayedItems for reading only and accept no insertion or removal.
 */
package prinebex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import prinebex.config.AuctionsConfig;
import prinebex.data.Auction;
import prinebex.data.AuctionData;
import prinebex.data.Bid;
import prinebex.data.PlayerStash;
import prinebex.util.RyoHelper;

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
import net.minecraft.server.MinecraftServer;

/**
 * IInventory implementation for the Auction House GUI.
 */
public class AuctionInventory implements IInventory {

    // ========== Constants ==========
    public static final int TOTAL_SLOTS = 54; // 6 rows
    /**
     * Slots 0 to 44 are content; the header loops fill 0 to 8 and the listing views place entries
     * from slot 9 up to 44.
     */
    public static final int CONTENT_SLOTS = 45; // 5 rows of content
    /**
     * Every listing loop stops at this index, so content can never overwrite the navigation row of
     * slots 45 to 53.
     */
    public static final int NAV_ROW_START = 45;

    // Navigation slots on the bottom row
    public static final int PREV_SLOT = 45;
    /**
     * The back button and the bid builder's cancel button share slot 47, so the bid and price
     * builders draw their own bottom row instead of calling setupNavigationRow.
     */
    public static final int BACK_SLOT = 47;
    /**
     * The page info item and BID_ACCEPT_SLOT share slot 49; the builders put their accept button
     * here instead of page info.
     */
    public static final int INFO_SLOT = 49;
    /**
     * Every bottom row drawn in this class puts the refresh item in slot 51.
     */
    public static final int REFRESH_SLOT = 51;
    public static final int NEXT_SLOT = 53;

    // Modes
    public static final String MODE_MAIN_MENU = "main_menu";
    /**
     * These strings are the keys matched by refreshCurrentView; a mode value outside this set
     * makes a refresh do nothing.
     */
    public static final String MODE_BROWSE_AUCTIONS = "browse_auctions";
    public static final String MODE_MY_AUCTIONS = "my_auctions";
    public static final String MODE_MY_BIDS = "my_bids";
    public static final String MODE_CREATE_AUCTION = "create_auction";
    public static final String MODE_AUCTION_DETAIL = "auction_detail";
    public static final String MODE_BID_BUILDER = "bid_builder";
    public static final String MODE_ADMIN_PANEL = "admin_panel";
    public static final String MODE_ADMIN_EVENT = "admin_event";
    public static final String MODE_CREATE_SET_PRICE = "create_set_price";
    public static final String MODE_CREATE_SET_DURATION = "create_set_duration";
    public static final String MODE_STASH = "stash";

    // Duration options in milliseconds
    public static final long[] DURATION_OPTIONS = {
        30L * 60 * 1000,           // 30 min
        60L * 60 * 1000,           // 1 hour
        6L * 60 * 60 * 1000,       // 6 hours
        12L * 60 * 60 * 1000,      // 12 hours
        24L * 60 * 60 * 1000,      // 1 day
        3L * 24 * 60 * 60 * 1000,  // 3 days
        5L * 24 * 60 * 60 * 1000,  // 5 days
        7L * 24 * 60 * 60 * 1000   // 7 days
    };

    /**
     * Index-aligned with DURATION_OPTIONS: getDurationLabel returns DURATION_LABELS[i] for an
     * exact match of DURATION_OPTIONS[i], so both arrays must keep the same length and order.
     */
    public static final String[] DURATION_LABELS = {
        "30 Minutes", "1 Hour", "6 Hours", "12 Hours", "1 Day", "3 Days", "5 Days", "7 Days"
    };

    // Bid builder layout: row 2 shows available Ryo denominations, rows 3-5 show staged Ryo,
    // the bottom row holds accept/cancel
    public static final int[] BID_DENOM_SLOTS = {9, 10, 11, 12, 13}; // Row 2: available denominations
    
    // Mapping from BID_DENOM_SLOTS index to actual denomination index in RyoHelper
    public static final int[] BID_DENOM_MAP = {4, 3, 2, 1, 0}; // Maps display position to actual denomination
    /**
     * Slot 16 sits in the second row, to the right of the five denomination buttons at 9 to 13.
     */
    public static final int BID_INFO_SLOT = 16; // Bid info display
    /**
     * Slot 25 shows the balance in the bid builder; the price builder puts its reset button in the
     * same slot.
     */
    public static final int BID_BALANCE_SLOT = 25; // Player balance
    /**
     * Column c of each row lies directly below BID_DENOM_SLOTS[c], so staged coins of a
     * denomination stack under that denomination's button, up to three stacks per column.
     */
    public static final int[][] BID_STAGED_SLOTS = {
        {18, 19, 20, 21, 22},  // Staged item slots row 1
        {27, 28, 29, 30, 31},  // Staged item slots row 2
        {36, 37, 38, 39, 40}   // Staged item slots row 3
    };
    /**
     * Accept is at 49 and cancel at 47, replacing the info item and back arrow of the normal
     * navigation row.
     */
    public static final int BID_ACCEPT_SLOT = 49;
    public static final int BID_CANCEL_SLOT = 47;

    // ========== Fields ==========
    private final EntityPlayerMP viewer;
    /**
     * Captured once in the constructor; used to match this viewer's auctions, bids and stash and
     * to check usability.
     */
    private final UUID viewerUUID;
    private final AuctionData auctionData;
    /**
     * Written first by every loader; refreshCurrentView reads it to redraw the same screen.
     */
    private String currentMode = MODE_MAIN_MENU;
    /**
     * Only set by the open and close callbacks at the end of the class; usability requires it to
     * be true.
     */
    private boolean isOpen = false;
    /**
     * Shared by the browse, my-auctions and my-bids views; each loader clamps it into its own page
     * range before use.
     */
    private int currentPage = 0;
    /**
     * Holds the list of the last listing view loaded; setupNavigationRow reads it for the
     * page-count label.
     */
    private List<Auction> currentAuctionList;
    /**
     * Held in bronze units: the price builder adds DENOM_VALUES, which are labelled as Bronze, to
     * this value.
     */
    private long selectedStartingBid = 100;
    /**
     * 86400000 ms is 24 × 60 × 60 × 1000, equal to DURATION_OPTIONS[4], so getDurationLabel shows
     * "1 Day" until a choice is made.
     */
    private long selectedDuration = 86400000L; // 1 day default
    /**
     * Set by loadAuctionDetail and read by the bid builder and addStagedRyo to find the auction
     * being bid on.
     */
    private String selectedAuctionId;
    /**
     * Only read and written through its getter and setter here.
     */
    private String previousMode = MODE_MAIN_MENU;
    
    // Bid builder state - tracks what the player is currently adding to their bid
    private long stagedBronzeTotal = 0; // Total bronze value staged for this bid
    /**
     * Set when the bid builder loads and cleared when staged Ryo is returned or consumed.
     */
    private boolean bidBuilderActive = false; // Whether we're in active bidding mode
    
    // Price builder state for create auction
    private boolean priceBuilderActive = false;
    
    // Stash pagination
    private int stashPage = 0;

    /**
     * Backing array for all 54 slots; null entries show as empty slots.
     */
    private ItemStack[] displayedItems = new ItemStack[TOTAL_SLOTS];

    // Navigation items
    private ItemStack backItem;
    private ItemStack refreshItem;
    private ItemStack fillerItem;
    private ItemStack prevPageItem;
    private ItemStack nextPageItem;

    /**
     * Navigation stacks are built once here and copied into slots each time a view is drawn, so no
     * slot shares a stack object with these templates.
     */
    public AuctionInventory(EntityPlayerMP viewer, AuctionData auctionData) {
        this.viewer = viewer;
        this.viewerUUID = viewer.func_110124_au();
        this.auctionData = auctionData;
        createNavigationItems();
    }

    /**
     * Create the standard navigation items.
     */
    private void createNavigationItems() {
        // Back button
        backItem = new ItemStack(Items.field_151032_g); // Arrow
        // Item names here and below use section-sign colour codes, as elsewhere in this class.
        backItem.func_151001_c("§e« Back");

        // Refresh button
        refreshItem = new ItemStack(Items.field_151114_aO);
        refreshItem.func_151001_c("§bRefresh");

        // Filler glass pane
        fillerItem = new ItemStack(Blocks.field_150397_co, 1, 7); // Gray stained glass pane
        // A single-space name gives the filler pane a blank tooltip title.
        fillerItem.func_151001_c(" ");

        // Previous page
        prevPageItem = new ItemStack(Items.field_151032_g);
        prevPageItem.func_151001_c("§e« Previous Page");

        // Next page
        nextPageItem = new ItemStack(Items.field_151032_g);
        nextPageItem.func_151001_c("§eNext Page »");
    }

    /**
     * Refresh the current view.
     */
    public void refreshCurrentView() {
        // There is no default branch, so an unknown mode leaves the current display unchanged; the
        // detail case reloads the auction stored in selectedAuctionId.
        switch (currentMode) {
            case MODE_MAIN_MENU: loadMainMenu(); break;
            case MODE_BROWSE_AUCTIONS: loadBrowseAuctions(); break;
            case MODE_MY_AUCTIONS: loadMyAuctions(); break;
            case MODE_MY_BIDS: loadMyBids(); break;
            case MODE_CREATE_AUCTION: loadCreateAuction(); break;
            case MODE_AUCTION_DETAIL: loadAuctionDetail(selectedAuctionId); break;
            case MODE_BID_BUILDER: loadBidBuilder(); break;
            case MODE_ADMIN_PANEL: loadAdminPanel(); break;
            case MODE_ADMIN_EVENT: loadAdminEvent(); break;
            case MODE_CREATE_SET_PRICE: loadCreateSetPrice(); break;
            case MODE_CREATE_SET_DURATION: loadCreateSetDuration(); break;
            case MODE_STASH: loadStash(); break;
        }
    }

    // ========== Mode Loaders ==========

    /**
     * Load the main menu.
     */
    public void loadMainMenu() {
        // As in every loader, the mode is stored before clearing so a later refresh returns to
        // this screen.
        currentMode = MODE_MAIN_MENU;
        // Emptying first means slots not set below show as empty instead of keeping items from the
        // previous screen.
        clearDisplay();

        // Top row decorative border
        for (int i = 0; i < 9; i++) {
            // Slot 4 of this row is overwritten right after by the title item.
            displayedItems[i] = createDecorativeItem(4); // Yellow border
        }

        // Title
        displayedItems[4] = createTitleItem();

        // Balance display
        displayedItems[13] = createBalanceItem();

        // Main menu options
        displayedItems[20] = createMenuItem("§a§lCreate Auction", Items.field_151045_i,
            "§7List an item from your", "§7inventory for auction.", "", "§eClick to create");

        displayedItems[22] = createMenuItem("§b§lBrowse Auctions", Items.field_151111_aL,
            "§7Browse all active auctions", "§7and place bids.", "", "§eClick to browse");

        displayedItems[24] = createMenuItem("§d§lMy Bids", Items.field_151043_k,
            "§7View auctions you have", "§7placed bids on.", "", "§eClick to view");

        displayedItems[30] = createMenuItem("§e§lMy Auctions", Items.field_151122_aG,
            "§7View your active and", "§7past auctions.", "", "§eClick to view");

        // Collection Box
        boolean hasStashItems = auctionData.hasStashContent(viewerUUID);
        // The chest button changes its name and lore depending on whether AuctionData reports
        // stashed items or Ryo for this viewer.
        ItemStack stashBtn = new ItemStack(Blocks.field_150486_ae);
        if (hasStashItems) {
            setItemNameAndLore(stashBtn, "§a§lCollection Box",
                "§7You have items/Ryo to collect!", "", "§eClick to open");
        } else {
            setItemNameAndLore(stashBtn, "§e§lCollection Box",
                "§7View your auction rewards.", "§7Items and Ryo from completed",
                "§7auctions appear here.", "", "§7Currently empty.");
        }
        // Slot 34 mirrors slot 30 across the row; the admin button, when shown, sits between them
        // at 32.
        displayedItems[34] = stashBtn;

        // Admin panel (OPs only)
        if (isOp(viewer)) {
            // Only drawn when isOp passes, so non-operators see an empty slot 32.
            displayedItems[32] = createMenuItem("§c§lAdmin Panel", Items.field_151137_ax,
                "§7Admin auction controls.", "§7Configure settings and events.", "", "§cAdmin only");
        }

        // Bottom navigation
        setupNavigationRow(false, false, false);
    }

    /**
     * Load the browse auctions view.
     */
    public void loadBrowseAuctions() {
        currentMode = MODE_BROWSE_AUCTIONS;
        clearDisplay();

        // Header
        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(3); // Light blue
        }
        displayedItems[4] = createHeaderItem("§b§lActive Auctions");

        // The list is stored in currentAuctionList so setupNavigationRow can compute the page
        // label from it.
        currentAuctionList = auctionData.getActiveAuctions();

        // Page count rounds up and is at least 1: 25 auctions with auctionsPerPage 10 gives
        // ceil(2.5) = 3 pages, and an empty list still gives 1 page.
        int totalPages = Math.max(1, (int) Math.ceil((double) currentAuctionList.size() / AuctionsConfig.auctionsPerPage));
        // Clamping keeps the index valid after auctions disappear; with 3 pages a stored page 5
        // becomes 2, and the next line lifts any negative value to 0.
        if (currentPage >= totalPages) currentPage = totalPages - 1;
        if (currentPage < 0) currentPage = 0;

        // With page 2 and 10 per page, start is 20 and end is min(30, 25) = 25, so five entries
        // are drawn.
        int start = currentPage * AuctionsConfig.auctionsPerPage;
        int end = Math.min(start + AuctionsConfig.auctionsPerPage, currentAuctionList.size());

        for (int i = start; i < end; i++) {
            // Entries fill from slot 9 in order, so the five entries of the example take slots 9
            // to 13.
            int slotIndex = 9 + (i - start); // Start from row 2
            // If auctionsPerPage is above 36 the loop stops at slot 45 and the rest of that page's
            // entries are not drawn.
            if (slotIndex >= NAV_ROW_START) break;
            displayedItems[slotIndex] = createAuctionListItem(currentAuctionList.get(i));
        }

        // Slot 22 is the centre of the content area; the message only appears when the whole list
        // is empty, not just the current page.
        if (currentAuctionList.isEmpty()) {
            displayedItems[22] = createNoItemsItem("No active auctions", "§7There are currently no auctions.");
        }

        // Previous shows on any page after the first and next on any page before the last; with
        // one page neither is shown.
        setupNavigationRow(true, currentPage > 0, currentPage < totalPages - 1);
    }

    /**
     * Load my auctions view.
     */
    public void loadMyAuctions() {
        currentMode = MODE_MY_AUCTIONS;
        clearDisplay();

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(4);
        }
        displayedItems[4] = createHeaderItem("§e§lMy Auctions");

        // Same paging as the browse view, but over auctions whose seller is this viewer, using the
        // shared currentPage.
        List<Auction> myAuctions = auctionData.getAuctionsBySeller(viewerUUID);
        currentAuctionList = myAuctions;

        // Page count follows the same rule as the browse view, rounding up with a minimum of 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) myAuctions.size() / AuctionsConfig.auctionsPerPage));
        if (currentPage >= totalPages) currentPage = totalPages - 1;
        if (currentPage < 0) currentPage = 0;

        int start = currentPage * AuctionsConfig.auctionsPerPage;
        int end = Math.min(start + AuctionsConfig.auctionsPerPage, myAuctions.size());

        for (int i = start; i < end; i++) {
            int slotIndex = 9 + (i - start);
            if (slotIndex >= NAV_ROW_START) break;
            displayedItems[slotIndex] = createMyAuctionItem(myAuctions.get(i));
        }

        if (myAuctions.isEmpty()) {
            displayedItems[22] = createNoItemsItem("No auctions", "§7You don't have any auctions.");
        }

        setupNavigationRow(true, currentPage > 0, currentPage < totalPages - 1);
    }

    /**
     * Load my bids view.
     */
    public void loadMyBids() {
        currentMode = MODE_MY_BIDS;
        clearDisplay();

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(2); // Magenta
        }
        displayedItems[4] = createHeaderItem("§d§lMy Bids");

        // Auctions this viewer has bid on, paged the same way and drawn with the bid-status lore.
        List<Auction> bidAuctions = auctionData.getAuctionsWithBidsBy(viewerUUID);
        currentAuctionList = bidAuctions;

        int totalPages = Math.max(1, (int) Math.ceil((double) bidAuctions.size() / AuctionsConfig.auctionsPerPage));
        if (currentPage >= totalPages) currentPage = totalPages - 1;
        if (currentPage < 0) currentPage = 0;

        int start = currentPage * AuctionsConfig.auctionsPerPage;
        int end = Math.min(start + AuctionsConfig.auctionsPerPage, bidAuctions.size());

        for (int i = start; i < end; i++) {
            int slotIndex = 9 + (i - start);
            if (slotIndex >= NAV_ROW_START) break;
            displayedItems[slotIndex] = createBidAuctionItem(bidAuctions.get(i));
        }

        if (bidAuctions.isEmpty()) {
            displayedItems[22] = createNoItemsItem("No bids", "§7You haven't bid on any auctions.");
        }

        setupNavigationRow(true, currentPage > 0, currentPage < totalPages - 1);
    }

    /**
     * Load create auction view.
     * Shows instructions, price/duration buttons and a preview of the held item.
     */
    public void loadCreateAuction() {
        currentMode = MODE_CREATE_AUCTION;
        clearDisplay();

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(5); // Lime green
        }
        displayedItems[4] = createHeaderItem("§a§lCreate Auction");

        // Check admin-only mode
        if (AuctionsConfig.adminOnlyMode && !isOp(viewer)) {
            // Blocked screens show only a message in the centre and a back button, without the
            // price, duration and confirm buttons.
            displayedItems[22] = createNoItemsItem("Admin Only",
                "§cOnly admins can create auctions right now.");
            setupNavigationRow(true, false, false);
            return;
        }

        // Check active auction limit
        int activeCount = auctionData.getActiveAuctionCountBySeller(viewerUUID);
        // A viewer at or above the configured active auction limit sees the limit message; for a
        // limit of 3, a fourth listing is refused here.
        if (activeCount >= AuctionsConfig.maxActiveAuctionsPerPlayer) {
            displayedItems[22] = createNoItemsItem("Limit Reached",
                "§cYou have reached the maximum of " + AuctionsConfig.maxActiveAuctionsPerPlayer +
                " active auctions.");
            setupNavigationRow(true, false, false);
            return;
        }

        // ========== Instructions ==========
        displayedItems[13] = createInfoPaper("§a§lHow to Create",
            "§7Hold the item you want to",
            "§7auction in your hand, then",
            "§7click the §aConfirm §7button.",
            "",
            "§7Starting Bid: §6" + String.format("%,d", selectedStartingBid) + " Ryo",
            "§7Duration: §f" + getDurationLabel(selectedDuration));

        // Set starting bid button
        ItemStack priceBtn = new ItemStack(Items.field_151043_k);
        setItemNameAndLore(priceBtn, "§6§lSet Starting Bid",
            "§7Current: §6" + String.format("%,d", selectedStartingBid) + " Ryo",
            "", "§eClick to change");
        // Slots 20, 22 and 24 line up in the third row as price, duration and confirm.
        displayedItems[20] = priceBtn;

        // Set duration button
        ItemStack durBtn = new ItemStack(Items.field_151113_aN); // Clock
        setItemNameAndLore(durBtn, "§b§lSet Duration",
            "§7Current: §f" + getDurationLabel(selectedDuration),
            "", "§eClick to change");
        // The label comes from getDurationLabel, so a value not in DURATION_OPTIONS is shown in
        // Auction.formatDuration's form.
        displayedItems[22] = durBtn;

        // Confirm button (center)
        ItemStack confirmBtn = new ItemStack(Blocks.field_150325_L, 1, 5); // Lime wool
        setItemNameAndLore(confirmBtn, "§a§lConfirm Auction",
            "§7Hold the item in your hand",
            "§7and click to list it!",
            "",
            "§7Starting Bid: §6" + String.format("%,d", selectedStartingBid) + " Ryo",
            "§7Duration: §f" + getDurationLabel(selectedDuration));
        // The confirm lore repeats the current settings so the player sees what will be used
        // before clicking.
        displayedItems[24] = confirmBtn;

        // Show what the player is holding (preview)
        ItemStack heldItem = viewer.func_70694_bm();
        // The preview is read from the viewer each time the screen is built, so it only changes
        // when the view is reloaded.
        if (heldItem != null) {
            displayedItems[31] = createItemPreview(heldItem);
        } else {
            displayedItems[31] = createNoItemsItem("No Item in Hand",
                "§7Hold the item you want to auction.");
        }

        // Shows back, info and refresh only; this screen has no pages.
        setupNavigationRow(true, false, false);
    }

    /**
     * Load set price view with Ryo-based price builder.
     * Player adds Ryo to build the starting bid. Like the bid builder but for the price.
     */
    public void loadCreateSetPrice() {
        currentMode = MODE_CREATE_SET_PRICE;
        // Marks the price builder as in use; it stays true until setPriceBuilderActive is called,
        // since this class never clears it.
        priceBuilderActive = true;
        clearDisplay();

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(1); // Orange
        }
        displayedItems[4] = createHeaderItem("§6§lSet Starting Bid");

        // ========== Ryo denomination buttons (row 2) ==========
        for (int i = 0; i < 5; i++) {
            // Display position i shows denomination BID_DENOM_MAP[i], so the largest denomination
            // is at slot 9 and bronze at slot 13.
            int denomIdx = BID_DENOM_MAP[i];
            Item ryoItem = RyoHelper.getRyoItem(denomIdx);
            // A null Ryo item gives a grey pane instead of a button for that denomination.
            if (ryoItem != null) {
                ItemStack denomBtn = new ItemStack(ryoItem);
                setItemNameAndLore(denomBtn,
                    "§e§l+ " + RyoHelper.DENOM_NAMES[denomIdx] + " Ryo",
                    "§7Value: §6" + String.format("%,d", RyoHelper.DENOM_VALUES[denomIdx]) + " Bronze",
                    "",
                    "§aClick to add");
                displayedItems[BID_DENOM_SLOTS[i]] = denomBtn;
            } else {
                ItemStack grayed = new ItemStack(Blocks.field_150397_co, 1, 7);
                setItemNameAndLore(grayed, "§8" + RyoHelper.DENOM_NAMES[denomIdx] + " Ryo",
                    "§cNot available");
                displayedItems[BID_DENOM_SLOTS[i]] = grayed;
            }
        }

        // ========== Info display ==========
        boolean validPrice = selectedStartingBid >= AuctionsConfig.minStartingBid
            && selectedStartingBid <= AuctionsConfig.maxStartingBid;
        // The current value is green when inside the configured min and max and red otherwise.
        displayedItems[BID_INFO_SLOT] = createInfoPaper("§6§lStarting Bid",
            "§7Current: " + (validPrice ? "§a" : "§c") + String.format("%,d", selectedStartingBid) + " Ryo",
            "",
            "§7Min: §6" + String.format("%,d", AuctionsConfig.minStartingBid) + " Ryo",
            "§7Max: §6" + String.format("%,d", AuctionsConfig.maxStartingBid) + " Ryo",
            "",
            "§7Click denominations to add.",
            "§7Click §cReset §7to start over.");

        // ========== Staged Ryo visualization (rows 3-5) ==========
        // Convert selectedStartingBid to denomination breakdown (most efficient)
        long remaining = selectedStartingBid;
        // Greedy breakdown from the largest denomination down, so the staged grid shows the fewest
        // coins adding up to selectedStartingBid.
        int[] priceDenoms = new int[5];
        // Index 4 takes the emerald count; each modulo leaves the part not yet covered by larger
        // denominations.
        priceDenoms[4] = (int)(remaining / RyoHelper.EMERALD_VALUE);
        remaining %= RyoHelper.EMERALD_VALUE;
        priceDenoms[3] = (int)(remaining / RyoHelper.DIAMOND_VALUE);
        remaining %= RyoHelper.DIAMOND_VALUE;
        priceDenoms[2] = (int)(remaining / RyoHelper.GOLD_VALUE);
        remaining %= RyoHelper.GOLD_VALUE;
        priceDenoms[1] = (int)(remaining / RyoHelper.SILVER_VALUE);
        remaining %= RyoHelper.SILVER_VALUE;
        // What remains is below SILVER_VALUE and is shown as that many bronze coins.
        priceDenoms[0] = (int)remaining; // Bronze remainder
        
        // Show staged Ryo items in the grid
        for (int col = 0; col < 5; col++) {
            // Column col is the same display position as the button above it, so BID_DENOM_MAP
            // picks the same denomination for both.
            int denomIdx = BID_DENOM_MAP[col];
            int total = priceDenoms[denomIdx];
            Item ryoItem = RyoHelper.getRyoItem(denomIdx);
            
            // Up to three stacks of 64, 192 coins, are drawn per denomination; a column with 130
            // coins fills rows with 64, 64 and 2.
            for (int row = 0; row < 3; row++) {
                int slot = BID_STAGED_SLOTS[row][col];
                if (total > 0 && ryoItem != null) {
                    // Each stack is capped at 64 before the count is reduced for the next row.
                    int stackSize = Math.min(64, total);
                    ItemStack staged = new ItemStack(ryoItem, stackSize);
                    setItemNameAndLore(staged,
                        "§6" + RyoHelper.DENOM_NAMES[denomIdx] + " Ryo",
                        "§7Amount: §f" + stackSize);
                    displayedItems[slot] = staged;
                    total -= stackSize;
                }
            }
        }

        // Reset button (clear staged price)
        ItemStack resetBtn = new ItemStack(Blocks.field_150325_L, 1, 14); // Red wool
        setItemNameAndLore(resetBtn, "§c§lReset Price",
            "§7Set starting bid back to 0.");
        // Slot 25 takes the place of the balance display, which this builder does not show.
        displayedItems[25] = resetBtn;

        // ========== Navigation row ==========
        for (int i = NAV_ROW_START; i < TOTAL_SLOTS; i++) {
            // The bottom row is filled by hand because cancel and accept take the back and info
            // slots.
            displayedItems[i] = fillerItem.func_77946_l();
        }

        // Cancel
        ItemStack cancelBtn = new ItemStack(Blocks.field_150325_L, 1, 14);
        setItemNameAndLore(cancelBtn, "§c§lCancel",
            "§7Go back without saving.");
        displayedItems[BID_CANCEL_SLOT] = cancelBtn;

        // Accept - only if price is valid > 0
        if (validPrice && selectedStartingBid > 0) {
            // Accept is only live when the price is inside the configured range and above zero;
            // otherwise a grey wool stack explains why.
            ItemStack acceptBtn = new ItemStack(Blocks.field_150325_L, 1, 5); // Lime wool
            setItemNameAndLore(acceptBtn, "§a§lConfirm Price",
                "§7Set starting bid to §6" + String.format("%,d", selectedStartingBid) + " Ryo",
                "",
                "§aClick to confirm!");
            displayedItems[BID_ACCEPT_SLOT] = acceptBtn;
        } else {
            ItemStack disabledBtn = new ItemStack(Blocks.field_150325_L, 1, 7);
            // Zero or less is reported as "add Ryo" before the range message, so a reset price
            // gets the more useful hint.
            if (selectedStartingBid <= 0) {
                setItemNameAndLore(disabledBtn, "§8Confirm Price",
                    "§cAdd Ryo to set a price.");
            } else {
                setItemNameAndLore(disabledBtn, "§8Confirm Price",
                    "§cPrice out of allowed range.");
            }
            displayedItems[BID_ACCEPT_SLOT] = disabledBtn;
        }

        // Unlike setupNavigationRow, this row has no page or back items, only cancel, accept and
        // refresh.
        displayedItems[REFRESH_SLOT] = refreshItem.func_77946_l();
    }

    /**
     * Load set duration view.
     */
    public void loadCreateSetDuration() {
        currentMode = MODE_CREATE_SET_DURATION;
        clearDisplay();

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(9); // Cyan
        }
        displayedItems[4] = createHeaderItem("§b§lSet Duration");

        // Current duration display
        displayedItems[13] = createInfoPaper("§b§lCurrent Duration",
            "§7Duration: §f" + getDurationLabel(selectedDuration),
            "",
            "§eSelect a duration below");

        // Duration options
        for (int i = 0; i < DURATION_OPTIONS.length; i++) {
            long dur = DURATION_OPTIONS[i];
            // Options are compared in whole minutes; 30 minutes gives 1800000 / 60000 = 30.
            long durMinutes = dur / (60L * 1000);
            // Both bounds are inclusive, so with min 60 and max 1440 the options from 1 hour to 1
            // day are selectable and the others are greyed.
            boolean valid = durMinutes >= AuctionsConfig.minDurationMinutes &&
                           durMinutes <= AuctionsConfig.maxDurationMinutes;

            ItemStack item = new ItemStack(Items.field_151113_aN);
            if (valid) {
                setItemNameAndLore(item,
                    "§b§l" + DURATION_LABELS[i],
                    "§7Set duration to " + DURATION_LABELS[i],
                    "",
                    "§eClick to select");
            } else {
                // A disallowed option becomes a grey pane instead of a clock and states the
                // configured limits.
                item = new ItemStack(Blocks.field_150397_co, 1, 7);
                setItemNameAndLore(item,
                    "§8" + DURATION_LABELS[i],
                    "§cThis duration is not allowed.",
                    "§8Min: " + AuctionsConfig.minDurationMinutes + "m, Max: " + AuctionsConfig.maxDurationMinutes + "m");
            }
            // The eight options take slots 19 to 26, which stay inside the third row.
            displayedItems[19 + i] = item; // Row 3, slots 19-26
        }

        setupNavigationRow(true, false, false);
    }

    /**
     * Load auction detail view.
     */
    public void loadAuctionDetail(String auctionId) {
        currentMode = MODE_AUCTION_DETAIL;
        // Stored before the lookup so refreshCurrentView and the bid builder can find this auction
        // again.
        selectedAuctionId = auctionId;
        clearDisplay();

        // A null result shows a not-found message with only the navigation row.
        Auction auction = auctionData.getAuction(auctionId);
        // On a missing auction no header row is drawn, since the return comes before the header
        // loop.
        if (auction == null) {
            displayedItems[22] = createNoItemsItem("Auction Not Found", "§cThis auction no longer exists.");
            setupNavigationRow(true, false, false);
            return;
        }

        // Header
        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(11); // Blue
        }
        displayedItems[4] = createHeaderItem("§9§lAuction Details");

        // Item display (center top)
        displayedItems[13] = createDetailedAuctionItem(auction);

        // Bid info
        displayedItems[20] = createBidInfoItem(auction);

        // Seller info
        ItemStack sellerItem = new ItemStack(Items.field_151144_bL, 1, 3); // Player head
        setItemNameAndLore(sellerItem,
            "§e§lSeller",
            "§7" + auction.getSellerName());
        displayedItems[22] = sellerItem;

        // Time remaining
        ItemStack timeItem = new ItemStack(Items.field_151113_aN); // Clock
        // An auction still marked ACTIVE but past its end time is shown as ended with its status
        // name.
        if (auction.getStatus() == Auction.Status.ACTIVE && !auction.isExpired()) {
            setItemNameAndLore(timeItem,
                "§b§lTime Remaining",
                "§f" + Auction.formatDuration(auction.getTimeRemaining()));
        } else {
            setItemNameAndLore(timeItem, "§c§lEnded", "§7Status: §f" + auction.getStatus().name());
        }
        displayedItems[24] = timeItem;

        // Action buttons
        if (auction.getStatus() == Auction.Status.ACTIVE && !auction.isExpired()) {
            // Bid button (if not own auction or allowed)
            boolean canBid = !auction.getSellerUUID().equals(viewerUUID) || AuctionsConfig.allowBidOnOwnAuction;
            // The seller may bid only when allowBidOnOwnAuction is set; otherwise the seller sees
            // a "Cannot Bid" paper in slot 31.
            if (canBid) {
                long minBid;
                // With bids the minimum is the current price plus minBidIncrement, e.g. 1000 + 50
                // = 1050; without bids it is the starting bid itself.
                if (auction.hasBids()) {
                    minBid = auction.getCurrentPrice() + AuctionsConfig.minBidIncrement;
                } else {
                    minBid = auction.getStartingBid();
                }

                ItemStack bidBtn = new ItemStack(Blocks.field_150325_L, 1, 5); // Lime wool
                setItemNameAndLore(bidBtn,
                    "§a§lPlace Bid",
                    "§7Min bid: §6" + String.format("%,d", minBid) + " Ryo",
                    "§7Your balance: §6" + RyoHelper.formatRyo(RyoHelper.getPlayerBalance(viewer)),
                    "",
                    "§aClick to open bid builder");
                displayedItems[31] = bidBtn;
            } else {
                displayedItems[31] = createInfoPaper("§c§lCannot Bid",
                    "§cYou cannot bid on your own auction.");
            }
        }

        // Cancel button (if own auction and no bids)
        if (auction.getSellerUUID().equals(viewerUUID) && auction.getStatus() == Auction.Status.ACTIVE && !auction.hasBids()) {
            // The cancel button needs the viewer to be the seller, the status ACTIVE and no bids,
            // but unlike the bid button it does not check expiry.
            ItemStack cancelBtn = new ItemStack(Blocks.field_150325_L, 1, 14); // Red wool
            setItemNameAndLore(cancelBtn,
                "§c§lCancel Auction",
                "§7Cancel this auction and",
                "§7get your item back.",
                "",
                "§cClick to cancel");
            displayedItems[35] = cancelBtn;
        }

        // Admin cancel (OP can cancel any auction)
        if (isOp(viewer) && auction.getStatus() == Auction.Status.ACTIVE) {
            // Placed in slot 44, the last content slot, for operators on any ACTIVE auction
            // regardless of seller or bids.
            ItemStack adminCancel = new ItemStack(Items.field_151072_bj);
            setItemNameAndLore(adminCancel,
                "§4§lAdmin Cancel",
                "§cForce-cancel this auction.",
                "§7Item returned to seller.",
                "§7Bids refunded.");
            displayedItems[44] = adminCancel;
        }

        setupNavigationRow(true, false, false);
    }

    // ========== Bid Builder ==========
    
    /**
     * Load the bid builder view.
     * Player adds Ryo from their inventory into Ryo item slots to build their bid.
     * When total meets minimum, they can accept.
     */
    public void loadBidBuilder() {
        currentMode = MODE_BID_BUILDER;
        // Marks that Ryo may now be staged; returnStagedRyo and consumeStagedRyo clear the flag.
        bidBuilderActive = true;
        clearDisplay();

        // The auction is looked up again on every redraw, so a bid screen on an auction that has
        // been removed falls back to browsing.
        Auction auction = auctionData.getAuction(selectedAuctionId);
        // Staged coins are returned to the player before switching view, so a vanished auction
        // does not keep the Ryo taken for it.
        if (auction == null) {
            // Return staged Ryo if auction invalid
            returnStagedRyo();
            loadBrowseAuctions();
            return;
        }

        // Header
        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(13); // Green
        }
        displayedItems[4] = createHeaderItem("§a§lBuild Your Bid");

        // ========== Ryo addition buttons (row 2) ==========
        // Show Ryo items from the PLAYER'S INVENTORY that they can add to their bid
        int[] playerCounts = RyoHelper.getInventoryRyoCounts(viewer);
        
        // Buttons reflect the coins the player still carries, read fresh on each redraw after
        // coins move into the stage.
        for (int i = 0; i < 5; i++) {
            int denomIdx = BID_DENOM_MAP[i];
            int playerHas = playerCounts[denomIdx];
            Item ryoItem = RyoHelper.getRyoItem(denomIdx);
            // A button is live only when the Ryo item exists and the player holds at least one;
            // otherwise a grey pane reads "You have none".
            if (ryoItem != null && playerHas > 0) {
                ItemStack denomBtn = new ItemStack(ryoItem);
                setItemNameAndLore(denomBtn,
                    "§e§l" + RyoHelper.DENOM_NAMES[denomIdx] + " Ryo",
                    "§7Value: §6" + String.format("%,d", RyoHelper.DENOM_VALUES[denomIdx]) + " Bronze",
                    "§7You have: §f" + playerHas,
                    "",
                    "§aClick to add 1");
                displayedItems[BID_DENOM_SLOTS[i]] = denomBtn;
            } else {
                // No Ryo of this type or none in inventory
                ItemStack grayed = new ItemStack(Blocks.field_150397_co, 1, 7);
                String denomName = RyoHelper.DENOM_NAMES[denomIdx];
                setItemNameAndLore(grayed,
                    "§8" + denomName + " Ryo",
                    "§cYou have none");
                displayedItems[BID_DENOM_SLOTS[i]] = grayed;
            }
        }

        // ========== Info display ==========
        long minBid;
        // Same minimum rule as the detail view: current price plus minBidIncrement with bids,
        // starting bid without.
        if (auction.hasBids()) {
            minBid = auction.getCurrentPrice() + AuctionsConfig.minBidIncrement;
        } else {
            minBid = auction.getStartingBid();
        }
        
        // The bid is compared in the same bronze units that addStagedRyo adds, so staging exactly
        // minBid is enough.
        boolean minMet = stagedBronzeTotal >= minBid;
        
        displayedItems[BID_INFO_SLOT] = createInfoPaper("§6§lBid Info",
            "§7Item: §b" + auction.getItemDisplayName(),
            "§7Min Bid: §6" + String.format("%,d", minBid) + " Ryo",
            "§7Your Bid: " + (minMet ? "§a" : "§c") + String.format("%,d", stagedBronzeTotal) + " Ryo",
            "",
            minMet ? "§a✔ Minimum bid met!" : "§c✘ Below minimum bid",
            "",
            "§7Click denominations above",
            "§7to add Ryo to your bid.");

        // Player balance
        displayedItems[BID_BALANCE_SLOT] = createBalanceItem();

        // ========== Staged Ryo visualization (rows 3-5) ==========
        // Convert stagedBronzeTotal to denomination breakdown (most efficient)
        long remaining = stagedBronzeTotal;
        // Greedy breakdown of the staged total for display, the same as the price builder; the
        // coins drawn can differ from those actually taken.
        int[] stagedDenoms = new int[5];
        // Example with hypothetical values 1000 for emerald and 100 for diamond: 2350 gives 2
        // emeralds, leaving 350 for 3 diamonds and then 50 for the smaller denominations.
        stagedDenoms[4] = (int)(remaining / RyoHelper.EMERALD_VALUE);
        remaining %= RyoHelper.EMERALD_VALUE;
        stagedDenoms[3] = (int)(remaining / RyoHelper.DIAMOND_VALUE);
        remaining %= RyoHelper.DIAMOND_VALUE;
        stagedDenoms[2] = (int)(remaining / RyoHelper.GOLD_VALUE);
        remaining %= RyoHelper.GOLD_VALUE;
        stagedDenoms[1] = (int)(remaining / RyoHelper.SILVER_VALUE);
        remaining %= RyoHelper.SILVER_VALUE;
        stagedDenoms[0] = (int)remaining; // Bronze remainder
        
        // Show staged Ryo items in the grid
        for (int col = 0; col < 5; col++) {
            int denomIdx = BID_DENOM_MAP[col];
            int total = stagedDenoms[denomIdx];
            Item ryoItem = RyoHelper.getRyoItem(denomIdx);
            
            for (int row = 0; row < 3; row++) {
                int slot = BID_STAGED_SLOTS[row][col];
                if (total > 0 && ryoItem != null) {
                    // Each denomination column shows at most three stacks of 64.
                    int stackSize = Math.min(64, total);
                    ItemStack staged = new ItemStack(ryoItem, stackSize);
                    setItemNameAndLore(staged,
                        "§6" + RyoHelper.DENOM_NAMES[denomIdx] + " Ryo",
                        "§7Staged: §f" + stackSize);
                    displayedItems[slot] = staged;
                    total -= stackSize;
                }
            }
        }

        // ========== Navigation row ==========
        for (int i = NAV_ROW_START; i < TOTAL_SLOTS; i++) {
            // The bottom row is drawn by hand because cancel and accept take the back and info
            // slots.
            displayedItems[i] = fillerItem.func_77946_l();
        }

        // Cancel / Return Ryo
        ItemStack cancelBtn = new ItemStack(Blocks.field_150325_L, 1, 14); // Red wool
        setItemNameAndLore(cancelBtn,
            "§c§lCancel",
            "§7Return all staged Ryo",
            "§7and go back.");
        // The cancel lore promises the staged Ryo back; the loader itself moves no coins.
        displayedItems[BID_CANCEL_SLOT] = cancelBtn;

        // Accept - only enabled if minimum bid is met
        if (minMet) {
            // Accept turns live as soon as the staged total reaches the minimum; below it a grey
            // button names the amount needed.
            ItemStack acceptBtn = new ItemStack(Blocks.field_150325_L, 1, 5); // Lime wool
            setItemNameAndLore(acceptBtn,
                "§a§lAccept Bid",
                "§7Place bid of §6" + String.format("%,d", stagedBronzeTotal) + " Ryo",
                "§7on §b" + auction.getItemDisplayName(),
                "",
                "§aClick to confirm!");
            displayedItems[BID_ACCEPT_SLOT] = acceptBtn;
        } else {
            ItemStack disabledBtn = new ItemStack(Blocks.field_150325_L, 1, 7);
            setItemNameAndLore(disabledBtn,
                "§8Accept Bid",
                "§cAdd more Ryo to meet the",
                "§cminimum bid of §6" + String.format("%,d", minBid) + " Ryo");
            displayedItems[BID_ACCEPT_SLOT] = disabledBtn;
        }

        // Refresh redraws this screen, re-reading the auction and the player's coin counts.
        displayedItems[REFRESH_SLOT] = refreshItem.func_77946_l();
    }

    /**
     * Add Ryo to the staged bid total when player clicks a denomination button.
     * @param denomSlotIndex The BID_DENOM_SLOTS index (0-4)
     * @return true if the Ryo was successfully added, false otherwise
     */
    public boolean addStagedRyo(int denomSlotIndex) {
        // Indexes outside 0 to 4 are rejected before any coin is touched.
        if (denomSlotIndex < 0 || denomSlotIndex >= BID_DENOM_MAP.length) return false;
        
        // Get the actual denomination index from the mapping
        int denomIdx = BID_DENOM_MAP[denomSlotIndex];
        
        // Check if adding this Ryo would exceed the maximum bid increment
        Auction auction = auctionData.getAuction(selectedAuctionId);
        // The upper cap only applies once the auction has bids; with no bids any amount may be
        // staged.
        if (auction != null && auction.hasBids()) {
            // Example: current price 1000 and maxBidIncrement 500 give a cap of 1500, so with 1400
            // staged a coin worth 200 is refused.
            long maxAllowed = auction.getCurrentPrice() + AuctionsConfig.maxBidIncrement;
            // The cap is checked before a coin is removed, so a refused click leaves the player's
            // inventory unchanged.
            if (stagedBronzeTotal + RyoHelper.DENOM_VALUES[denomIdx] > maxAllowed) {
                return false;
            }
        }

        // Take Ryo from player
        if (!RyoHelper.removeOneRyo(viewer, denomIdx)) {
            // The total only grows after a coin was actually taken, so staged value always has a
            // removed coin behind it.
            return false;
        }

        // Add to staged total
        stagedBronzeTotal += RyoHelper.DENOM_VALUES[denomIdx];
        // The new total is written to AuctionData on each addition, keeping its record equal to
        // the field.
        auctionData.setStagedRyo(viewerUUID, stagedBronzeTotal);
        return true;
    }

    /**
     * Return all staged Ryo to the player.
     */
    public void returnStagedRyo() {
        // Nothing is given when the total is zero; otherwise the whole bronze amount goes back
        // through giveRyo and the field resets.
        if (stagedBronzeTotal > 0) {
            // The player gets the value back, not necessarily the same coins that were staged.
            RyoHelper.giveRyo(viewer, stagedBronzeTotal);
            stagedBronzeTotal = 0;
        }
        bidBuilderActive = false;
        // The AuctionData record is cleared even when the total was already zero.
        auctionData.clearStagedRyo(viewerUUID);
    }

    /**
     * Consume all staged Ryo (bid was accepted). Clears without returning.
     */
    public void consumeStagedRyo() {
        // The coins were removed when staged, so zeroing the total without giving anything back
        // leaves them spent on the bid.
        stagedBronzeTotal = 0;
        bidBuilderActive = false;
        auctionData.clearStagedRyo(viewerUUID);
    }

    /**
     * The staged total is in bronze units, the same units as minBid and DENOM_VALUES.
     */
    public long getStagedBronzeTotal() { return stagedBronzeTotal; }
    public boolean isBidBuilderActive() { return bidBuilderActive; }

    /**
     * Add Ryo to the set-price builder total.
     * @param denomSlotIndex The BID_DENOM_SLOTS index (0-4)
     * @return true if Ryo was added, false on failure
     */
    public boolean addPriceRyo(int denomSlotIndex) {
        // Price building only changes the number; unlike addStagedRyo it takes no coins from the
        // player.
        if (denomSlotIndex < 0 || denomSlotIndex >= BID_DENOM_MAP.length) return false;
        int denomIdx = BID_DENOM_MAP[denomSlotIndex];
        // The chosen denomination's bronze value is added to the current starting bid.
        long newPrice = selectedStartingBid + RyoHelper.DENOM_VALUES[denomIdx];
        // Only the maximum is enforced on each click; the minimum is checked when the price screen
        // decides whether accept is live.
        if (newPrice > AuctionsConfig.maxStartingBid) {
            return false; // Would exceed max
        }
        // Applied only after the check, so a refused click leaves the price unchanged.
        selectedStartingBid = newPrice;
        return true;
    }

    /**
     * Reset the starting bid price to 0.
     */
    public void resetPrice() {
        // Zero disables the price screen's confirm button until Ryo is added again.
        selectedStartingBid = 0;
    }

    /**
     * Set by loadCreateSetPrice and otherwise changed only through the setter.
     */
    public boolean isPriceBuilderActive() { return priceBuilderActive; }
    public void setPriceBuilderActive(boolean active) { this.priceBuilderActive = active; }

    /**
     * Load admin panel.
     */
    public void loadAdminPanel() {
        // Like the other menus, this screen only draws buttons; the toggle, event and reload
        // actions happen elsewhere.
        currentMode = MODE_ADMIN_PANEL;
        clearDisplay();

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(14); // Red
        }
        displayedItems[4] = createHeaderItem("§c§lAdmin Panel");

        // Admin-only mode toggle
        ItemStack adminOnlyBtn = new ItemStack(AuctionsConfig.adminOnlyMode ?
            Items.field_151065_br : Items.field_151016_H);
        // The icon changes with adminOnlyMode, and the lore shows Enabled in green or Disabled in
        // red.
        setItemNameAndLore(adminOnlyBtn,
            "§c§lAdmin-Only Mode",
            "§7Status: " + (AuctionsConfig.adminOnlyMode ? "§aEnabled" : "§cDisabled"),
            "",
            "§7When enabled, only admins",
            "§7can create auctions.",
            "",
            "§eClick to toggle");
        displayedItems[20] = adminOnlyBtn;

        // Admin events
        ItemStack eventBtn = new ItemStack(Items.field_151156_bN); // Nether star
        // An active event shows its remaining time; otherwise the button offers to start one.
        if (auctionData.isAdminEventActive()) {
            setItemNameAndLore(eventBtn,
                "§b§lAdmin Event",
                "§aEvent is ACTIVE",
                "§7Time left: §f" + Auction.formatDuration(auctionData.getAdminEventTimeRemaining()),
                "",
                "§eClick to manage");
        } else {
            setItemNameAndLore(eventBtn,
                "§b§lAdmin Event",
                "§7Start an admin-only auction event.",
                "§7Only admins list items, players bid.",
                "",
                "§eClick to start");
        }
        displayedItems[22] = eventBtn;

        // Reload config
        ItemStack reloadBtn = new ItemStack(Items.field_151132_bS);
        setItemNameAndLore(reloadBtn,
            "§e§lReload Config",
            "§7Reload the auction config",
            "§7from disk.",
            "",
            "§eClick to reload");
        displayedItems[24] = reloadBtn;

        // Auction stats
        int activeCount = auctionData.getActiveAuctions().size();
        // The count comes from a fresh getActiveAuctions call; the tax rate is printed with one
        // decimal place, e.g. 5.0%.
        displayedItems[31] = createInfoPaper("§6§lStatistics",
            "§7Active Auctions: §f" + activeCount,
            "§7Tax Rate: §f" + String.format("%.1f", AuctionsConfig.auctionTaxPercent) + "%",
            "§7Max/Player: §f" + AuctionsConfig.maxActiveAuctionsPerPlayer,
            "§7Max Bids/Player: §f" + AuctionsConfig.maxActiveBidsPerPlayer);

        setupNavigationRow(true, false, false);
    }

    /**
     * Load admin event management.
     */
    public void loadAdminEvent() {
        currentMode = MODE_ADMIN_EVENT;
        clearDisplay();

        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(11);
        }
        displayedItems[4] = createHeaderItem("§b§lAdmin Event");

        // With an event running only the stop button is offered; without one, duration buttons are
        // offered instead.
        if (auctionData.isAdminEventActive()) {
            displayedItems[13] = createInfoPaper("§b§lEvent Active",
                "§7Time Remaining: §f" + Auction.formatDuration(auctionData.getAdminEventTimeRemaining()),
                "",
                "§7Admin event auctions are visible",
                "§7to all players in the browse view.");

            // Stop event button
            ItemStack stopBtn = new ItemStack(Blocks.field_150325_L, 1, 14);
            setItemNameAndLore(stopBtn,
                "§c§lStop Event",
                "§cEnd the admin event now.");
            displayedItems[22] = stopBtn;
        } else {
            displayedItems[13] = createInfoPaper("§b§lStart Admin Event",
                "§7Start a timed event where",
                "§7only admins can list items.",
                "§7Players can browse and bid.",
                "",
                "§eSelect a duration:");

            // Duration buttons
            long[] eventDurations = {30, 60, 120, 360, 720, 1440};
            // Index-aligned with eventDurations, which holds minutes: 360 is 6 hours and 1440 is
            // 24 hours.
            String[] eventLabels = {"30 min", "1 hour", "2 hours", "6 hours", "12 hours", "24 hours"};
            // The loop only draws labelled clocks; the minute values in eventDurations are not
            // stored on them.
            for (int i = 0; i < eventDurations.length; i++) {
                ItemStack item = new ItemStack(Items.field_151113_aN);
                setItemNameAndLore(item,
                    "§b§l" + eventLabels[i],
                    "§7Start event for " + eventLabels[i],
                    "",
                    "§eClick to start");
                // The six options take slots 19 to 24 of the third row.
                displayedItems[19 + i] = item;
            }
        }

        setupNavigationRow(true, false, false);
    }

    // ========== Stash GUI ==========

    /**
     * Load the stash (Collection Box) GUI.
     * Shows the player's stashed items and Ryo with the ability to withdraw.
     */
    public void loadStash() {
        // Stash paging uses stashPage, kept apart from currentPage so the listing views do not
        // move it.
        currentMode = MODE_STASH;
        clearDisplay();

        // Header
        for (int i = 0; i < 9; i++) {
            displayedItems[i] = createDecorativeItem(5); // Lime
        }
        displayedItems[4] = createHeaderItem("§a§lCollection Box");

        // A stash is created when none exists, so the screen always has a balance and item count
        // to show.
        PlayerStash stash = auctionData.getOrCreateStash(viewerUUID);
        long ryoBalance = stash.getRyoBalance();
        int itemCount = stash.getItemCount();

        // ========== Ryo balance display ==========
        ItemStack ryoDisplay = new ItemStack(Items.field_151043_k);
        // The detailed breakdown line only appears when the balance is above zero.
        if (ryoBalance > 0) {
            setItemNameAndLore(ryoDisplay,
                "§6§lStashed Ryo",
                "§7Balance: §6" + String.format("%,d", ryoBalance) + " Ryo",
                "§8" + RyoHelper.formatRyoDetailed(ryoBalance));
        } else {
            setItemNameAndLore(ryoDisplay,
                "§6§lStashed Ryo",
                "§7No Ryo to collect.");
        }
        displayedItems[10] = ryoDisplay;

        // Withdraw Ryo button
        if (ryoBalance > 0) {
            // Withdrawal is offered as a single button for the whole balance; with zero balance a
            // grey button takes its place.
            ItemStack withdrawBtn = new ItemStack(Blocks.field_150325_L, 1, 5); // Lime wool
            setItemNameAndLore(withdrawBtn,
                "§a§lWithdraw All Ryo",
                "§7Collect §6" + String.format("%,d", ryoBalance) + " Ryo",
                "§7to your inventory.",
                "",
                "§eClick to withdraw");
            displayedItems[12] = withdrawBtn;
        } else {
            ItemStack disabledBtn = new ItemStack(Blocks.field_150325_L, 1, 7);
            setItemNameAndLore(disabledBtn,
                "§8Withdraw All Ryo",
                "§7No Ryo to withdraw.");
            displayedItems[12] = disabledBtn;
        }

        // ========== Stashed items display (rows 3-5) ==========
        int itemsPerPage = 27; // 3 rows of content
        // With 27 items per page, 30 items give ceil(30 / 27) = 2 pages, and 0 items still give 1.
        int totalPages = Math.max(1, (int) Math.ceil((double) itemCount / itemsPerPage));
        // Clamped like the listing views, so a page beyond the last after a withdrawal falls back
        // to the last page.
        if (stashPage >= totalPages) stashPage = totalPages - 1;
        if (stashPage < 0) stashPage = 0;

        // Page 1 of 30 items covers indexes 27 to 29.
        int startIdx = stashPage * itemsPerPage;
        int endIdx = Math.min(startIdx + itemsPerPage, itemCount);

        for (int i = startIdx; i < endIdx; i++) {
            // Items fill slots 18 to 44; 27 per page is exactly the three content rows below the
            // balance row.
            int slot = 18 + (i - startIdx); // Start at row 3
            ItemStack item = stash.getItem(i);
            // A null stored item leaves its slot empty rather than being skipped, so later items
            // keep their positions.
            if (item != null) {
                // Add lore indicating it can be withdrawn
                ItemStack display = item.func_77946_l();
                NBTTagCompound tag = display.func_77978_p();
                // An item with no tag gets a fresh compound so the lore can be attached.
                if (tag == null) tag = new NBTTagCompound();
                NBTTagCompound displayTag = tag.func_74775_l("display");
                // 9 is the NBT list type and 8 the string type: an existing Lore list of strings
                // is extended, otherwise a new list is started.
                NBTTagList lore = displayTag.func_150297_b("Lore", 9) ?
                    displayTag.func_150295_c("Lore", 8) : new NBTTagList();
                // A blank line and a struck-through rule separate the item's own lore from the
                // withdraw hint.
                lore.func_74742_a(new NBTTagString(""));
                lore.func_74742_a(new NBTTagString("§7§m                    "));
                lore.func_74742_a(new NBTTagString("§eClick to withdraw"));
                // The list and display compound are written back, and the tag is set on the stack
                // on the next lines, so a newly made compound reaches the item.
                displayTag.func_74782_a("Lore", lore);
                tag.func_74782_a("display", displayTag);
                display.func_77982_d(tag);
                displayedItems[slot] = display;
            }
        }

        // Empty state
        if (itemCount == 0 && ryoBalance <= 0) {
            // The empty message needs both no items and no Ryo; either one alone keeps the normal
            // layout.
            displayedItems[31] = createNoItemsItem("Empty", "§7Your Collection Box is empty.");
        }

        // ========== Navigation row ==========
        for (int i = NAV_ROW_START; i < TOTAL_SLOTS; i++) {
            // The bottom row is drawn here rather than by setupNavigationRow, because the page
            // label comes from stashPage and not the auction list.
            displayedItems[i] = fillerItem.func_77946_l();
        }

        // Back button
        displayedItems[BACK_SLOT] = backItem.func_77946_l();

        // Previous page
        if (stashPage > 0) {
            // Previous page appears from the second page on, and next page before the last, as in
            // the listing views.
            displayedItems[PREV_SLOT] = prevPageItem.func_77946_l();
        }

        // Info
        ItemStack info = new ItemStack(Items.field_151156_bN);
        setItemNameAndLore(info,
            "§6Page " + (stashPage + 1) + "/" + totalPages,
            "§7Items: " + itemCount,
            "§7Ryo: §6" + String.format("%,d", ryoBalance));
        // The info item shows the stash page out of its total along with the item count and Ryo
        // balance.
        displayedItems[INFO_SLOT] = info;

        // Refresh
        displayedItems[REFRESH_SLOT] = refreshItem.func_77946_l();

        // Next page
        if (stashPage < totalPages - 1) {
            // With one page neither page arrow is drawn.
            displayedItems[NEXT_SLOT] = nextPageItem.func_77946_l();
        }
    }

    /** Get the current stash page */
    public int getStashPage() { return stashPage; }
    
    /** Set the stash page */
    public void setStashPage(int page) { this.stashPage = page; }

    // ========== Item Creation Helpers ==========

    private ItemStack createTitleItem() {
        // Title item for the main menu, placed over the centre of the yellow header row.
        ItemStack item = new ItemStack(Items.field_151156_bN); // Nether Star
        setItemNameAndLore(item,
            "§6§lAuction House",
            "§7Browse, bid, and create",
            "§7auctions using Ryo currency.",
            "",
            "§eSelect an option below");
        return item;
    }

    /**
     * Balance is read fresh from RyoHelper each time, so redrawing the view updates it after coins
     * move.
     */
    private ItemStack createBalanceItem() {
        ItemStack item = new ItemStack(Items.field_151043_k);
        // The same value is formatted twice: a short form in the first lore line and a detailed
        // form in grey below it.
        long balance = RyoHelper.getPlayerBalance(viewer);
        setItemNameAndLore(item,
            "§6§lYour Balance",
            "§7" + RyoHelper.formatRyo(balance),
            "§8" + RyoHelper.formatRyoDetailed(balance));
        return item;
    }

    /**
     * Header items carry a name only, no lore.
     */
    private ItemStack createHeaderItem(String title) {
        ItemStack item = new ItemStack(Items.field_151156_bN);
        item.func_151001_c(title);
        return item;
    }

    /**
     * Varargs lore lets callers pass any number of lines, including blank ones as spacers.
     */
    private ItemStack createMenuItem(String name, Item icon, String... loreLines) {
        ItemStack item = new ItemStack(icon);
        setItemNameAndLore(item, name, loreLines);
        return item;
    }

    /**
     * Create a display item for an auction in the list.
     */
    private ItemStack createAuctionListItem(Auction auction) {
        // An auction with no stack is shown as stone so the entry still takes its slot.
        ItemStack display = auction.getItemStack();
        if (display == null) {
            display = new ItemStack(Blocks.field_150348_b); // Fallback: stone
        } else {
            // Lore is added to the stack returned by func_77946_l rather than to the auction's own
            // stack.
            display = display.func_77946_l();
        }

        // Add auction info to lore
        NBTTagCompound tag = display.func_77978_p();
        // Without a tag a new compound is made, so display data can still be attached.
        if (tag == null) tag = new NBTTagCompound();
        NBTTagCompound displayTag = tag.func_74775_l("display");
        // Any existing string lore is kept and the auction details are appended below it.
        NBTTagList lore = displayTag.func_150297_b("Lore", 9) ?
            displayTag.func_150295_c("Lore", 8) : new NBTTagList();
        
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§7§m                              "));
        lore.func_74742_a(new NBTTagString("§7Seller: §f" + auction.getSellerName()));
        lore.func_74742_a(new NBTTagString("§7Current Bid: §6" + String.format("%,d", auction.getCurrentPrice()) + " Ryo"));
        lore.func_74742_a(new NBTTagString("§7Bids: §f" + auction.getBidCount()));
        lore.func_74742_a(new NBTTagString("§7Time Left: §f" + Auction.formatDuration(auction.getTimeRemaining())));
        
        if (auction.isAdminEvent()) {
            lore.func_74742_a(new NBTTagString("§b§l[Admin Event]"));
        }

        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to view details"));

        displayTag.func_74782_a("Lore", lore);
        tag.func_74782_a("display", displayTag);
        // Writing the tag back onto the stack makes the appended lore visible when the tag was
        // newly created.
        display.func_77982_d(tag);

        return display;
    }

    /**
     * Create a display item for my own auction.
     */
    private ItemStack createMyAuctionItem(Auction auction) {
        // Same display setup as the browse entry, with lore that depends on the auction's status.
        ItemStack display = auction.getItemStack();
        if (display == null) {
            display = new ItemStack(Blocks.field_150348_b);
        } else {
            display = display.func_77946_l();
        }

        NBTTagCompound tag = display.func_77978_p();
        if (tag == null) tag = new NBTTagCompound();
        NBTTagCompound displayTag = tag.func_74775_l("display");
        NBTTagList lore = displayTag.func_150297_b("Lore", 9) ?
            displayTag.func_150295_c("Lore", 8) : new NBTTagList();
        
        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§7§m                              "));
        
        String statusColor;
        // Each status gets its own colour; any status outside these four falls back to grey.
        switch (auction.getStatus()) {
            case ACTIVE: statusColor = "§a"; break;
            case SOLD: statusColor = "§6"; break;
            case EXPIRED: statusColor = "§c"; break;
            case CANCELLED: statusColor = "§8"; break;
            default: statusColor = "§7"; break;
        }
        lore.func_74742_a(new NBTTagString("§7Status: " + statusColor + auction.getStatus().name()));
        
        // Price, bid count and time left are shown only for ACTIVE auctions; SOLD shows the final
        // price and buyer instead.
        if (auction.getStatus() == Auction.Status.ACTIVE) {
            lore.func_74742_a(new NBTTagString("§7Current Bid: §6" + String.format("%,d", auction.getCurrentPrice()) + " Ryo"));
            lore.func_74742_a(new NBTTagString("§7Bids: §f" + auction.getBidCount()));
            lore.func_74742_a(new NBTTagString("§7Time Left: §f" + Auction.formatDuration(auction.getTimeRemaining())));
        } else if (auction.getStatus() == Auction.Status.SOLD) {
            lore.func_74742_a(new NBTTagString("§7Sold for: §6" + String.format("%,d", auction.getCurrentPrice()) + " Ryo"));
            lore.func_74742_a(new NBTTagString("§7Buyer: §f" + auction.getHighestBidderName()));
        }

        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to view details"));

        displayTag.func_74782_a("Lore", lore);
        tag.func_74782_a("display", displayTag);
        display.func_77982_d(tag);

        return display;
    }

    /**
     * Create a display item for an auction I've bid on.
     */
    private ItemStack createBidAuctionItem(Auction auction) {
        // Same display setup as the browse entry, with lore comparing this viewer's bid to the
        // current price.
        ItemStack display = auction.getItemStack();
        if (display == null) {
            display = new ItemStack(Blocks.field_150348_b);
        } else {
            display = display.func_77946_l();
        }

        NBTTagCompound tag = display.func_77978_p();
        if (tag == null) tag = new NBTTagCompound();
        NBTTagCompound displayTag = tag.func_74775_l("display");
        NBTTagList lore = displayTag.func_150297_b("Lore", 9) ?
            displayTag.func_150295_c("Lore", 8) : new NBTTagList();

        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§7§m                              "));

        // Find my highest bid
        long myHighestBid = 0;
        // Scans every bid and keeps the viewer's largest; it stays 0 if the viewer has none in the
        // list.
        for (Bid bid : auction.getBids()) {
            // Only strictly larger amounts replace the running maximum, so repeated equal bids
            // change nothing.
            if (bid.getBidderUUID().equals(viewerUUID) && bid.getAmount() > myHighestBid) {
                myHighestBid = bid.getAmount();
            }
        }

        // The null check comes first so an auction with no highest bidder reads as not winning.
        boolean isWinning = auction.getHighestBidderUUID() != null && 
            auction.getHighestBidderUUID().equals(viewerUUID);

        lore.func_74742_a(new NBTTagString("§7Your Bid: §6" + String.format("%,d", myHighestBid) + " Ryo"));
        lore.func_74742_a(new NBTTagString("§7Current Highest: §6" + String.format("%,d", auction.getCurrentPrice()) + " Ryo"));
        // Any state other than being the highest bidder is shown as outbid.
        lore.func_74742_a(new NBTTagString(isWinning ? "§a✔ You are winning!" : "§c✘ You are outbid!"));
        lore.func_74742_a(new NBTTagString("§7Time Left: §f" + Auction.formatDuration(auction.getTimeRemaining())));

        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§eClick to view details"));

        displayTag.func_74782_a("Lore", lore);
        tag.func_74782_a("display", displayTag);
        display.func_77982_d(tag);

        return display;
    }

    /**
     * Create a detailed auction item for the detail view.
     */
    private ItemStack createDetailedAuctionItem(Auction auction) {
        // Detail view shows the stack returned by func_77946_l with no extra lore; stone stands in
        // when the auction has no stack.
        ItemStack display = auction.getItemStack();
        if (display == null) {
            display = new ItemStack(Blocks.field_150348_b);
        } else {
            display = display.func_77946_l();
        }
        return display;
    }

    /**
     * Create bid info item.
     */
    private ItemStack createBidInfoItem(Auction auction) {
        // Lines are gathered in a list because the highest-bidder line is only added when bids
        // exist.
        ItemStack item = new ItemStack(Items.field_151043_k);

        List<String> loreLines = new ArrayList<String>();
        loreLines.add("§7Starting Bid: §6" + String.format("%,d", auction.getStartingBid()) + " Ryo");
        loreLines.add("§7Current Bid: §6" + String.format("%,d", auction.getCurrentPrice()) + " Ryo");
        loreLines.add("§7Total Bids: §f" + auction.getBidCount());
        if (auction.hasBids()) {
            loreLines.add("§7Highest Bidder: §f" + auction.getHighestBidderName());
        }

        // Same next-bid rule as the detail and bid builder screens, shown here for reference.
        long minNext;
        if (auction.hasBids()) {
            minNext = auction.getCurrentPrice() + AuctionsConfig.minBidIncrement;
        } else {
            minNext = auction.getStartingBid();
        }
        loreLines.add("");
        loreLines.add("§7Min Next Bid: §6" + String.format("%,d", minNext) + " Ryo");

        // The list is turned into an array to fit the varargs parameter of setItemNameAndLore.
        setItemNameAndLore(item, "§6§lBid Info", loreLines.toArray(new String[0]));
        return item;
    }

    /**
     * Create an item preview showing what's being listed.
     */
    private ItemStack createItemPreview(ItemStack original) {
        // The preview adds a lore line to the stack returned by func_77946_l, keeping the player's
        // own item as it is.
        ItemStack preview = original.func_77946_l();
        NBTTagCompound tag = preview.func_77978_p();
        if (tag == null) tag = new NBTTagCompound();
        NBTTagCompound displayTag = tag.func_74775_l("display");
        NBTTagList lore = displayTag.func_150297_b("Lore", 9) ?
            displayTag.func_150295_c("Lore", 8) : new NBTTagList();

        lore.func_74742_a(new NBTTagString(""));
        lore.func_74742_a(new NBTTagString("§a↑ This item will be auctioned"));

        displayTag.func_74782_a("Lore", lore);
        tag.func_74782_a("display", displayTag);
        preview.func_77982_d(tag);

        return preview;
    }

    /**
     * Grey pane used for empty and blocked states; the title is shown in bold grey.
     */
    private ItemStack createNoItemsItem(String title, String description) {
        ItemStack item = new ItemStack(Blocks.field_150397_co, 1, 7); // Gray glass
        setItemNameAndLore(item,
            "§7§l" + title,
            description);
        return item;
    }

    /**
     * Paper item used for info and instruction panels.
     */
    private ItemStack createInfoPaper(String name, String... loreLines) {
        ItemStack item = new ItemStack(Items.field_151121_aF);
        setItemNameAndLore(item, name, loreLines);
        return item;
    }

    /**
     * The colour argument is the pane's damage value; the callers' comments give the colour each
     * value draws.
     */
    private ItemStack createDecorativeItem(int color) {
        ItemStack item = new ItemStack(Blocks.field_150397_co, 1, color);
        item.func_151001_c(" ");
        return item;
    }

    /**
     * Sets name and lore by writing a new display compound into the item's tag.
     */
    private void setItemNameAndLore(ItemStack item, String name, String... loreLines) {
        NBTTagCompound tag = item.func_77978_p();
        if (tag == null) tag = new NBTTagCompound();

        // A new compound replaces any existing display data, so earlier name and lore on the item
        // are dropped.
        NBTTagCompound display = new NBTTagCompound();
        display.func_74778_a("Name", name);

        // With no lore lines no Lore key is written, leaving a name-only display.
        if (loreLines.length > 0) {
            NBTTagList lore = new NBTTagList();
            for (String line : loreLines) {
                lore.func_74742_a(new NBTTagString(line));
            }
            display.func_74782_a("Lore", lore);
        }

        tag.func_74782_a("display", display);
        // Setting the tag at the end attaches a newly created compound to the item.
        item.func_77982_d(tag);
    }

    // ========== Navigation Helpers ==========

    private void clearDisplay() {
        // Sets all 54 slots to null, including the navigation row.
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            displayedItems[i] = null;
        }
    }

    /**
     * Builds the standard bottom row used by most views; the three flags choose back, previous and
     * next.
     */
    private void setupNavigationRow(boolean showBack, boolean showPrev, boolean showNext) {
        // Filler goes down first so the unused slots 46, 48, 50 and 52, and any hidden button,
        // show grey panes.
        for (int i = NAV_ROW_START; i < TOTAL_SLOTS; i++) {
            displayedItems[i] = fillerItem.func_77946_l();
        }

        // Each button is placed as its own copy so no two slots share a stack object.
        if (showBack) {
            displayedItems[BACK_SLOT] = backItem.func_77946_l();
        }
        if (showPrev) {
            displayedItems[PREV_SLOT] = prevPageItem.func_77946_l();
        }
        if (showNext) {
            displayedItems[NEXT_SLOT] = nextPageItem.func_77946_l();
        }

        // Page info in center
        ItemStack info = new ItemStack(Items.field_151156_bN);
        // The page label uses currentAuctionList, the list stored by the last listing view, and
        // falls back to a generic label when it is null or empty.
        if (currentAuctionList != null && !currentAuctionList.isEmpty()) {
            // Example: 25 auctions at 10 per page give "Page 1/3" on the first page.
            int totalPages = Math.max(1, (int) Math.ceil((double) currentAuctionList.size() / AuctionsConfig.auctionsPerPage));
            setItemNameAndLore(info,
                "§6Page " + (currentPage + 1) + "/" + totalPages,
                "§7Total: " + currentAuctionList.size() + " auctions");
        } else {
            setItemNameAndLore(info, "§6Auction House", "§7Ryo-based auctions");
        }
        // The info item is always placed at slot 49, after the fill.
        displayedItems[INFO_SLOT] = info;

        // Refresh
        displayedItems[REFRESH_SLOT] = refreshItem.func_77946_l();
    }

    /**
     * Maps a duration in milliseconds to its label; only exact matches with DURATION_OPTIONS use
     * the fixed labels.
     */
    private String getDurationLabel(long durationMs) {
        for (int i = 0; i < DURATION_OPTIONS.length; i++) {
            // 30 minutes is 30 × 60 × 1000 = 1800000 ms, which returns "30 Minutes".
            if (DURATION_OPTIONS[i] == durationMs) return DURATION_LABELS[i];
        }
        // Any other value, such as 90 minutes, is formatted by Auction.formatDuration.
        return Auction.formatDuration(durationMs);
    }

    /**
     * Looks up the viewer on the running server; the result decides whether the admin panel, admin
     * cancel and admin-only bypass appear.
     */
    private boolean isOp(EntityPlayerMP player) {
        return MinecraftServer.func_71276_C().func_71203_ab().func_152596_g(player.func_146103_bH());
    }

    // ========== Getters/Setters ==========

    public String getCurrentMode() { return currentMode; }
    /**
     * The remaining getters and setters expose selection state so callers can change it before a
     * loader or refresh redraws the view.
     */
    public EntityPlayerMP getViewer() { return viewer; }
    public UUID getViewerUUID() { return viewerUUID; }
    public AuctionData getAuctionData() { return auctionData; }
    public boolean isOpen() { return isOpen; }
    public int getCurrentPage() { return currentPage; }
    /**
     * No bounds check here; the listing loaders clamp the page when they next draw.
     */
    public void setCurrentPage(int page) { this.currentPage = page; }
    public List<Auction> getCurrentAuctionList() { return currentAuctionList; }
    public long getSelectedStartingBid() { return selectedStartingBid; }
    /**
     * Takes bronze units, the same as the price builder; a value outside the configured range is
     * only flagged when the price screen is drawn.
     */
    public void setSelectedStartingBid(long bid) { this.selectedStartingBid = bid; }
    public long getSelectedDuration() { return selectedDuration; }
    /**
     * A value not in DURATION_OPTIONS still works and is labelled through Auction.formatDuration.
     */
    public void setSelectedDuration(long duration) { this.selectedDuration = duration; }
    public String getSelectedAuctionId() { return selectedAuctionId; }
    public void setSelectedAuctionId(String id) { this.selectedAuctionId = id; }
    public String getPreviousMode() { return previousMode; }
    public void setPreviousMode(String mode) { this.previousMode = mode; }

    // ========== IInventory Implementation ==========

    @Override
    public int func_70302_i_() { return TOTAL_SLOTS; }

    /**
     * Out-of-range slots return null instead of throwing; valid slots return the stack stored in
     * displayedItems.
     */
    @Override
    public ItemStack func_70301_a(int slot) {
        // The check covers negatives and values of 54 or more.
        if (slot < 0 || slot >= TOTAL_SLOTS) return null;
        return displayedItems[slot];
    }

    /**
     * Always returns null and changes nothing, so no amount can be taken from a display slot.
     */
    @Override
    public ItemStack func_70298_a(int slot, int amount) { return null; }

    /**
     * Also returns null without changing displayedItems.
     */
    @Override
    public ItemStack func_70304_b(int slot) { return null; }

    /**
     * Writes are ignored, so only this class's loaders change what is displayed.
     */
    @Override
    public void func_70299_a(int slot, ItemStack stack) { }

    /**
     * Fixed title for every mode; the mode is shown only through the header items.
     */
    @Override
    public String func_145825_b() { return "Auction House"; }

    /**
     * Always true, so the fixed title above is used as given.
     */
    @Override
    public boolean func_145818_k_() { return true; }

    /**
     * Stack limit of 64, the same cap the staged-coin grids use per slot.
     */
    @Override
    public int func_70297_j_() { return 64; }

    /**
     * Does nothing, since the display keeps no changes to save.
     */
    @Override
    public void func_70296_d() { }

    /**
     * Usable only while open and only by the player whose UUID was captured in the constructor.
     */
    @Override
    public boolean func_70300_a(EntityPlayer player) {
        // The UUID is compared rather than the player object, so a different entity object for the
        // same player still passes.
        return isOpen && player.func_110124_au().equals(viewerUUID);
    }

    /**
     * Sets isOpen, which the usability check above requires.
     */
    @Override
    public void func_70295_k_() { isOpen = true; }

    /**
     * Clears isOpen; any staged Ryo is not returned by this callback.
     */
    @Override
    public void func_70305_f() { isOpen = false; }

    /**
     * Rejects every stack for every slot.
     */
    @Override
    public boolean func_94041_b(int slot, ItemStack stack) { return false; }
}
