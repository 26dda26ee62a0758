package com.github.lantevia.enhancedstorage.storage.capture;

import com.github.lantevia.enhancedstorage.compat.CatharsisCompat;
import com.github.lantevia.enhancedstorage.storage.StorageEvents;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.StorageKey;
import com.github.lantevia.enhancedstorage.storage.profile.ProfileSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Hooks storage container screens whose titles parse to a StorageKey. It captures content when it
 * changes and on close, scans index icons, and registers Rift pages.
 */
public final class StorageCaptureHandler {

    /** The scanner of each open index menu; a rebuild of its screen registers the hooks again. */
    private static final Map<AbstractContainerMenu, IndexScanner> SCANNERS = new WeakHashMap<>();

    private StorageCaptureHandler() {
    }

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof AbstractContainerScreen<?> containerScreen)) {
                return;
            }

            // Container screens whose title gives no key get no hooks at all.
            Optional<StorageKey> keyOpt = StorageKey.fromTitle(containerScreen.getTitle());
            if (keyOpt.isEmpty()) {
                return;
            }
            StorageKey key = keyOpt.get();
            AbstractContainerMenu menu = containerScreen.getMenu();

            if (key.type() == StorageKey.Type.RIFT) {
                // Rift pages are registered from the title alone, at init, before any slot content
                // has arrived.
                discoverRiftPages(containerScreen.getTitle());
            }

            // A new scanner is made for each opened index menu, so its stability count and
            // pruned flag start fresh every time the index opens, and survive rebuilds.
            IndexScanner scanner = key.type() == StorageKey.Type.STORAGE_INDEX
                    ? SCANNERS.computeIfAbsent(menu, m -> new IndexScanner()) : null;

            // These hooks are registered on this screen instance only, and the lambdas capture
            // this screen's key and menu.
            ScreenEvents.afterTick(screen).register(s -> onTick(key, menu, scanner));
            ScreenEvents.remove(screen).register(s -> onClose(key, menu));
        });
    }

    /** Capture once the server has sent content, and only when that content changed since the
     *  last capture. The index additionally tracks its icon slots. */
    private static void onTick(StorageKey key, AbstractContainerMenu menu, IndexScanner scanner) {
        if (!ContainerContentTracker.hasReceived(menu)) {
            return;
        }
        boolean changed = ContainerContentTracker.consumeChanged(menu);
        if (changed) {
            capture(key, menu);
        }
        // changed is passed on so the scanner rescans only on the ticks where a capture also ran.
        if (scanner != null && scanner.tick(menu, changed)) {
            StorageEvents.INDEX_CHANGED.fire();
        }
    }

    private static void onClose(StorageKey key, AbstractContainerMenu menu) {
        // Capture the final content unconditionally as the screen closes.
        if (ContainerContentTracker.hasReceived(menu)) {
            capture(key, menu);
        }
        // Request a save right away for the closed page.
        ProfileSession.getInstance().requestSave();
    }

    private static void capture(StorageKey key, AbstractContainerMenu menu) {
        int containerSlots = MenuLayout.containerSlots(menu);
        // Nothing beyond the header row means there is no grid to capture.
        if (containerSlots <= MenuLayout.HEADER_SLOTS) {
            return;
        }

        // On the index, capture only the Ender Chest / Backpack icon slots, in display order.
        boolean isIndex = key.type() == StorageKey.Type.STORAGE_INDEX;

        // The loop starts after the header row, so header slots are never stored. On the index,
        // only icon-row slots are kept, so the list is shorter than the grid.
        List<ItemStack> items = new ArrayList<>(containerSlots);
        for (int i = MenuLayout.HEADER_SLOTS; i < containerSlots; i++) {
            if (isIndex && !MenuLayout.isIndexIconSlot(i)) {
                continue;
            }
            // The copy keeps the stored list independent of the live slot, and the model baking
            // below changes only the copy.
            ItemStack stack = menu.slots.get(i).getItem().copy();
            if (isIndex) {
                bakeCatharsisModel(stack, i);
            }
            items.add(stack);
        }

        ProfileSession.getInstance().capture(key, items);
    }

    private static void bakeCatharsisModel(ItemStack stack, int slotIndex) {
        if (stack.isEmpty() || !CatharsisCompat.isLoaded()) {
            return;
        }
        // The model is chosen by the container slot index. A null model leaves the stack's
        // existing model as it is.
        Identifier model = CatharsisCompat.getSlotModel(slotIndex);
        if (model != null) {
            stack.set(DataComponents.ITEM_MODEL, model);
        }
    }

    /** Registers every Rift page key announced by the title with the cache's Rift index. */
    public static void discoverRiftPages(Component title) {
        StorageKey.riftTotalPages(title).ifPresent(total -> {
            Set<StorageKey> allRift = new HashSet<>();
            // Pages run from 1 to total inclusive: a total of 3 gives RIFT 1, 2 and 3. A total
            // below 1 passes an empty set to updateIndex.
            for (int p = 1; p <= total; p++) {
                allRift.add(new StorageKey(StorageKey.Type.RIFT, p));
            }
            PageCache.getInstance().updateIndex(StorageKey.Type.RIFT, allRift);
        });
    }
}
