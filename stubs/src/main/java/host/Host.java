// Stand-in for the game client's main loop: starts the mod, runs ticks and frames, and turns typed lines into player input.
package host;

import cc.cassian.rrv.common.overlay.OverlayManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import de.hysky.skyblocker.skyblock.quicknav.QuickNav;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;
import org.polyfrost.oneconfig.api.toggle.v1.ModToggle;
import org.polyfrost.oneconfig.internal.ModToggles;

/**
 * One client session with the mod installed, driven by input lines (see {@link #input}). Output
 * goes to stdout: chat lines, what a screen drew on {@code show}, and the host's own notes.
 * The mod's state is static, so a JVM boots one host.
 */
public final class Host {

    private static @Nullable Host booted;

    private final Minecraft client;
    private final SkyblockServer server;
    /** True when ticks run at the game's pace, 20 a second, as in the start; tests run them at once. */
    public boolean realTime;
    private double mouseX;
    private double mouseY;

    private Host(Minecraft client) {
        this.client = client;
        this.server = new SkyblockServer(client, this::receiveChat);
        AbstractContainerScreen.slotClickHandler = server::onSlotClick;
    }

    /**
     * Starts the client: the run folder becomes the game folder, {@code mods} (e.g. skyblocker,
     * rrv) count as installed, the mod's client entrypoints run and CLIENT_STARTED fires. The
     * mixins were already applied by {@link HostAgent}.
     */
    public static synchronized Host boot(Path runDir, Set<String> mods) throws ReflectiveOperationException {
        if (HostMixinService.transformer == null) {
            throw new IllegalStateException("Mixins are not applied: start the JVM with -javaagent:<stubs jar>");
        }
        if (booted != null) {
            throw new IllegalStateException("The host was already booted in this JVM");
        }
        FabricLoaderImpl loader = FabricLoaderImpl.INSTANCE;
        loader.setGameDir(runDir);
        JsonObject mod = HostAgent.modJson();
        loader.addLoadedMod(mod.get("id").getAsString());
        mods.forEach(loader::addLoadedMod);
        Minecraft client = Minecraft.getInstance();
        // The installed stand-in mods start before this mod, which builds on them.
        if (mods.contains("skyblocker")) {
            QuickNav.init();
        }
        if (mods.contains("rrv")) {
            OverlayManager.init();
        }
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        return booted = new Host(client);
    }

    public SkyblockServer server() {
        return server;
    }

    /**
     * One line of player input. {@code /...} is typed into chat; the rest are host lines: join,
     * leave, tick [N], click|release|drag|move X Y [button], scroll X Y AMOUNT,
     * key CODE [ctrl] [shift] [alt] [down|up], bind NAME CODE (a key mapping), type TEXT,
     * clipboard [TEXT] (sets what another program copied, or prints it), chatclick [N] (clicks the
     * chat line N back from the newest), close,
     * show, oneconfig [on|off] (the mod list's switches), quit. Key codes are SDL scancodes (held
     * Shift 225, Ctrl 224 and Alt 226 also modify clicks); mouse buttons are 1 left, 2 middle,
     * 3 right; X and Y are GUI coordinates.
     */
    public void input(String line) {
        String text = line.strip();
        if (text.isEmpty() || text.startsWith("#")) {
            return;
        }
        if (text.startsWith("/")) {
            if (client.player == null) {
                note("not in a world; type join first");
            } else {
                client.player.connection.sendCommand(text.substring(1));
            }
            return;
        }
        String[] words = text.split("\\s+");
        switch (words[0]) {
            case "join" -> join();
            case "leave" -> leave();
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    tick();
                }
            }
            case "click", "release", "drag" -> mouse(words);
            case "move" -> {
                move(words);
                Screen screen = client.gui.screen();
                if (screen != null) {
                    screen.mouseMoved(mouseX, mouseY);
                }
                frame();
            }
            case "scroll" -> {
                Screen screen = screenOrNote();
                move(words);
                if (screen != null) {
                    screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
                }
            }
            case "key" -> key(words);
            case "bind" -> KeyMapping.bind(words[1], InputConstants.Type.KEYBOARD.getOrCreate(Integer.parseInt(words[2])));
            case "type" -> {
                Screen screen = screenOrNote();
                if (screen != null) {
                    text.substring(4).strip().codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
                }
            }
            case "clipboard" -> {
                if (words.length > 1) {
                    client.keyboardHandler.setClipboard(text.substring(9).strip());
                } else {
                    System.out.println("[clipboard] " + client.keyboardHandler.getClipboard());
                }
            }
            case "chatclick" -> chatClick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "close" -> {
                Screen screen = screenOrNote();
                if (screen != null) {
                    screen.onClose();
                }
            }
            case "show" -> show();
            case "oneconfig" -> oneConfig(words);
            case "quit" -> quit();
            default -> note("unknown line: " + text);
        }
    }

    private void join() {
        if (client.player != null) {
            note("already in a world");
            return;
        }
        ClientPacketListener connection = new ClientPacketListener(this::sendCommand,
                message -> receiveChat(Component.literal("<Player> " + message)));
        client.level = new ClientLevel();
        client.player = new LocalPlayer(connection);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() { }, client);
        server.onJoin(client.player);
    }

    private void leave() {
        ClientPacketListener connection = client.getConnection();
        if (connection == null) {
            note("not in a world");
            return;
        }
        client.gui.setScreen(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
        client.player = null;
        client.level = null;
    }

    /** A command leaving the client: client commands run here, the rest go to the server. */
    private void sendCommand(String command) {
        if (!ClientCommandInternals.executeCommand(command)) {
            server.onCommand(command);
        }
    }

    /** A chat line from the server: shown unless a mod hides it. */
    private void receiveChat(Component message) {
        if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
            ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
            client.gui.getChat().addMessage(message);
        }
    }

    /** One client tick, then one frame. */
    private void tick() {
        if (realTime) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        Screen screen = client.gui.screen();
        if (screen != null) {
            screen.tick();
            ScreenEvents.afterTick(screen).invoker().afterTick(screen);
        }
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        frame();
    }

    /** One frame of the current screen; returns what reached the screen, in draw order. */
    private List<GuiElementRenderState> frame() {
        return client.gameRenderer.render((int) mouseX, (int) mouseY, 0);
    }

    private void show() {
        List<GuiElementRenderState> shown = frame();
        Screen screen = client.gui.screen();
        System.out.println("[screen] " + (screen == null ? "none"
                : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\""));
        shown.forEach(element -> System.out.println("  " + element.describe()));
    }

    private void mouse(String[] words) {
        Screen screen = screenOrNote();
        double lastX = mouseX;
        double lastY = mouseY;
        move(words);
        if (screen == null) {
            return;
        }
        int button = words.length > 3 ? Integer.parseInt(words[3]) : InputConstants.MOUSE_BUTTON_LEFT;
        MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, heldModifiers()));
        switch (words[0]) {
            case "click" -> screen.mouseClicked(event, false);
            case "release" -> screen.mouseReleased(event);
            default -> {
                screen.mouseMoved(mouseX, mouseY);
                screen.mouseDragged(event, mouseX - lastX, mouseY - lastY);
            }
        }
    }

    private void move(String[] words) {
        mouseX = Double.parseDouble(words[1]);
        mouseY = Double.parseDouble(words[2]);
    }

    /** A key press and release; {@code down} only presses, {@code up} only releases. */
    private void key(String[] words) {
        int code = Integer.parseInt(words[1]);
        int modifiers = heldModifiers();
        boolean press = true;
        boolean release = true;
        for (int i = 2; i < words.length; i++) {
            switch (words[i]) {
                case "ctrl" -> modifiers |= InputConstants.MOD_CONTROL;
                case "shift" -> modifiers |= InputConstants.MOD_SHIFT;
                case "alt" -> modifiers |= InputConstants.MOD_ALT;
                case "down" -> release = false;
                case "up" -> press = false;
                default -> note("unknown key option: " + words[i]);
            }
        }
        KeyEvent event = new KeyEvent(code, 0, modifiers);
        InputConstants.Key key = InputConstants.Type.KEYBOARD.getOrCreate(code);
        Screen screen = client.gui.screen();
        if (press) {
            InputConstants.setKeyDown(code, true);
            if (screen != null) {
                screen.keyPressed(event);
            } else {
                KeyMapping.click(key);
            }
        }
        if (release) {
            InputConstants.setKeyDown(code, false);
            if (screen != null && screen == client.gui.screen()) {
                screen.keyReleased(event);
            }
        }
    }

    /** OneConfig's mod list: prints each mod's switch, or flips them all on or off. */
    private void oneConfig(String[] words) {
        for (ModToggle toggle : ModToggles.all()) {
            if (words.length > 1) {
                toggle.setEnabled(words[1].equals("on"));
            }
            note(toggle.getClass().getSimpleName() + " " + (toggle.isEnabled() ? "on" : "off"));
        }
    }

    /** Modifier mask of the Shift, Control and Alt keys held down (left and right SDL scancodes). */
    private static int heldModifiers() {
        int modifiers = 0;
        if (InputConstants.isKeyDown(225) || InputConstants.isKeyDown(229)) {
            modifiers |= InputConstants.MOD_SHIFT;
        }
        if (InputConstants.isKeyDown(224) || InputConstants.isKeyDown(228)) {
            modifiers |= InputConstants.MOD_CONTROL;
        }
        if (InputConstants.isKeyDown(226) || InputConstants.isKeyDown(230)) {
            modifiers |= InputConstants.MOD_ALT;
        }
        return modifiers;
    }

    /** The player quits the game: a world is left first, then the client stops. */
    private void quit() {
        if (client.getConnection() != null) {
            leave();
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    private @Nullable Screen screenOrNote() {
        Screen screen = client.gui.screen();
        if (screen == null) {
            note("no screen is open");
        }
        return screen;
    }

    /** Clicks the chat line {@code back} lines from the newest (1 = newest), as the chat screen would. */
    private void chatClick(int back) {
        List<Component> messages = client.gui.getChat().messages;
        if (back < 1 || back > messages.size()) {
            note("no such chat line");
        } else if (messages.get(messages.size() - back).getStyle().getClickEvent() instanceof ClickEvent.CopyToClipboard copy) {
            client.keyboardHandler.setClipboard(copy.value());
            note("copied to the clipboard");
        }
    }

    private static void note(String text) {
        System.out.println("[host] " + text);
    }
}
