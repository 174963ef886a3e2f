/*
 * Keeps one shared registry from each player's UUID to the auction inventory they are viewing, and
 * opens, closes and refreshes those views. openGui first closes any earlier view, then builds the
 * inventory and container, sends the open-window packet, attaches the container to the player and
 * registers it before loading the requested mode. closeGui, onGuiClosed and closeAllGuis remove
 * entries, and refreshAllGuis redraws entries that are still open.
 */
package prinebex.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import prinebex.PrineBex;
import prinebex.data.AuctionData;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.S2DPacketOpenWindow;

public class AuctionGUIManager {
    
    /**
     * Volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly built manager.
     */
    private static volatile AuctionGUIManager instance;
    private final Map<UUID, AuctionInventory> openGuis = new ConcurrentHashMap<>();
    
    private AuctionGUIManager() {}
    
    public static AuctionGUIManager getInstance() {
        if (instance == null) {
            synchronized (AuctionGUIManager.class) {
                // The second null check stops two threads that both passed the first check from
                // each creating a manager.
                if (instance == null) instance = new AuctionGUIManager();
            }
        }
        return instance;
    }
    
    public void openGui(EntityPlayerMP player, AuctionData auctionData) {
        openGui(player, auctionData, AuctionInventory.MODE_MAIN_MENU);
    }
    
    public void openGui(EntityPlayerMP player, AuctionData auctionData, String mode) {
        // Closing first keeps at most one entry per player; otherwise the put below would replace
        // an older inventory without closing it.
        closeGui(player);
        try {
            AuctionInventory inventory = new AuctionInventory(player, auctionData);
            AuctionContainer container = new AuctionContainer(player.field_71071_by, inventory);
            
            player.func_71117_bO();
            player.func_71128_l();
            
            // Read only after the two player calls above, so the packet and the container share
            // whatever id those calls leave on the player.
            int windowId = player.field_71139_cq;
            String invName = inventory.func_145825_b();
            // A 40-character title, for example, keeps only its first 32 characters.
            if (invName.length() > 32) invName = invName.substring(0, 32);
            
            player.field_71135_a.func_147359_a(new S2DPacketOpenWindow(windowId, 0, invName, inventory.func_70302_i_(), true));
            
            player.field_71070_bA = container;
            player.field_71070_bA.field_75152_c = windowId;
            player.field_71070_bA.func_75132_a(player);
            
            inventory.func_70295_k_();
            // The entry is registered before a view loads; an unrecognized mode string falls
            // through to the main menu.
            openGuis.put(player.func_110124_au(), inventory);
            
            switch (mode) {
                case AuctionInventory.MODE_BROWSE_AUCTIONS: inventory.loadBrowseAuctions(); break;
                case AuctionInventory.MODE_MY_AUCTIONS: inventory.loadMyAuctions(); break;
                case AuctionInventory.MODE_MY_BIDS: inventory.loadMyBids(); break;
                case AuctionInventory.MODE_ADMIN_PANEL: inventory.loadAdminPanel(); break;
                case AuctionInventory.MODE_STASH: inventory.loadStash(); break;
                default: inventory.loadMainMenu(); break;
            }
            
        } catch (Exception e) {
            PrineBex.LOGGER.error("Failed to open Auction GUI for " + player.func_70005_c_() + ": " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public void closeGui(EntityPlayerMP player) {
        AuctionInventory inventory = openGuis.remove(player.func_110124_au());
        // The entry is removed either way, but only an inventory that is still open gets closed.
        if (inventory != null && inventory.isOpen()) {
            inventory.func_70305_f();
        }
    }
    
    public void onGuiClosed(AuctionInventory inventory) {
        openGuis.remove(inventory.getViewerUUID());
    }
    
    public boolean hasGuiOpen(EntityPlayerMP player) {
        return openGuis.containsKey(player.func_110124_au());
    }
    
    public AuctionInventory getOpenGui(EntityPlayerMP player) {
        return openGuis.get(player.func_110124_au());
    }
    
    public void refreshAllGuis() {
        // ConcurrentHashMap iteration does not throw if entries are removed meanwhile.
        for (AuctionInventory inventory : openGuis.values()) {
            if (inventory.isOpen()) inventory.refreshCurrentView();
        }
    }
    
    public void closeAllGuis() {
        for (AuctionInventory inventory : openGuis.values()) {
            if (inventory.isOpen()) {
                inventory.func_70305_f();
                EntityPlayerMP viewer = inventory.getViewer();
                if (viewer != null) viewer.func_71053_j();
            }
        }
        // Clearing afterwards also drops entries whose inventories were already closed.
        openGuis.clear();
    }
    
    /**
     * Counts registered entries, including any whose inventory is no longer open.
     */
    public int getOpenGuiCount() { return openGuis.size(); }
}
