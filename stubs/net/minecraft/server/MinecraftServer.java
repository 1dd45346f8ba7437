// Stand-in for Minecraft's dedicated server, which no registry serves: three levels, 20 ticks a
// second, and a console whose lines run on the server thread between ticks.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5454;

public class MinecraftServer implements Runnable {
    private final Map<String, class_3218> levels = new HashMap<>();
    private final Map<String, class_1297> entities = new HashMap<>();
    private final class_3324 playerList = new class_3324();
    private final Queue<String> commands = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public MinecraftServer() {
        for (String id : new String[] {"minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"}) {
            levels.put(id, new class_3218(id));
        }
    }

    public boolean method_3806() {
        return running;
    }

    public class_3324 method_3760() {
        return playerList;
    }

    /**
     * Ticks on the calling thread until stop; the end of standard input stops the server too.
     */
    @Override
    public void run() {
        Thread console = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    commands.add(line);
                }
            } catch (IOException e) {
                System.out.println("Console closed: " + e.getMessage());
            }
            // Minecraft's console thread just ends at end of input; here it queues a stop, so a
            // child whose input closes still exits.
            commands.add("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();

        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        System.out.println("Done! Commands: join, op, gamemode, summon, portal, stop");
        while (running) {
            long tickStart = System.currentTimeMillis();
            for (String command = commands.poll(); command != null && running; command = commands.poll()) {
                runCommand(command.trim().split("\\s+"));
            }
            if (running) {
                ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
                sleep(50 - (System.currentTimeMillis() - tickStart));
            }
        }
    }

    private void runCommand(String[] args) {
        try {
            switch (args[0]) {
                case "" -> { }
                case "join" -> add(new class_3222(args[1], levels.get("minecraft:overworld")));
                case "summon" -> add(new class_1297(args[1], levels.get("minecraft:overworld")));
                case "op" -> {
                    player(args[1]).setPermissionLevel(4);
                    System.out.println("Made " + args[1] + " a server operator");
                }
                case "gamemode" -> {
                    if (!args[1].equals("creative") && !args[1].equals("survival")) {
                        throw new IllegalArgumentException("Unknown game mode: " + args[1]);
                    }
                    player(args[2]).setCreative(args[1].equals("creative"));
                    System.out.println("Set " + args[2] + "'s game mode to " + args[1]);
                }
                case "portal" -> {
                    class_1297 entity = entity(args[1]);
                    class_3218 level = levels.get(class_2960.method_60654(args[2]).toString());
                    if (level == null) {
                        throw new IllegalArgumentException("Unknown dimension: " + args[2]);
                    }
                    entity.method_5731(new class_5454(level));
                    printWhere(entity);
                }
                case "stop" -> {
                    System.out.println("Stopping the server");
                    ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
                    running = false;
                }
                default -> System.out.println("Unknown command: " + args[0]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Missing arguments for " + args[0]);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
    }

    private void add(class_1297 entity) {
        if (entities.putIfAbsent(entity.getName(), entity) != null) {
            throw new IllegalArgumentException(entity.getName() + " is already here");
        }
        if (entity instanceof class_3222 player) {
            playerList.method_14571().add(player);
        }
        printWhere(entity);
    }

    private static void printWhere(class_1297 entity) {
        System.out.println(entity.getName() + " is in " + entity.level().method_27983().method_29177());
    }

    private class_1297 entity(String name) {
        class_1297 entity = entities.get(name);
        if (entity == null) {
            throw new IllegalArgumentException("No entity named " + name);
        }
        return entity;
    }

    private class_3222 player(String name) {
        if (entity(name) instanceof class_3222 player) {
            return player;
        }
        throw new IllegalArgumentException(name + " is not a player");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
