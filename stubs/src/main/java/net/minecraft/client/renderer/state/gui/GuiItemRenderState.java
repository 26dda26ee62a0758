// Stand-in for Minecraft's GUI item render state: an item stack drawn at a 16x16 spot, with its model id when it carries one.
package net.minecraft.client.renderer.state.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public record GuiItemRenderState(ItemStack stack, ItemStackRenderState itemStackRenderState, ScreenRectangle bounds,
                                 @Nullable ScreenRectangle scissorArea) implements GuiElementRenderState {
    @Override
    public String describe() {
        Identifier model = stack.get(DataComponents.ITEM_MODEL);
        return String.format("item %s x%d at %d,%d", ChatFormatting.stripFormatting(stack.getHoverName().getString()),
                stack.getCount(),
                bounds.left(), bounds.top()) + (model != null ? " model " + model : "");
    }
}
