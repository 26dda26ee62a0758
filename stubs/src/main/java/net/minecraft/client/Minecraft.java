// Stand-in for Minecraft's client: the singleton holding the window, GUI, input handlers and game session.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PlayerSkinRenderCache;
import net.minecraft.client.renderer.item.ItemModelResolver;

import org.jspecify.annotations.Nullable;

public final class Minecraft {
    private static @Nullable Minecraft instance;

    /** Null until the host joins a server, and again after leaving. */
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public final Options options;
    public final Font font;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final Gui gui;
    public final GameRenderer gameRenderer;

    private final Window window;
    private final Thread clientThread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final PlayerSkinRenderCache playerSkinRenderCache = new PlayerSkinRenderCache();

    private Minecraft() {
        clientThread = Thread.currentThread();
        options = new Options();
        window = new Window(1920, 1080);
        window.setGuiScale(window.calculateScale(options.guiScale().get(), options.forceUnicodeFont().get()));
        font = new Font();
        keyboardHandler = new KeyboardHandler();
        mouseHandler = new MouseHandler();
        gui = new Gui(this);
        gameRenderer = new GameRenderer(this, window);
    }

    /** The client; the thread that first asks becomes the client thread. */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The player's connection, or null while not in a world. */
    public @Nullable ClientPacketListener getConnection() {
        return player != null ? player.connection : null;
    }

    public boolean isEnforceUnicode() {
        return options.forceUnicodeFont().get();
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public PlayerSkinRenderCache playerSkinRenderCache() {
        return playerSkinRenderCache;
    }

    /** Runs the task now on the client thread, else queues it for the next {@link #runTasks}. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Always queues the task for the next {@link #runTasks}, even on the client thread. */
    public void schedule(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs every queued task, including tasks queued while draining, once per tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
