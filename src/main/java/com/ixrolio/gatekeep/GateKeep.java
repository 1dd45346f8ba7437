package com.ixrolio.gatekeep;

import com.ixrolio.gatekeep.config.GateKeepConfig;
import com.ixrolio.gatekeep.dimension.DimensionUnlockManager;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GateKeep {
    public static final String MOD_ID = "gatekeep";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Reads or creates config/gatekeep.json; load failures are logged and fall back to defaults.
     * The unlock checker runs while the server does, and its announcements go out at each tick's end.
     */
    public static void init() {
        LOGGER.info("Initializing GateKeep");
        GateKeepConfig.loadConfig();
        ServerLifecycleEvents.SERVER_STARTED.register(DimensionUnlockManager::initialize);
        ServerTickEvents.END_SERVER_TICK.register(server -> DimensionUnlockManager.processAnnouncements());
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> DimensionUnlockManager.shutdown());
        LOGGER.info("GateKeep initialized");
    }
}
