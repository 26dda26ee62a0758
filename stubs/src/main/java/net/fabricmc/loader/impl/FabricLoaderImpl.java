// Stand-in for Fabric Loader's FabricLoaderImpl: the loader state the host sets (run folder, installed mod ids).
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Set<String> loadedMods = new HashSet<>();
    private Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoaderImpl() {
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    /** Stand-in setter: the host's run folder. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    /** Stand-in setter: the host declares a mod installed. */
    public void addLoadedMod(String id) {
        loadedMods.add(id);
    }
}
