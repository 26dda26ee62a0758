// Stand-in for Minecraft's widget sprite set: one sprite per enabled/focused state.
package net.minecraft.client.gui.components;

import net.minecraft.resources.Identifier;

public record WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused,
                            Identifier disabledFocused) {
    public WidgetSprites(Identifier enabled, Identifier disabled, Identifier enabledFocused) {
        this(enabled, disabled, enabledFocused, disabled);
    }

    public Identifier get(boolean enabled, boolean focused) {
        if (enabled) {
            return focused ? enabledFocused : this.enabled;
        }
        return focused ? disabledFocused : disabled;
    }
}
