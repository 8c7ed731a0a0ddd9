// Plain stand-in of the Fabric API and Loader for this project's host, not Fabric itself:
// the loader: the run folder, its config folder, and the mods and entrypoints read from every
// fabric.mod.json on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new ModContainer(JsonParser.parseReader(reader).getAsJsonObject()));
                }
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Could not read fabric.mod.json", exception);
        }
    }

    /** The host calls this once, before any mod class loads; otherwise the run folder is "run". */
    public static synchronized FabricLoader start(Path gameDir) {
        if (instance == null) {
            instance = new FabricLoader(gameDir);
        }
        return instance;
    }

    public static synchronized FabricLoader getInstance() {
        return start(Path.of(System.getProperty("host.runDir", "run")));
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Gives empty for "minecraft", which modIds lists, while Fabric returns a container for
        // it.
        return mods.stream().filter(mod -> mod.getId().equals(id)).findFirst();
    }

    public List<String> modIds() {
        List<String> ids = new ArrayList<>(List.of("minecraft"));
        mods.forEach(mod -> ids.add(mod.getId()));
        return ids;
    }

    /** Creates each class named under entrypoints/<key> in every fabric.mod.json. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ModContainer mod : mods) {
            if (!mod.json().has("entrypoints") || !mod.json().getAsJsonObject("entrypoints").has(key)) {
                continue;
            }
            for (JsonElement name : mod.json().getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                try {
                    // Takes only plain class names, while Fabric also accepts {"value": ...}
                    // objects and member references; those fail here.
                    result.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + name, exception);
                }
            }
        }
        return result;
    }
}
