// Stand-in for Minecraft's key mapping: a named binding that counts clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    /** The bound key (read by Fabric's KeyMappingHelper.getBoundKeyOf). */
    public InputConstants.Key key;
    private final String name;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /** Host: the player binds the mapping named {@code name} (as in the controls screen). */
    public static void bind(String name, InputConstants.Key key) {
        ALL.stream().filter(mapping -> mapping.name.equals(name)).forEach(mapping -> mapping.key = key);
    }

    /** Host: a press of the key, counted by every mapping bound to it (none for an unknown key). */
    public static void click(InputConstants.Key key) {
        if (key == InputConstants.UNKNOWN) return;
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    /** Takes one pending click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** A group of key mappings in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
