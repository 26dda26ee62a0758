/*
 * Runs once at client start: it loads the settings under the id enhanced_storage first, since
 * later steps read them. It then hands the five page stores (cache, names, order, widths, layout)
 * to the profile session. Last, it installs every hook, command and key mapping in the order
 * written.
 */
package com.github.lantevia.enhancedstorage;

import com.github.lantevia.enhancedstorage.command.EnhancedStorageCommand;
import com.github.lantevia.enhancedstorage.config.EnhancedStorageConfig;
import com.github.lantevia.enhancedstorage.config.LayoutSpacing;
import com.github.lantevia.enhancedstorage.gui.highlight.CopyHighlight;
import com.github.lantevia.enhancedstorage.gui.highlight.ItemTotals;
import com.github.lantevia.enhancedstorage.gui.layer.LayerItems;
import com.github.lantevia.enhancedstorage.keybind.OpenStorageKey;
import com.github.lantevia.enhancedstorage.storage.capture.StorageCaptureHandler;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.PageOrder;
import com.github.lantevia.enhancedstorage.storage.data.PageWidths;
import com.github.lantevia.enhancedstorage.storage.profile.ProfileIdRequester;
import com.github.lantevia.enhancedstorage.storage.profile.ProfileSession;
import com.github.lantevia.enhancedstorage.storage.profile.StorageLifecycle;

import eu.midnightdust.lib.config.MidnightConfig;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entrypoint: loads the config, registers the profile-scoped stores and installs every
 * event hook, command and key mapping.
 */
public final class EnhancedStorage implements ClientModInitializer {

    /**
     * Public and static, so any class can log under this one name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("EnhancedStorage");

    /**
     * Fabric calls this once per client launch, as the client entrypoint. Each step below runs in
     * sequence within this single call.
     */
    @Override
    public void onInitializeClient() {
        // Before anything that reads the config or opens its screen by this id.
        MidnightConfig.init("enhanced_storage", EnhancedStorageConfig.class);

        // The stores are registered before any hook below is installed. This way they are already
        // in place when those hooks are set up.
        ProfileSession.getInstance().register(
                PageCache.getInstance(),
                PageNames.getInstance(),
                PageOrder.getInstance(),
                PageWidths.getInstance(),
                PageLayout.getInstance());

        // The other registrations follow the settings and the stores. Each one below needs no step
        // after it.
        LayoutSpacing.register();
        ItemTotals.register();
        // Assigns the key fields the highlight queries read.
        CopyHighlight.register();
        LayerItems.register();
        EnhancedStorageCommand.register();
        ProfileIdRequester.register();
        StorageLifecycle.register();
        StorageCaptureHandler.register();
        OpenStorageKey.register();
    }
}
