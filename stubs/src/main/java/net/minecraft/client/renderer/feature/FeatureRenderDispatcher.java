// Stand-in for Minecraft's feature render dispatcher: shared by GUI renderers, it draws nothing here.
package net.minecraft.client.renderer.feature;

public class FeatureRenderDispatcher {
}
