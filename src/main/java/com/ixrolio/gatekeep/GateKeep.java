package com.ixrolio.gatekeep;

import com.ixrolio.gatekeep.config.GateKeepConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GateKeep {
    public static final String MOD_ID = "gatekeep";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Reads or creates config/gatekeep.json; load failures are logged and fall back to defaults.
     */
    public static void init() {
        LOGGER.info("Initializing GateKeep");
        GateKeepConfig.loadConfig();
        LOGGER.info("GateKeep initialized");
    }
}
