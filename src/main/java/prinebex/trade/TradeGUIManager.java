/*
 * Singleton that tracks, per player UUID, the open trade inventory and container for each side of
 * a TradeSession. openTradeGuis first closes any trade or auction window either player has open.
 * It then builds one inventory and container per side (player1 gets the true flag), opens a chest
 * window for each and registers all four. Closing one or both sides removes the session from
 * TradeManager, while onGuiClosed only forgets entries.
 */
package prinebex.trade;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import prinebex.PrineBex;
import prinebex.gui.AuctionGUIManager;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.server.S2DPacketOpenWindow;
import net.minecraft.server.MinecraftServer;

public class TradeGUIManager {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile TradeGUIManager instance;

    /**
     * Both maps are filled and emptied together for the same players.
     */
    private final Map<UUID, TradeInventory> openGuis;
    private final Map<UUID, TradeContainer> openContainers;

    private TradeGUIManager() {
        this.openGuis = new ConcurrentHashMap<UUID, TradeInventory>();
        this.openContainers = new ConcurrentHashMap<UUID, TradeContainer>();
    }

    public static TradeGUIManager getInstance() {
        if (instance == null) {
            synchronized (TradeGUIManager.class) {
                if (instance == null) {
                    instance = new TradeGUIManager();
                }
            }
        }
        return instance;
    }

    public void openTradeGuis(EntityPlayerMP player1, EntityPlayerMP player2, TradeSession session) {
        closeGui(player1.func_110124_au());
        closeGui(player2.func_110124_au());

        AuctionGUIManager.getInstance().closeGui(player1);
        AuctionGUIManager.getInstance().closeGui(player2);

        try {
            TradeInventory inv1 = new TradeInventory(player1, session, true);
            TradeInventory inv2 = new TradeInventory(player2, session, false);

            TradeContainer container1 = new TradeContainer(player1.field_71071_by, inv1, session);
            TradeContainer container2 = new TradeContainer(player2.field_71071_by, inv2, session);

            // Open a 54-slot chest window on the client and bind the server-side container to it
            player1.func_71117_bO();
            player1.func_71128_l();
            int windowId1 = player1.field_71139_cq;
            player1.field_71135_a.func_147359_a(new S2DPacketOpenWindow(windowId1, 0, "Trade", TradeInventory.TOTAL_SLOTS, true));
            player1.field_71070_bA = container1;
            player1.field_71070_bA.field_75152_c = windowId1;
            player1.field_71070_bA.func_75132_a(player1);
            inv1.func_70295_k_();

            player2.func_71117_bO();
            player2.func_71128_l();
            int windowId2 = player2.field_71139_cq;
            player2.field_71135_a.func_147359_a(new S2DPacketOpenWindow(windowId2, 0, "Trade", TradeInventory.TOTAL_SLOTS, true));
            player2.field_71070_bA = container2;
            player2.field_71070_bA.field_75152_c = windowId2;
            player2.field_71070_bA.func_75132_a(player2);
            inv2.func_70295_k_();

            // Registered before refreshDisplay, because refreshBothGuis finds inventories and
            // containers only through these maps.
            this.openGuis.put(player1.func_110124_au(), inv1);
            this.openGuis.put(player2.func_110124_au(), inv2);
            this.openContainers.put(player1.func_110124_au(), container1);
            this.openContainers.put(player2.func_110124_au(), container2);

            inv1.refreshDisplay();
            inv2.refreshDisplay();

        } catch (Exception e) {
            PrineBex.LOGGER.error("Failed to open Trade GUIs: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Inventories are redrawn only while open; every registered container then gets func_75142_b.
     */
    public void refreshBothGuis(TradeSession session) {
        TradeInventory inv1 = openGuis.get(session.getPlayer1UUID());
        TradeInventory inv2 = openGuis.get(session.getPlayer2UUID());

        if (inv1 != null && inv1.isOpen()) inv1.refreshDisplay();
        if (inv2 != null && inv2.isOpen()) inv2.refreshDisplay();

        TradeContainer c1 = openContainers.get(session.getPlayer1UUID());
        TradeContainer c2 = openContainers.get(session.getPlayer2UUID());
        if (c1 != null) c1.func_75142_b();
        if (c2 != null) c2.func_75142_b();
    }

    public void closeBothGuis(TradeSession session) {
        closePlayerGui(session.getPlayer1UUID());
        closePlayerGui(session.getPlayer2UUID());
        TradeManager.getInstance().removeSession(session.getSessionId());
    }

    /**
     * Only the partner is closed here, because the caller is already inside its own window's close
     * handling.
     */
    public void closeOtherGui(TradeSession session, UUID closingPlayerUUID) {
        UUID otherUUID = session.getOtherPlayer(closingPlayerUUID);
        closePlayerGui(otherUUID);
        TradeManager.getInstance().removeSession(session.getSessionId());
    }

    private void closePlayerGui(UUID playerUUID) {
        // Entries are removed before closing, so a close callback that calls onGuiClosed finds
        // nothing left to remove.
        TradeInventory inv = openGuis.remove(playerUUID);
        openContainers.remove(playerUUID);

        if (inv != null && inv.isOpen()) {
            inv.func_70305_f();
        }

        EntityPlayerMP player = getOnlinePlayer(playerUUID);
        // Closes the player's window only if it is still a trade container, leaving any other
        // window open.
        if (player != null && player.field_71070_bA instanceof TradeContainer) {
            player.func_71053_j();
        }
    }

    /**
     * Acts only when a trade inventory is registered for the player.
     */
    private void closeGui(UUID playerUUID) {
        TradeInventory inv = openGuis.get(playerUUID);
        if (inv != null) {
            closePlayerGui(playerUUID);
        }
    }

    public void onGuiClosed(UUID playerUUID) {
        openGuis.remove(playerUUID);
        openContainers.remove(playerUUID);
    }

    public boolean hasTradeGuiOpen(UUID playerUUID) {
        return openGuis.containsKey(playerUUID);
    }

    /**
     * Iterates over a copy of the keys because closePlayerGui removes entries during the loop. A
     * session is cancelled and its items returned only if it is not already completed or
     * cancelled.
     */
    public void closeAllTradeGuis() {
        for (UUID uuid : new ArrayList<UUID>(openGuis.keySet())) {
            TradeInventory inv = openGuis.get(uuid);
            if (inv != null) {
                TradeSession session = inv.getSession();
                if (session.getState() != TradeState.COMPLETED && session.getState() != TradeState.CANCELLED) {
                    session.cancel();
                    TradeManager.getInstance().returnItemsToOwner(session, session.getPlayer1UUID());
                    TradeManager.getInstance().returnItemsToOwner(session, session.getPlayer2UUID());
                }
            }
            closePlayerGui(uuid);
        }
    }

    private EntityPlayerMP getOnlinePlayer(UUID uuid) {
        for (EntityPlayerMP p : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            if (p.func_110124_au().equals(uuid)) return p;
        }
        return null;
    }
}
