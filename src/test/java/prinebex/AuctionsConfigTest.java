/*
 * Checks that reloading from a missing file writes the default settings and that values edited in
 * the file are read back, with out-of-range numbers pulled into their range. It also checks that
 * the admin-only setter writes its value to the file, so a later reload restores it.
 */
package prinebex;

import java.io.File;
import java.nio.file.Files;

import prinebex.config.AuctionsConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings are written with their defaults, read back, clamped to their range, and saved when toggled. */
public class AuctionsConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void editedValuesAreReadBackAndClamped() throws Exception {
        File file = new File(folder.getRoot(), "Auctions.cfg");
        AuctionsConfig.reload(file);
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text.contains("auctionTaxPercent=5.0"));
        // Each replace only works if the default line matches these exact words, so a changed
        // default leaves the file as it was and a later assertion fails.
        text = text.replace("maxActiveAuctionsPerPlayer=5", "maxActiveAuctionsPerPlayer=500")
            .replace("auctionTaxPercent=5.0", "auctionTaxPercent=12.5")
            .replace("maxDistance=10", "maxDistance=-7")
            .replace("blacklistedItems=", "blacklistedItems=minecraft:diamond, minecraft:book")
            .replace("endMessage=&6[Auction] &eThe &badmin auction event &ehas ended!", "endMessage=Bye")
            .replace("logEnabled=true", "logEnabled=false");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        AuctionsConfig.reload(file);
        // 500 comes back as 100 and -7 as -1, so the test fixes both ends of the clamping.
        assertEquals(100, AuctionsConfig.maxActiveAuctionsPerPlayer);
        assertEquals(12.5, AuctionsConfig.auctionTaxPercent, 0.001);
        assertEquals(-1, AuctionsConfig.tradeMaxDistance);
        // The list is split at commas and trimmed, so the space after the comma does not reach the
        // second entry.
        assertArrayEquals(new String[] {"minecraft:diamond", "minecraft:book"}, AuctionsConfig.tradeBlacklistedItems);
        assertEquals("Bye", AuctionsConfig.adminEventEndMessage);
        assertEquals(false, AuctionsConfig.tradeLogEnabled);

        AuctionsConfig.setAdminOnlyMode(true);
        // Only the field in memory is reset, so true after the reload proves the setter saved it
        // to the file.
        AuctionsConfig.adminOnlyMode = false;
        AuctionsConfig.reload(file);
        assertEquals(true, AuctionsConfig.adminOnlyMode);
        // The edited cap still reads 100 after the toggle was saved.
        assertEquals(100, AuctionsConfig.maxActiveAuctionsPerPlayer);
    }
}
