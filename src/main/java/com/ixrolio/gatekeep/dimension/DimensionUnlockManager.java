package com.ixrolio.gatekeep.dimension;

import com.ixrolio.gatekeep.GateKeep;
import com.ixrolio.gatekeep.config.GateKeepConfig;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Manages background monitoring for dimension unlock times and announcements.
 * The unlock check runs asynchronously; announcements are sent from the server thread.
 */
public class DimensionUnlockManager {

    /**
     * Static state: a single checker and a single server are shared by the whole process.
     */
    private static ScheduledExecutorService scheduler;
    private static MinecraftServer server;
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Concurrent queue because the checker thread adds events while the caller of
     * processAnnouncements polls them.
     */
    private static final Queue<DimensionUnlockEvent> pendingAnnouncements = new ConcurrentLinkedQueue<>();

    /**
     * Carries only the dimension key; the message text is built when the event is announced.
     */
    private static class DimensionUnlockEvent {
        final String dimensionId;

        DimensionUnlockEvent(String dimensionId) {
            this.dimensionId = dimensionId;
        }
    }

    /**
     * Initializes the background dimension unlock monitoring system.
     *
     * @param minecraftServer the MinecraftServer instance
     */
    public static void initialize(MinecraftServer minecraftServer) {
        // A repeat call after a successful start does nothing and keeps the existing scheduler.
        if (isRunning.get()) {
            return;
        }

        server = minecraftServer;
        // Daemon thread, so a running checker never keeps the JVM alive on exit.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "GateKeep-DimensionChecker");
            thread.setDaemon(true);
            return thread;
        });

        // Check every 1 second for dimension unlocks
        scheduler.scheduleAtFixedRate(
                DimensionUnlockManager::checkDimensionsBackground,
                5, // Initial delay
                1, // Period
                TimeUnit.SECONDS);

        // Set only after the task is scheduled, so shutdown before this point returns early.
        isRunning.set(true);
        GateKeep.LOGGER.info("GateKeep dimension unlock checker initialized on background thread");
    }

    /**
     * Shuts down the background monitoring system.
     */
    public static void shutdown() {
        if (!isRunning.get()) {
            return;
        }

        if (scheduler != null) {
            scheduler.shutdown();
            try {
                // Gives a running check up to 5 seconds to finish before interrupting it.
                if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                // Restores the interrupt flag so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }

        isRunning.set(false);
        // A null server makes processAnnouncements return immediately until the next initialize.
        server = null;
        GateKeep.LOGGER.info("GateKeep dimension unlock checker shutdown");
    }

    /**
     * Background task that checks for dimension unlocks and queues announcements.
     * This runs on a separate thread.
     */
    private static void checkDimensionsBackground() {
        // Catch-all is required: an exception escaping a scheduleAtFixedRate task cancels every
        // later run.
        try {
            if (!GateKeepConfig.shouldAnnounceUnlocks()) {
                return;
            }

            Map<String, GateKeepConfig.TimeRestriction> restrictions = GateKeepConfig.getTimeRestrictions();

            for (Map.Entry<String, GateKeepConfig.TimeRestriction> entry : restrictions.entrySet()) {
                String dimensionId = entry.getKey();
                GateKeepConfig.TimeRestriction restriction = entry.getValue();

                // Marking as announced right after queueing stops the next one-second check from
                // queueing the same dimension again.
                if (restriction.isEnabled() && !restriction.hasBeenAnnounced() && restriction.isUnlocked()) {
                    // Queue the announcement for the main thread
                    pendingAnnouncements.add(new DimensionUnlockEvent(dimensionId));
                    // Mark as announced immediately in background thread
                    restriction.setAnnounced();

                    GateKeep.LOGGER.debug("Detected unlock of dimension: {}, queued for announcement", dimensionId);
                }
            }

        } catch (Exception e) {
            GateKeep.LOGGER.error("Error in GateKeep dimension unlock checker", e);
        }
    }

    /**
     * Processes queued dimension unlock announcements on the main thread.
     */
    public static void processAnnouncements() {
        // When skipped, queued events stay in the queue for a later call.
        if (server == null || !server.method_3806()) {
            return;
        }

        DimensionUnlockEvent event;
        // Drains the whole queue each call, including events added by the checker while the loop
        // runs.
        while ((event = pendingAnnouncements.poll()) != null) {
            // Broadcast the message to all players
            class_2561 message = GateKeepConfig
                    .getUnlockAnnouncementMessage(event.dimensionId);

            // Send message to all players in the server
            for (class_3222 player : server.method_3760().method_14571()) {
                // With no players online the event is still consumed and logged as announced.
                player.method_43496(message);
            }

            GateKeep.LOGGER.info("Announced unlock of dimension: {}", event.dimensionId);
        }
    }
}
