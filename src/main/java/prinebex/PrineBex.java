/*
 * Entry point of a Forge mod that sets up auctions and trades for a server. Pre-initialization
 * creates the mod's config folder, and server start reads from that folder. Server start loads
 * settings and the currency items, loads saved auction data, and shares that one data object with
 * the tick handler, the player handler and the auction command. Server stop shuts down trades,
 * closes auction screens, shuts down the data object and then unregisters the handlers.
 */
package prinebex;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;

import java.io.File;

import prinebex.command.CommandAuctions;
import prinebex.command.CommandTrade;
import prinebex.config.AuctionsConfig;
import prinebex.data.AuctionData;
import prinebex.gui.AuctionGUIManager;
import prinebex.handler.AuctionPlayerHandler;
import prinebex.handler.AuctionTickHandler;
import prinebex.trade.TradeManager;
import prinebex.util.RyoHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * FML loads this mod only after NarutoDestination 1.16.0 or newer. The "*" lets clients connect
 * whatever version of this mod they have, or none.
 */
@Mod(
    modid = PrineBex.MODID,
    name = PrineBex.NAME,
    version = PrineBex.VERSION,
    dependencies = "required-after:NarutoDestination@[1.16.0,)",
    acceptableRemoteVersions = "*"
)
public class PrineBex {

    public static final String MODID = "PrineBex";
    public static final String NAME = "Naruto Destination Auctions & Trades";
    public static final String VERSION = "1.0.0";

    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * FML fills this with the loaded mod object, so other classes can reach the getters below.
     */
    @Mod.Instance(MODID)
    public static PrineBex instance;

    /**
     * Set only in preInit; onServerStarting builds its file paths from it, so it relies on preInit
     * having run first.
     */
    private File configDir;
    private AuctionData auctionData;
    private AuctionTickHandler tickHandler;
    private AuctionPlayerHandler playerHandler;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Setup config directory
        configDir = new File(event.getModConfigurationDirectory(), "PrineBex");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        LOGGER.info("PrineBex pre-initialization complete");
    }

    @Mod.EventHandler
    public void onServerStarting(FMLServerStartingEvent event) {
        LOGGER.info("Initializing PrineBex...");

        // Load config (initialize static AuctionsConfig)
        File mainConfigFile = new File(configDir, "Auctions.cfg");
        // Runs before RyoHelper, which reads the configured currency item.
        AuctionsConfig.init(mainConfigFile);

        // Initialize RyoHelper with configured Ryo item
        RyoHelper.loadRyoItems();

        // Initialize data storage
        File dataDir = new File(configDir, "data");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        File dataFile = new File(dataDir, "auctions_data.json");
        // A new data object is built on every server start and handed to both handlers and the
        // auction command, so they all share one state.
        auctionData = new AuctionData(dataFile);
        auctionData.load();

        // Register tick handler for auction processing
        tickHandler = new AuctionTickHandler(auctionData);
        FMLCommonHandler.instance().bus().register(tickHandler);

        // Register player handler
        playerHandler = new AuctionPlayerHandler(auctionData);
        FMLCommonHandler.instance().bus().register(playerHandler);

        // Register commands
        event.registerServerCommand(new CommandAuctions(auctionData));
        event.registerServerCommand(new CommandTrade());

        LOGGER.info("PrineBex initialization complete");
    }

    @Mod.EventHandler
    public void onServerStopping(FMLServerStoppingEvent event) {
        LOGGER.info("Shutting down PrineBex...");

        // Close all trades
        TradeManager.getInstance().shutdown();

        // Close all auction GUIs
        AuctionGUIManager.getInstance().closeAllGuis();

        // Save auction data
        if (auctionData != null) {
            // The null checks cover a stop reached before onServerStarting assigned these fields.
            auctionData.shutdown();
            LOGGER.info("Saved auction data");
        }

        // Unregister handlers
        if (tickHandler != null) {
            // Each server start registers new handler objects, so unregistering here stops a later
            // start from leaving two copies on the bus.
            FMLCommonHandler.instance().bus().unregister(tickHandler);
        }
        if (playerHandler != null) {
            FMLCommonHandler.instance().bus().unregister(playerHandler);
        }

        LOGGER.info("PrineBex shutdown complete");
    }

    /**
     * Returns null until the first server start.
     */
    public AuctionData getAuctionData() {
        return auctionData;
    }

    public File getConfigDir() {
        return configDir;
    }
}
