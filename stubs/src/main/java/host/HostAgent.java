// Stand-in for Fabric Loader's mixin start: a java agent that applies the mods' mixin configs.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Sets Mixin up before the game's first class loads, then passes every game and mod class through
 * Mixin's transformer as the JVM loads it. JDK, library and mixin classes are passed by.
 */
public final class HostAgent {

    /** Packages never handed to Mixin: the JDK, the libraries and this host. */
    private static final List<String> SKIPPED = List.of(
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "com/llamalad7/",
            "org/objectweb/", "com/google/", "org/slf4j/", "org/joml/", "org/jspecify/", "org/junit/",
            "org/opentest4j/", "org/apiguardian/", "org/apache/", "host/");

    private HostAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        List<String> skipped = new ArrayList<>(SKIPPED);
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
            skipped.add(mixinPackage(config));
        }
        HostMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new Transformer(HostMixinService.transformer, skipped));
    }

    /** The mod's fabric.mod.json from the class path. */
    static JsonObject modJson() {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The "mixins" entries: plain names or objects with a "config" name. */
    private static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        JsonElement mixins = modJson().get("mixins");
        if (mixins != null) {
            for (JsonElement entry : mixins.getAsJsonArray()) {
                configs.add(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
            }
        }
        return configs;
    }

    /** The config's mixin package in internal form, so its classes are never transformed. */
    private static String mixinPackage(String config) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(config)) {
            if (in == null) {
                throw new IllegalStateException("Mixin config " + config + " is not on the class path");
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return json.get("package").getAsString().replace('.', '/') + "/";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private record Transformer(IMixinTransformer mixins, List<String> skipped) implements ClassFileTransformer {

        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || className == null || redefined != null) {
                return null;
            }
            for (String prefix : skipped) {
                if (className.startsWith(prefix)) {
                    return null;
                }
            }
            String name = className.replace('/', '.');
            try {
                byte[] out = mixins.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                // A failed required mixin is fatal, as in the game: the JVM would otherwise quietly
                // load the class without it.
                System.err.println("Mixin failed on " + name + ":");
                t.printStackTrace();
                Runtime.getRuntime().halt(1);
                return null;
            }
        }
    }
}
