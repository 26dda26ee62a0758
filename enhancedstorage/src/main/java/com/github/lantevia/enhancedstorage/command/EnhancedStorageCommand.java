/*
 * Registers client-side Brigadier commands under two identical roots plus a standalone search
 * literal, and routes each branch to a small executor that returns 1, or 0 when export has nothing
 * to copy. Executors that change screens or send commands defer that work to the client thread
 * through schedule. Export and debug only read state and reply inline. The edit, export and import
 * branches each take a rift flag, chosen by an optional trailing literal, and pass it on to the
 * overlay and layout code.
 */
package com.github.lantevia.enhancedstorage.command;

import com.github.lantevia.enhancedstorage.EnhancedStorage;
import com.github.lantevia.enhancedstorage.gui.StorageOverlay;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayLayout;
import com.github.lantevia.enhancedstorage.gui.StorageOverlayState;
import com.github.lantevia.enhancedstorage.storage.data.LayoutSnapshot;
import com.github.lantevia.enhancedstorage.storage.data.LayoutTransfer;
import com.github.lantevia.enhancedstorage.storage.data.PageCache;
import com.github.lantevia.enhancedstorage.storage.data.PageLayout;
import com.github.lantevia.enhancedstorage.storage.data.PageNames;
import com.github.lantevia.enhancedstorage.storage.data.PageOrder;
import com.github.lantevia.enhancedstorage.storage.io.ProfileScopedStore;
import com.github.lantevia.enhancedstorage.storage.profile.ProfileIdRequester;
import com.github.lantevia.enhancedstorage.storage.profile.ProfileSession;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import eu.midnightdust.lib.config.MidnightConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;

import org.jspecify.annotations.Nullable;

/**
 * Client-side commands:
 * <ul>
 *   <li>{@code /enhancedstorage}, {@code /es} — main command: {@code ecs} / {@code config} / {@code edit} / {@code layout export} / {@code layout import} / {@code test_storage} / {@code debug}</li>
 *   <li>{@code /ecs <search_query>} — quick search command; opens storage and sets the search query</li>
 * </ul>
 */
public class EnhancedStorageCommand {

    public static void register() {
        // The callback runs whenever the client builds its command dispatcher, so all three trees
        // are registered again each time rather than once.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // Both roots are built by separate commandRoot calls, so "/enhancedstorage edit" and
            // "/es edit" reach the same executors through their own nodes.
            dispatcher.register(commandRoot("enhancedstorage"));
            dispatcher.register(commandRoot("es"));
            // The search tree is also attached under each root, so "/ecs foo" and "/es ecs foo"
            // behave identically.
            dispatcher.register(searchCommand());
        });
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> commandRoot(String literal) {
        // For edit, export and import, the bare literal passes rift=false, and a following "rift"
        // literal passes rift=true.
        return ClientCommands.literal(literal)
            .then(searchCommand())
            .then(ClientCommands.literal("config").executes(EnhancedStorageCommand::executeOpenConfig))
            .then(ClientCommands.literal("edit")
                .executes(ctx -> executeEdit(false))
                .then(ClientCommands.literal("rift").executes(ctx -> executeEdit(true))))
            .then(ClientCommands.literal("layout")
                .then(ClientCommands.literal("export")
                    .executes(ctx -> executeExport(ctx, false))
                    .then(ClientCommands.literal("rift").executes(ctx -> executeExport(ctx, true))))
                .then(ClientCommands.literal("import")
                    .executes(ctx -> executeImport(false))
                    .then(ClientCommands.literal("rift").executes(ctx -> executeImport(true)))))
            .then(ClientCommands.literal("test_storage").executes(EnhancedStorageCommand::executeTestStorage))
            .then(ClientCommands.literal("debug").executes(EnhancedStorageCommand::executeDebug));
    }

    private static LiteralArgumentBuilder<FabricClientCommandSource> searchCommand() {
        // greedyString takes the rest of the input, spaces included, so "/ecs enchanted book"
        // yields the query "enchanted book". Without an argument the query is null, and the
        // session's current search is left as it was.
        return ClientCommands.literal("ecs")
            .executes(ctx -> openStorage(null))
            .then(ClientCommands.argument("search_query", StringArgumentType.greedyString())
                .executes(ctx -> openStorage(StringArgumentType.getString(ctx, "search_query"))));
    }

    private static int openStorage(@Nullable String searchQuery) {
        Minecraft client = Minecraft.getInstance();
        // The command reports success with 1 before this task runs, so a missing player quietly
        // does nothing instead of failing the command.
        client.schedule(() -> {
            try {
                var player = client.player;
                if (player == null) return;
                // The query is stored in the overlay session first, so it is already set before
                // the server is asked to open storage.
                if (searchQuery != null) StorageOverlayState.session().setSearchQuery(searchQuery);
                player.connection.sendCommand("storage");
            } catch (Exception e) {
                EnhancedStorage.LOGGER.error("Failed to open storage overlay", e);
            }
        });
        return 1;
    }

    /** Unified config menu entry for all EnhancedStorage settings. */
    private static int executeOpenConfig(CommandContext<FabricClientCommandSource> ctx) {
        Minecraft client = Minecraft.getInstance();
        client.schedule(() -> {
            try {
                // The screen showing at the moment is passed as the parent of the config screen.
                var screen = MidnightConfig.getScreen(
                    client.gui.screen(), "enhanced_storage"
                );
                // Any exception from building or showing the config screen is only logged, because
                // it happens after the command has already returned.
                client.gui.setScreen(screen);
            } catch (Exception e) {
                EnhancedStorage.LOGGER.error("Failed to open config menu", e);
            }
        });
        // This feedback is sent at once, before the scheduled screen change has run.
        ctx.getSource().sendFeedback(Component.literal("§a[EnhancedStorage] Opening configuration menu..."));
        return 1;
    }

    private static int executeTestStorage(CommandContext<FabricClientCommandSource> ctx) {
        Minecraft.getInstance().schedule(() -> {
            // Opens the overlay directly on the client without sending the server's storage
            // command.
            Minecraft.getInstance().gui.setScreen(new StorageOverlay());
        });
        ctx.getSource().sendFeedback(Component.literal("§a[EnhancedStorage] Opening test storage overlay..."));
        return 1;
    }

    private static int executeEdit(boolean rift) {
        // The rift flag is passed straight to StorageOverlay.forEditMode, which builds the edit
        // screen.
        Minecraft.getInstance().schedule(
            () -> Minecraft.getInstance().gui.setScreen(StorageOverlay.forEditMode(rift, false))
        );
        return 1;
    }

    private static int executeExport(CommandContext<FabricClientCommandSource> ctx, boolean rift) {
        // Unlike the screen commands, export runs at once on the command call and only reads the
        // cached layout.
        PageLayout.Context layoutContext = PageLayout.Context.of(rift);
        LayoutSnapshot layout = StorageOverlayLayout.snapshot(layoutContext);
        String storageName = rift ? "Rift Storage" : "Storage";
        // With no known pages the clipboard is left untouched, and the command fails with 0.
        if (layout.pageCount() == 0) {
            ctx.getSource().sendError(Component.literal(
                "[EnhancedStorage] No " + storageName + " pages known yet. Open your " + storageName + " first."
            ));
            return 0;
        }
        // The clipboard gets the layout encoded for this storage context, so a rift export encodes
        // the rift context.
        Minecraft.getInstance().keyboardHandler.setClipboard(LayoutTransfer.encode(layoutContext, layout));
        // The hint matches the flag, so a rift export tells the user to run "/es layout import
        // rift".
        String rerun = "/es layout import" + (rift ? " rift" : "");
        ctx.getSource().sendFeedback(Component.literal(
            "§a[EnhancedStorage] Your " + storageName + " layout (" + layout.pageCount() + " pages) is now in your clipboard."
        ));
        ctx.getSource().sendFeedback(Component.literal(
            "§7Paste it into a chat, a message or a text file to keep it or send it to a friend. To use it, copy the whole text again and type §f" + rerun + "§7, or open Edit Layout > Share > Paste Layout."
        ));
        return 1;
    }

    private static int executeImport(boolean rift) {
        // Import only opens the overlay's import screen for the chosen storage.
        Minecraft.getInstance().schedule(
            () -> Minecraft.getInstance().gui.setScreen(StorageOverlay.forImport(rift))
        );
        return 1;
    }

    /** Prints a compact diagnostic report to chat; clicking any line copies the full report. */
    private static int executeDebug(CommandContext<FabricClientCommandSource> ctx) {
        // Each value is read once, in order, from the shared singletons, so the report shows state
        // at the moment of the call.
        ProfileSession session = ProfileSession.getInstance();
        List<String> lines = new ArrayList<>();
        lines.add("§e[EnhancedStorage] Debug §8(click to copy)");
        lines.add("§7Profile: §f" + session.current().orElse("none")
            + " §7(" + session.state() + ")");
        lines.add("§7Profile id request: §f" + ProfileIdRequester.debugPhase()
            + "§7, staged pages: §f" + session.stagedCount());
        // One line per profile-scoped store, showing its file name and whether it is loaded and
        // has unsaved changes.
        for (ProfileScopedStore store : session.stores()) {
            lines.add("§7" + store.fileName() + ": loaded=§f" + store.isLoaded()
                + "§7, dirty=§f" + store.isDirty());
        }
        lines.add("§7Cached pages: §f" + PageCache.getInstance().all().size()
            + "§7, known pages: §f" + PageCache.getInstance().allKnown().size());
        lines.add("§7Custom names: §f" + PageNames.getInstance().all().size()
            + "§7, custom positions: §f" + PageOrder.getInstance().all().size());

        // Strip color codes for a paste-friendly clipboard payload.
        String plain = lines.stream()
            .map(ChatFormatting::stripFormatting)
            .collect(Collectors.joining("\n"));
        // All lines share one style, and its click event holds the whole plain-text report, so
        // clicking any single line copies every line.
        Style copyOnClick = Style.EMPTY
            .withClickEvent(new ClickEvent.CopyToClipboard(plain))
            .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to copy the full report")));
        // Lines are sent as separate chat messages but keep the colour codes; only the clipboard
        // copy has them stripped.
        for (String line : lines) {
            ctx.getSource().sendFeedback(Component.literal(line).withStyle(copyOnClick));
        }
        return 1;
    }
}
