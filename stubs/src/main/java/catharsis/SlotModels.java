// Stand-in for Catharsis (resource-pack models for SkyBlock menus): the item model the installed resource packs give a slot of the open menu, read from catharsis-models.json.
package catharsis;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** The resource packs' models per menu title, then per container slot. */
public final class SlotModels {
    private static final JsonObject MODELS = load();

    private SlotModels() {
    }

    private static JsonObject load() {
        try (InputStream in = SlotModels.class.getResourceAsStream("/catharsis-models.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The model for slot {@code slotIndex} of the open menu, or null when no pack gives one. */
    public static @Nullable Identifier slotModel(int slotIndex) {
        if (!(Minecraft.getInstance().gui.screen() instanceof AbstractContainerScreen<?> screen)) return null;
        JsonObject menu = MODELS.getAsJsonObject(ChatFormatting.stripFormatting(screen.getTitle().getString()));
        JsonElement model = menu == null ? null : menu.get(String.valueOf(slotIndex));
        return model == null ? null : Identifier.parse(model.getAsString());
    }
}
