/*
 * Drives periodic auction work from the server tick. Each counter counts END-phase ticks and
 * resets when it reaches its interval, which then runs one job: expiring auctions, delivering
 * queued notifications to online players, pruning old auctions, announcing the end of an admin
 * event, dropping expired trade requests, or refreshing open auction screens. All counters start
 * at zero together, so on ticks where several intervals line up, the jobs run in the order
 * written.
 */
package prinebex.handler;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.List;
import java.util.UUID;

import prinebex.config.AuctionsConfig;
import prinebex.data.Auction;
import prinebex.data.AuctionData;
import prinebex.gui.AuctionGUIManager;
import prinebex.trade.TradeManager;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public class AuctionTickHandler {
    
    private final AuctionData auctionData;
    
    private int expiryCheckCounter = 0;
    private int cleanupCounter = 0;
    private int notificationCounter = 0;
    private int guiRefreshCounter = 0;
    private int adminEventCounter = 0;
    private int tradeCleanupCounter = 0;
    
    /**
     * At the usual 20 ticks per second, these intervals are 1 second for the expiry and
     * admin-event checks, 5 seconds for notifications and trade cleanup, and 5 minutes for
     * cleanup.
     */
    private static final int EXPIRY_CHECK_TICKS = 20;
    private static final int CLEANUP_TICKS = 6000;
    private static final int NOTIFICATION_TICKS = 100;
    private static final int ADMIN_EVENT_TICKS = 20;
    private static final int TRADE_CLEANUP_TICKS = 100;
    
    public AuctionTickHandler(AuctionData auctionData) {
        this.auctionData = auctionData;
    }
    
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick advances the counters once rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        
        expiryCheckCounter++;
        cleanupCounter++;
        notificationCounter++;
        guiRefreshCounter++;
        adminEventCounter++;
        tradeCleanupCounter++;
        
        if (expiryCheckCounter >= EXPIRY_CHECK_TICKS) {
            expiryCheckCounter = 0;
            checkExpiredAuctions();
        }
        
        if (notificationCounter >= NOTIFICATION_TICKS) {
            notificationCounter = 0;
            processNotifications();
        }
        
        if (cleanupCounter >= CLEANUP_TICKS) {
            cleanupCounter = 0;
            auctionData.cleanupOldAuctions();
        }
        
        if (adminEventCounter >= ADMIN_EVENT_TICKS) {
            adminEventCounter = 0;
            checkAdminEvent();
        }
        
        if (tradeCleanupCounter >= TRADE_CLEANUP_TICKS) {
            tradeCleanupCounter = 0;
            TradeManager.getInstance().cleanupExpiredRequests();
        }
        
        // A value of 0 or less turns auto refresh off. guiRefreshCounter keeps rising in the
        // meantime, so once refresh is turned on again, the first refresh runs on the next tick.
        // With 3 seconds, refreshTicks is 60.
        if (AuctionsConfig.guiAutoRefreshSeconds > 0) {
            int refreshTicks = AuctionsConfig.guiAutoRefreshSeconds * 20;
            if (guiRefreshCounter >= refreshTicks) {
                guiRefreshCounter = 0;
                AuctionGUIManager.getInstance().refreshAllGuis();
            }
        }
    }
    
    private void checkExpiredAuctions() {
        List<Auction> expired = auctionData.checkAndExpireAuctions();
        
        if (!expired.isEmpty()) {
            // Open screens are refreshed only when at least one auction expired in this check.
            AuctionGUIManager.getInstance().refreshAllGuis();
        }
    }
    
    private void processNotifications() {
        List<EntityPlayerMP> onlinePlayers = MinecraftServer.func_71276_C().func_71203_ab().field_72404_b;
        for (EntityPlayerMP player : onlinePlayers) {
            UUID playerUUID = player.func_110124_au();
            List<String> notifications = auctionData.getAndClearNotifications(playerUUID);
            for (String msg : notifications) {
                player.func_145747_a(new ChatComponentText(msg));
            }
        }
    }
    
    private void checkAdminEvent() {
        if (!auctionData.isAdminEventActive()) {
            if (auctionData.consumeAdminEventExpiry()) {
                if (AuctionsConfig.adminEventBroadcastOnEnd) {
                    // Each & in the configured message becomes §, so a config value like &cEvent
                    // over is sent as §cEvent over and keeps its colour code.
                    String msg = AuctionsConfig.adminEventEndMessage.replace("&", "§");
                    List<EntityPlayerMP> players = MinecraftServer.func_71276_C().func_71203_ab().field_72404_b;
                    for (EntityPlayerMP p : players) {
                        p.func_145747_a(new ChatComponentText(msg));
                    }
                }
            }
        }
    }
}
