package com.ixrolio.gatekeep.fabric.client;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client entrypoint; its body currently performs no work.
 */
public final class GateKeepFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // This entrypoint is suitable for setting up client-specific logic, such as rendering.
    }
}
