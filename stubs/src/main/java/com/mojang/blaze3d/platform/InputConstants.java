// Stand-in for Blaze3D's input constants: key identities and the set of keys held down.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key codes are USB HID usage ids (SDL's scancodes) and mouse buttons count from 1 (left),
 * 2 (middle), 3 (right), as the mod's own code expects (29 is Z, 28 is Y, 226 is left Alt). Modifier
 * masks follow SDL too.
 */
public final class InputConstants {
    public static final int KEY_RETURN = 40;
    public static final int KEY_ESCAPE = 41;
    public static final int KEY_BACKSPACE = 42;
    public static final int KEY_SPACE = 44;
    public static final int KEY_HOME = 74;
    public static final int KEY_DELETE = 76;
    public static final int KEY_END = 77;
    public static final int KEY_RIGHT = 79;
    public static final int KEY_LEFT = 80;
    public static final int KEY_NUMPADENTER = 88;

    public static final int MOD_SHIFT = 0x0003;
    public static final int MOD_CONTROL = 0x00C0;
    public static final int MOD_ALT = 0x0300;

    public static final int MOUSE_BUTTON_LEFT = 1;

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    /** Keyboard keys currently held; the host updates it from its key lines. */
    private static final Set<Integer> HELD_KEYS = ConcurrentHashMap.newKeySet();

    private InputConstants() {
    }

    public static boolean isKeyDown(int key) {
        return HELD_KEYS.contains(key);
    }

    /** Host: marks a keyboard key as held or released. */
    public static void setKeyDown(int key, boolean down) {
        if (down) {
            HELD_KEYS.add(key);
        } else {
            HELD_KEYS.remove(key);
        }
    }

    public enum Type {
        KEYBOARD;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        /** One shared Key per type and value, so keys compare by identity. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
