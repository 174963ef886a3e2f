package prinebex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.UUID;

import console.HostConsole;
import prinebex.config.AuctionsConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Starts the mod through the example console in a folder of the test's own. */
public abstract class ConsoleTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private HostConsole host;
    private boolean running;

    @Before
    public void start() throws Exception {
        // The stream flushes on every print and uses UTF-8, the same charset run() decodes with.
        host = new HostConsole(folder.getRoot(), new PrintStream(output, true, "UTF-8"));
        running = true;
        // AuctionsConfig is read once per JVM; each test reads its own file
        AuctionsConfig.reload(file("Auctions.cfg"));
    }

    @After
    public void stopServer() {
        // The flag keeps a server already stopped by a "stop" line from being stopped again here.
        if (running) host.stop();
        running = false;
    }

    protected void restart() throws Exception {
        stopServer();
        start();
    }

    /** Runs console lines and returns what they printed. */
    protected String run(String... lines) throws Exception {
        // Cleared so that each call returns only its own lines.
        output.reset();
        for (String line : lines) {
            // "stop" never reaches the console, so the running flag stays in step with it.
            if (line.equals("stop")) stopServer();
            else host.run(line);
        }
        return output.toString("UTF-8");
    }

    protected File file(String path) {
        return new File(folder.getRoot(), "PrineBex/" + path);
    }

    protected String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
    }

    protected void write(String path, String text) throws Exception {
        Files.write(file(path).toPath(), text.getBytes("UTF-8"));
    }

    /** The console's offline-mode UUID of a player name. */
    protected static UUID uuid(String name) throws Exception {
        // A name-based UUID: the same name always gives the same UUID, so a stash can be found
        // again after the player rejoins.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes("UTF-8"));
    }

    protected JsonObject readData() throws Exception {
        try (Reader reader = new FileReader(file("data/auctions_data.json"))) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    protected void writeData(JsonObject data) throws Exception {
        write("data/auctions_data.json", data.toString());
    }

    /** The player lists the held item through the main menu (starting bid 100 Ryo, 1 day). */
    protected String listHeldItem(String player) throws Exception {
        // The click numbers are menu slots; moving a button breaks every test that uses this
        // helper.
        return run(player + " /auctions", player + " click 20", player + " click 24", player + " close");
    }

    /** The player bids two Gold Ryo (162) on the newest auction, through the browse view and the bid builder. */
    protected String bidOnNewest(String player) throws Exception {
        // 162 = 2 Gold × 81.
        return run(player + " give narutodestination:RyoGold 2", player + " /auctions browse", player + " click 9",
            player + " click 31", player + " click 11", player + " click 11", player + " click 49");
    }

    protected static void assertHas(String output, String... texts) {
        for (String text : texts) assertTrue("expected \"" + text + "\" in:\n" + output, output.contains(text));
    }

    protected static void assertHasNot(String output, String... texts) {
        for (String text : texts) assertFalse("did not expect \"" + text + "\" in:\n" + output, output.contains(text));
    }
}
