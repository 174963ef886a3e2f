/*
 * Reacts to player login and logout on the server side. On login it delivers queued auction
 * notifications under a count header, reminds the player of collection box content, and then moves
 * any Ryo still staged for a bid into the stash. On logout it passes the player to the trade
 * manager's disconnect handling.
 */
package prinebex.handler;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import prinebex.data.AuctionData;
import prinebex.trade.TradeManager;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

public class AuctionPlayerHandler {
    
    private final AuctionData auctionData;
    
    public AuctionPlayerHandler(AuctionData auctionData) {
        this.auctionData = auctionData;
    }
    
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) {
            return;
        }
        
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        
        List<String> notifications = auctionData.getAndClearNotifications(player.func_110124_au());
        if (!notifications.isEmpty()) {
            player.func_145747_a(new ChatComponentText("§6[Auction] §eYou have " + notifications.size() + " auction notification(s):"));
            for (String msg : notifications) {
                player.func_145747_a(new ChatComponentText(msg));
            }
        }
        
        // This check runs before the staged Ryo is recovered below, so a player whose only waiting
        // Ryo is staged gets the recovery message but not this reminder.
        if (auctionData.hasStashContent(player.func_110124_au())) {
            player.func_145747_a(new ChatComponentText("§6[Auction] §aYou have items/Ryo waiting in your Collection Box! Use §b/auctions stash§a or open the Auction House to collect."));
        }
        
        // Ryo staged for a bid that never completed is moved into the stash
        Map<UUID, Long> allStaged = auctionData.getAllStagedRyo();
        Long stagedAmount = allStaged.get(player.func_110124_au());
        if (stagedAmount != null && stagedAmount > 0) {
            // The staged amount is credited to the stash and then cleared, so the next login finds
            // nothing staged and does not credit it a second time.
            auctionData.addStashRyo(player.func_110124_au(), stagedAmount);
            auctionData.clearStagedRyo(player.func_110124_au());
            // %,d groups the digits, e.g. 1234567 shows as 1,234,567 under an English default
            // locale.
            player.func_145747_a(new ChatComponentText("§6[Auction] §aRecovered §6" + String.format("%,d", stagedAmount) + " Ryo §afrom an interrupted bid. Check your Collection Box."));
        }
    }
    
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        
        TradeManager.getInstance().handleDisconnect(player);
    }
}
