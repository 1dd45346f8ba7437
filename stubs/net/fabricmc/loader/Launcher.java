// Stand-in for Fabric Loader's launch, which no registry serves: it weaves the mods' mixins with the
// served sponge-mixin, calls each main entrypoint, then starts the stand-in server.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    static final ClassLoader GAME_LOADER = new GameClassLoader(Launcher.class.getClassLoader());

    public static void main(String[] args) throws Exception {
        System.setProperty("mixin.service", MixinService.class.getName());
        MixinBootstrap.init();

        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(GAME_LOADER.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        for (JsonObject mod : mods) {
            for (JsonElement config : listed(mod, "mixins")) {
                // Each entry is read as a plain string; Fabric Loader also accepts an object with
                // config and environment keys, on which getAsString throws here.
                Mixins.addConfiguration(config.getAsString());
            }
        }

        // The phases are moved on by hand, as Fabric Loader does, before the first game class loads.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
            // Only main entrypoints run, each a plain class name; Fabric Loader also runs server
            // entrypoints on a dedicated server and accepts objects naming an adapter.
            for (JsonElement entrypoint : listed(entrypoints, "main")) {
                Class<?> initializer = GAME_LOADER.loadClass(entrypoint.getAsString());
                ((ModInitializer) initializer.getConstructor().newInstance()).onInitialize();
            }
        }

        Class<?> server = GAME_LOADER.loadClass("net.minecraft.server.MinecraftServer");
        ((Runnable) server.getConstructor().newInstance()).run();
    }

    private static Iterable<JsonElement> listed(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : List.of();
    }

    /**
     * The class file's bytes as the class path holds them, before any mixin.
     */
    static byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /**
     * Defines the game's, the mod's and the stand-ins' game-side classes itself, each passed through
     * the mixin transformer; leaves everything else to its parent.
     */
    private static final class GameClassLoader extends ClassLoader {
        private static final String[] GAME_PACKAGES = {"net.minecraft.", "net.fabricmc.fabric.", "com.ixrolio."};

        static {
            registerAsParallelCapable();
        }

        GameClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (Arrays.stream(GAME_PACKAGES).noneMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes = MixinService.transformer.transformClassBytes(name, name, readClass(name));
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                return loaded;
            }
        }
    }
}
