package com.github.lantevia.enhancedstorage.gui.highlight;

import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;

import java.util.Objects;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Sums how often the target item occurs across the cached pages and the live stacks of the open
 * screen, and shows that total either in the hovered item's tooltip or as a separate tooltip box.
 *
 * <p>"The same item" is decided by {@link CopyHighlight#sameItem}.
 *
 * <p>The cached-page count is kept and rebuilt only when the target, the screen mode or the live
 * key changes. Live stacks are counted on every update.
 */
public final class ItemTotals {

    /**
     * Compared by reference, so a different stack object forces a recount even when it is the same
     * item.
     */
    private static ItemStack countedTarget = ItemStack.EMPTY;
    @Nullable
    private static StorageKey countedLiveKey;
    private static boolean countedRift;
    /** Occurrences in the cached pages of the counted mode, the live page excluded. */
    private static int cachedCount;

    /** Occurrences in cached pages plus the live stacks, as last computed. */
    private static int total;
    /** The screen {@link #total} belongs to. */
    @Nullable
    private static Screen totalScreen;
    /** True when the total was added to the target's tooltip on this frame. */
    private static boolean shownInTooltip;

    private ItemTotals() {}

    public static void register() {
        ItemTooltipCallback.EVENT.register((stack, context, flag, lines) -> {
            // The total is added only for the exact target object and only on the screen it was
            // computed for, so a stale total never shows on another screen.
            if (total <= 0 || stack != CopyHighlight.target()
                    || Minecraft.getInstance().gui.screen() != totalScreen) {
                return;
            }
            lines.add(Component.literal("Total: " + total + "×").withStyle(ChatFormatting.GRAY));
            // The tooltip shows the total, so the separate box is not drawn
            shownInTooltip = true;
        });
    }

    /**
     * Recounts and stores the number to show. {@code rift} picks the cache set the screen lives in;
     * {@code liveKey} is that screen's live key (never counted from the cache, the live stacks are);
     * {@code liveStacks} are its current contents, matched by {@link CopyHighlight#sameItem}.
     */
    public static void update(boolean rift, @Nullable StorageKey liveKey, Iterable<ItemStack> liveStacks) {
        // Cleared on every update. The tooltip callback sets it again if this frame's tooltip
        // carries the total, which keeps the separate box from showing the number a second time.
        shownInTooltip = false;

        var target = CopyHighlight.target();
        if (!EnhancedStorageConfig.showItemTotals || target.isEmpty()) {
            clear();
            return;
        }

        // The cached count is reused while target, mode and live key stay the same. Changes in the
        // cached pages themselves are not seen until one of these changes.
        if (target != countedTarget || rift != countedRift || !Objects.equals(liveKey, countedLiveKey)) {
            countedTarget = target;
            countedRift = rift;
            countedLiveKey = liveKey;
            cachedCount = countCached(target, rift, liveKey);
        }

        var result = cachedCount;
        // Live stacks are recounted every time because they can change while the screen is open.
        for (var stack : liveStacks) {
            if (!stack.isEmpty() && CopyHighlight.sameItem(target, stack)) {
                // Stack counts are summed, not slots. Example: cached 64 plus live stacks of 32
                // and 5 gives 101.
                result += stack.getCount();
            }
        }
        total = result;
        totalScreen = Minecraft.getInstance().gui.screen();
    }

    public static void clear() {
        total = 0;
        // Resetting countedTarget forces the next update to recount the cache, even for the same
        // target.
        countedTarget = ItemStack.EMPTY;
        totalScreen = null;
    }

    /** Draws the total as a tooltip at the mouse, unless it was already shown in the item's tooltip. */
    public static void extractBox(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
        if (total <= 0 || shownInTooltip) {
            return;
        }
        graphics.setTooltipForNextFrame(font, Component.literal(total + "×"), mouseX, mouseY);
    }

    /**
     * Occurrences in the cache set of the given mode, the live page excluded. Matches by
     * {@link CopyHighlight#sameItem} and sums the stack counts.
     */
    private static int countCached(ItemStack target, boolean rift, @Nullable StorageKey liveKey) {
        int result = 0;
        for (var entry : PageCache.getInstance().all().entrySet()) {
            var siblingKey = entry.getKey();
            // Skip storage indexes, pages of the other mode, and the live page.
            if (siblingKey.type() == StorageKey.Type.STORAGE_INDEX
                    || rift != (siblingKey.type() == StorageKey.Type.RIFT)
                    || siblingKey.equals(liveKey)) {
                continue;
            }

            for (var stack : entry.getValue().items()) {
                if (!stack.isEmpty() && CopyHighlight.sameItem(target, stack)) {
                    result += stack.getCount();
                }
            }
        }
        return result;
    }
}
