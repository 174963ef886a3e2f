package prinebex.trade;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import prinebex.PrineBex;
import prinebex.config.AuctionsConfig;

import net.minecraft.item.ItemStack;

/**
 * Logs completed trades to a persistent log file.
 * Written as plain text: one entry per trade.
 */
public class TradeLogger {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Log a completed trade.
     *
     * @param session  the trade session that completed
     * @param player1Items items given by player 1 at trade completion
     * @param player2Items items given by player 2 at trade completion
     */
    public static void logTrade(TradeSession session, ItemStack[] player1Items, ItemStack[] player2Items) {
        if (!AuctionsConfig.tradeLogEnabled) return;

        try {
            File logDir = new File(PrineBex.instance.getConfigDir(), "logs");
            if (!logDir.exists()) logDir.mkdirs();

            File logFile = new File(logDir, "trades.log");

            try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
                writer.println("=== Trade " + session.getSessionId() + " ===");
                writer.println("Time: " + DATE_FORMAT.format(new Date()));
                writer.println("Player 1: " + session.getPlayer1Name() + " (" + session.getPlayer1UUID() + ")");
                writer.println("Player 2: " + session.getPlayer2Name() + " (" + session.getPlayer2UUID() + ")");
                writer.println("P1 gave:");
                for (ItemStack item : player1Items) {
                    if (item != null) writer.println("  - " + item.func_82833_r() + " x" + item.field_77994_a);
                }
                writer.println("P2 gave:");
                for (ItemStack item : player2Items) {
                    if (item != null) writer.println("  - " + item.func_82833_r() + " x" + item.field_77994_a);
                }
                writer.println();
            }
        } catch (IOException e) {
            PrineBex.LOGGER.error("Failed to log trade: " + e.getMessage());
        }
    }
}
