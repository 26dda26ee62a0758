// Stand-in for Minecraft's mouse button info: which button (1 left, 2 middle, 3 right) and modifiers.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
