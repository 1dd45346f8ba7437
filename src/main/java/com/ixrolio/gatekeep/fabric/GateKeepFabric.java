package com.ixrolio.gatekeep.fabric;

import com.ixrolio.gatekeep.GateKeep;

import net.fabricmc.api.ModInitializer;

/**
 * Fabric entrypoint; all setup lives in the shared GateKeep.init.
 */
public final class GateKeepFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Call the shared init method from the common code
        GateKeep.init();
    }
}
