// Stand-in for MidnightLib's config screen: one row per entry (click toggles/cycles, typing sets numbers and text); closing saves and returns to the parent.
package eu.midnightdust.lib.config;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class MidnightConfigScreen extends Screen {
    private static final int ROW_WIDTH = 300;
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_PITCH = 24;
    private static final int TOP = 24;
    private static final int FOOTER = 32;

    public final String modid;
    private final @Nullable Screen parent;
    private final List<Field> fields = new ArrayList<>();
    private final List<EntryButton> rows = new ArrayList<>();
    private int firstRow;

    MidnightConfigScreen(@Nullable Screen parent, String modid, List<Field> entries) {
        super(Component.literal(modid));
        this.parent = parent;
        this.modid = modid;
        for (Field field : entries) {
            if (!field.isAnnotationPresent(MidnightConfig.Hidden.class)) fields.add(field);
        }
    }

    @Override
    protected void init() {
        rows.clear();
        for (Field field : fields) {
            rows.add(addRenderableWidget(new EntryButton(field)));
        }
        addRenderableWidget(new Button((width - 150) / 2, height - FOOTER + 6, 150, ROW_HEIGHT,
                Component.literal("Done"), button -> onClose()) {
        });
        placeRows();
    }

    /** Shows the field's current value again after code outside the screen set it. */
    public void updateEntry(String fieldName) {
        for (EntryButton row : rows) {
            if (row.field.getName().equals(fieldName)) row.show(read(row.field));
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, (width - font.width(title)) / 2, 8, 0xFFFFFFFF, true);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** The wheel scrolls the rows one at a time. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        firstRow = Math.max(0, Math.min(rows.size() - visibleRows(), firstRow - (int) Math.signum(scrollY)));
        placeRows();
        return true;
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    /** Saved however the screen goes away: closed, or replaced by another screen. */
    @Override
    public void removed() {
        MidnightConfig.write(modid);
    }

    private int visibleRows() {
        return Math.max(1, (height - TOP - FOOTER) / ROW_PITCH);
    }

    private void placeRows() {
        for (int i = 0; i < rows.size(); i++) {
            EntryButton row = rows.get(i);
            int slot = i - firstRow;
            row.visible = slot >= 0 && slot < visibleRows();
            row.setPosition((width - ROW_WIDTH) / 2, TOP + slot * ROW_PITCH);
        }
    }

    private static Object read(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One entry: the value it shows is its own state. A click toggles a boolean or cycles an enum
     * from that value; a number or text is typed while the row is focused, the first character
     * replacing the whole value. Each change is set on the field at once.
     */
    private final class EntryButton extends Button {
        final Field field;
        private Object value;
        private String text = "";
        private boolean replaceOnType;

        EntryButton(Field field) {
            super(0, 0, ROW_WIDTH, ROW_HEIGHT, Component.empty(), button -> ((EntryButton) button).press());
            this.field = field;
            show(read(field));
        }

        void show(Object shown) {
            value = shown;
            text = String.valueOf(shown);
            label();
        }

        private void label() {
            String shown = isText() ? text + (isFocused() ? "_" : "") : String.valueOf(value);
            setMessage(Component.literal(field.getName() + ": " + shown));
        }

        private boolean isText() {
            Class<?> type = field.getType();
            return type != boolean.class && !type.isEnum();
        }

        private void press() {
            Class<?> type = field.getType();
            if (type == boolean.class) {
                set(!(Boolean) value);
            } else if (type.isEnum()) {
                Object[] constants = type.getEnumConstants();
                set(constants[(((Enum<?>) value).ordinal() + 1) % constants.length]);
            }
        }

        private void set(Object newValue) {
            try {
                field.set(null, newValue);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            value = newValue;
            label();
        }

        /** Typed text that parses is set on the field (numbers clamped); the row keeps what was typed. */
        private void typed(String newText) {
            text = newText;
            replaceOnType = false;
            Class<?> type = field.getType();
            try {
                if (type == int.class) set(MidnightConfig.clamp(field, Integer.parseInt(text)));
                else if (type == double.class) set(MidnightConfig.clamp(field, Double.parseDouble(text)));
                else if (type == String.class) set(text);
            } catch (NumberFormatException e) {
                // Not a number yet; the field keeps its value.
            }
            label();
        }

        @Override
        public boolean charTyped(CharacterEvent event) {
            if (!isText() || !event.isAllowedChatCharacter()) return false;
            typed((replaceOnType ? "" : text) + event.codepointAsString());
            return true;
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            if (isText() && event.key() == InputConstants.KEY_BACKSPACE) {
                typed(replaceOnType || text.isEmpty() ? "" : text.substring(0, text.length() - 1));
                return true;
            }
            return super.keyPressed(event);
        }

        /** Gaining focus selects the whole value; losing it shows the value the field kept. */
        @Override
        public void setFocused(boolean focused) {
            super.setFocused(focused);
            replaceOnType = focused;
            if (focused) label();
            else show(value);
        }
    }
}
