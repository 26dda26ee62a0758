// Stand-in for MidnightLib's MidnightConfig: a class's @Entry static fields, loaded from and saved to <config dir>/<modid>.json.
package eu.midnightdust.lib.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public abstract class MidnightConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<String, Class<?>> CONFIGS = new ConcurrentHashMap<>();

    /** A saved setting; numbers are clamped into min..max. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Entry {
        double min() default Integer.MIN_VALUE;

        double max() default Integer.MAX_VALUE;
    }

    /** An entry that is saved but not listed on the screen. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Hidden {
    }

    /** Registers the class under the id, loads the file over the defaults and writes it back complete. */
    public static void init(String modid, Class<?> config) {
        CONFIGS.put(modid, config);
        Path file = file(modid);
        if (Files.exists(file)) {
            try {
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                for (Field field : entries(config)) {
                    JsonElement value = json.get(field.getName());
                    if (value == null) continue;
                    try {
                        Object parsed = GSON.fromJson(value, field.getGenericType());
                        // An enum name that no longer exists parses as null and keeps the default.
                        if (parsed != null) field.set(null, clamp(field, parsed));
                    } catch (JsonParseException | IllegalArgumentException | IllegalAccessException e) {
                        // A value of the wrong shape keeps the default.
                    }
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                // An unreadable file keeps every default and is replaced below.
            }
        }
        write(modid);
    }

    /** Saves every entry of the config registered under the id. */
    public static void write(String modid) {
        JsonObject json = new JsonObject();
        for (Field field : entries(config(modid))) {
            try {
                json.add(field.getName(), GSON.toJsonTree(field.get(null), field.getGenericType()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        Path file = file(modid);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The settings screen of the config registered under the id; closing it returns to the parent. */
    public static Screen getScreen(@Nullable Screen parent, String modid) {
        return new MidnightConfigScreen(parent, modid, entries(config(modid)));
    }

    static Object clamp(Field field, Object value) {
        Entry entry = field.getAnnotation(Entry.class);
        if (value instanceof Integer i) return (int) Math.max(entry.min(), Math.min(entry.max(), i));
        if (value instanceof Double d) return Math.max(entry.min(), Math.min(entry.max(), d));
        return value;
    }

    private static Class<?> config(String modid) {
        Class<?> config = CONFIGS.get(modid);
        if (config == null) throw new IllegalStateException("No config initialised for " + modid);
        return config;
    }

    private static Path file(String modid) {
        return FabricLoader.getInstance().getConfigDir().resolve(modid + ".json");
    }

    private static List<Field> entries(Class<?> config) {
        List<Field> entries = new ArrayList<>();
        for (Field field : config.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(Entry.class)) {
                entries.add(field);
            }
        }
        return entries;
    }
}
