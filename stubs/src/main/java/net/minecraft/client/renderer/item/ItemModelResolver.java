// Stand-in for Minecraft's item model resolver: picks a stack's model id and whether it animates.
package net.minecraft.client.renderer.item;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class ItemModelResolver {
    /**
     * The model is the stack's item_model component, else its item. A stack with the enchantment
     * glint is animated, as the glint scrolls every frame.
     */
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                 @Nullable ClientLevel level, @Nullable LocalPlayer owner, int seed) {
        state.clear();
        if (stack.isEmpty()) {
            return;
        }
        Identifier model = stack.get(DataComponents.ITEM_MODEL);
        boolean glint = Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        state.setModelIdentity(List.of(model != null ? model : stack.getItem(), context, glint));
        if (glint) {
            state.setAnimated();
        }
    }
}
