// Stand-in for the SkyBlock game server: answers the commands and menu clicks the client sends with chest menus and chat lines.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The server side of a SkyBlock session, as far as the mod sees it: the SkyBlock menu item that
 * marks the player as in SkyBlock, the profile id in chat, the storage index and its pages (from
 * {@code skyblock-storage.json}). Like the real server, a menu opens empty and its contents arrive
 * on the next tick; chat lines and slot updates arrive on the next tick too.
 */
public final class SkyblockServer {

    /** Inventory index of the last hotbar slot, where SkyBlock keeps its menu item. */
    private static final int MENU_ITEM_SLOT = 8;
    private static final int ROWS = 6;
    /** Page rows 1 and up hold items; row 0 is the page's header. */
    private static final int FIRST_ITEM_SLOT = 9;
    private static final int ENDER_CHEST_ICON_SLOT = 9;
    private static final int BACKPACK_ICON_SLOT = 27;
    private static final int BACKPACK_SLOTS = 18;

    /** A storage page the server keeps: its menu title, rows and items by container slot. */
    private record Page(String title, int rows, Map<Integer, ItemStack> items) {
    }

    private final Minecraft client;
    private final Consumer<Component> chat;
    private final String profileName;
    private final String profileId;
    /** Pages by command target: "ec 1", "bp 3", "rift 2". */
    private final Map<String, Page> pages = new HashMap<>();
    private final int enderChestPages;
    /** Whether joining shows the profile id in chat, so the mod learns it without asking. */
    public boolean announceProfileOnJoin = true;
    private int containerId;
    private int stateId;
    private @Nullable AbstractContainerMenu openMenu;
    /** The open page, or null while the index (or nothing) is open. */
    private @Nullable Page openPage;
    private final Map<Integer, String> indexTargets = new HashMap<>();

    public SkyblockServer(Minecraft client, Consumer<Component> chat) {
        this.client = client;
        this.chat = chat;
        JsonObject data;
        try (InputStream in = SkyblockServer.class.getResourceAsStream("/skyblock-storage.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        profileName = data.get("profileName").getAsString();
        profileId = data.get("profileId").getAsString();
        JsonObject enderChest = data.getAsJsonObject("enderChest");
        enderChestPages = enderChest.get("pages").getAsInt();
        for (int page = 1; page <= enderChestPages; page++) {
            pages.put("ec " + page, new Page("Ender Chest (" + page + "/" + enderChestPages + ")", ROWS,
                    items(enderChest.getAsJsonObject("items").get(String.valueOf(page)))));
        }
        for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("backpacks").entrySet()) {
            JsonObject backpack = entry.getValue().getAsJsonObject();
            pages.put("bp " + entry.getKey(), new Page(backpack.get("name").getAsString() + " Backpack (Slot #"
                    + entry.getKey() + ")", backpack.get("rows").getAsInt(), items(backpack.get("items"))));
        }
        JsonObject rift = data.getAsJsonObject("rift");
        int riftPages = rift.get("pages").getAsInt();
        for (int page = 1; page <= riftPages; page++) {
            pages.put("rift " + page, new Page("Rift Storage (" + page + "/" + riftPages + ")", ROWS,
                    items(rift.getAsJsonObject("items").get(String.valueOf(page)))));
        }
    }

    /** The player entered SkyBlock: the menu item goes into the hotbar and the profile is announced. */
    public void onJoin(LocalPlayer player) {
        player.getInventory().setItem(MENU_ITEM_SLOT, item("minecraft:nether_star", 1, "SkyBlock Menu (Click)"));
        send(Component.literal("You are playing on profile: " + profileName).withStyle(ChatFormatting.GREEN));
        if (announceProfileOnJoin) {
            send(profileIdLine());
        }
    }

    /** A command the client did not handle itself, without its slash. */
    public void onCommand(String command) {
        String[] words = command.trim().split("\\s+");
        String page = words.length > 1 ? words[1] : "1";
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "storage" -> openIndex();
            case "enderchest", "ec" -> openPage("ec " + page);
            case "backpack", "bp" -> openPage("bp " + page);
            case "riftstorage" -> openPage("rift " + page);
            case "profileid" -> {
                send(profileIdLine());
                send(Component.literal("CLICK THIS TO SUGGEST IT IN CHAT").withStyle(ChatFormatting.YELLOW));
            }
            default -> send(error("Unknown command. Type \"/help\" for help."));
        }
    }

    /**
     * A click on a slot of the open menu: an index icon opens its page, and a shift-click on a page
     * moves the stack between the page and the player's inventory.
     */
    public void onSlotClick(AbstractContainerMenu menu, int slotId, int button, boolean quickMove) {
        if (menu != openMenu) {
            return;
        }
        if (openPage == null) {
            String target = indexTargets.get(slotId);
            if (target != null) {
                openPage(target);
            }
            return;
        }
        int containerSlots = openPage.rows() * 9;
        ItemStack stack = menu.getSlot(slotId).getItem();
        if (!quickMove || stack.isEmpty() || slotId < FIRST_ITEM_SLOT) {
            return;
        }
        boolean fromPage = slotId < containerSlots;
        int from = fromPage ? containerSlots : FIRST_ITEM_SLOT;
        int to = fromPage ? menu.slots.size() : containerSlots;
        for (int free = from; free < to; free++) {
            if (menu.getSlot(free).getItem().isEmpty()) {
                int target = free;
                openPage.items().remove(slotId);
                if (!fromPage) {
                    openPage.items().put(target, stack.copy());
                }
                client.schedule(() -> {
                    menu.setItem(target, ++stateId, stack.copy());
                    menu.setItem(slotId, ++stateId, ItemStack.EMPTY);
                });
                return;
            }
        }
    }

    private Component profileIdLine() {
        return Component.literal("Profile ID: " + profileId).withStyle(ChatFormatting.DARK_GRAY);
    }

    private void openIndex() {
        Map<Integer, ItemStack> icons = new HashMap<>();
        indexTargets.clear();
        icons.put(4, item("minecraft:ender_chest", 1, "Ender Chest"));
        icons.put(22, item("minecraft:chest", 1, "Backpacks"));
        icons.put(49, item("minecraft:barrier", 1, "Close"));
        for (int page = 1; page <= 9; page++) {
            int slot = ENDER_CHEST_ICON_SLOT + page - 1;
            boolean unlocked = page <= enderChestPages;
            icons.put(slot, unlocked
                    ? item("minecraft:ender_chest", 1, "Ender Chest Page " + page)
                    : item("minecraft:red_stained_glass_pane", 1, "Locked Page"));
            if (unlocked) {
                indexTargets.put(slot, "ec " + page);
            }
        }
        for (int backpack = 1; backpack <= BACKPACK_SLOTS; backpack++) {
            int slot = BACKPACK_ICON_SLOT + backpack - 1;
            boolean filled = pages.containsKey("bp " + backpack);
            icons.put(slot, filled
                    ? item("minecraft:player_head", 1, "Backpack Slot " + backpack)
                    : item("minecraft:brown_stained_glass_pane", 1, "Empty Backpack Slot " + backpack));
            if (filled) {
                indexTargets.put(slot, "bp " + backpack);
            }
        }
        open("Storage", ROWS, icons, null);
    }

    private void openPage(String target) {
        Page page = pages.get(target);
        if (page == null) {
            send(error("You don't have that page!"));
            return;
        }
        open(page.title(), page.rows(), page.items(), page);
    }

    /** Opens an empty chest menu now and fills it on the next tick. */
    private void open(String title, int rows, Map<Integer, ItemStack> contents, @Nullable Page page) {
        LocalPlayer player = client.player;
        ChestMenu menu = new ChestMenu(++containerId, player.getInventory(), rows);
        openMenu = menu;
        openPage = page;
        client.gui.setScreen(new ContainerScreen(menu, player.getInventory(), Component.literal(title)));
        client.schedule(() -> {
            List<ItemStack> items = new ArrayList<>();
            for (int i = 0; i < menu.slots.size(); i++) {
                ItemStack stack = contents.get(i);
                items.add(stack != null ? stack.copy() : menu.getSlot(i).getItem());
            }
            menu.initializeContents(++stateId, items, ItemStack.EMPTY);
        });
    }

    /** A page's items by container slot; a page with no entry in the data file is empty. */
    private static Map<Integer, ItemStack> items(@Nullable JsonElement list) {
        Map<Integer, ItemStack> items = new HashMap<>();
        if (list != null) {
            for (JsonElement element : list.getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                items.put(entry.get("slot").getAsInt(), item(entry.get("id").getAsString(),
                        entry.get("count").getAsInt(), entry.get("name").getAsString()));
            }
        }
        return items;
    }

    private static ItemStack item(String id, int count, String name) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)), count);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    private static Component error(String text) {
        return Component.literal(text).withStyle(ChatFormatting.RED);
    }

    /** Chat from the server reaches the client with the next tick's packets. */
    private void send(Component line) {
        client.schedule(() -> chat.accept(line));
    }
}
