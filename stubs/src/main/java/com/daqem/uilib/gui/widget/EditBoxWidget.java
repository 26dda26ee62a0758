// Stand-in for uilib's EditBoxWidget: a one-line text field with a cursor, a length limit and a responder.
package com.daqem.uilib.gui.widget;

import com.daqem.uilib.api.widget.IWidget;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class EditBoxWidget extends AbstractWidget implements IWidget {
    private static final int BORDER_COLOR = 0xFFA0A0A0;
    private static final int FOCUSED_BORDER_COLOR = 0xFFFFFFFF;
    private static final int BACKGROUND_COLOR = 0xFF000000;
    private static final int SUGGESTION_COLOR = 0xFF808080;
    /** Text inset from the left and top edges when bordered. */
    private static final int INSET = 4;

    private final Font font;
    private String value = "";
    private int cursor;
    /** Index of the first character shown, so the cursor stays in view when the text is wider. */
    private int displayPos;
    private int maxLength = 32;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private @Nullable Consumer<String> responder;
    private @Nullable String suggestion;

    public EditBoxWidget(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Cut to the maximum length; the cursor moves to the end and the responder hears the new value. */
    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        moveCursorTo(this.value.length());
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            moveCursorTo(Math.min(cursor, maxLength));
            onValueChange();
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    /** Grey text shown after the value while the cursor is at its end; null for none. */
    public void setSuggestion(@Nullable String suggestion) {
        this.suggestion = suggestion;
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private void moveCursorTo(int position) {
        cursor = Math.clamp(position, 0, value.length());
        // Keep the cursor inside the shown window.
        displayPos = Math.min(displayPos, cursor);
        while (displayPos < cursor && font.width(value.substring(displayPos, cursor)) > innerWidth()) {
            displayPos++;
        }
    }

    private int innerWidth() {
        return bordered ? getWidth() - 2 * INSET : getWidth();
    }

    private boolean canConsumeInput() {
        return isActive() && isFocused();
    }

    /** Inserts at the cursor, dropping what does not fit under the maximum length. */
    private void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String inserted = text.length() > room ? text.substring(0, room) : text;
        value = value.substring(0, cursor) + inserted + value.substring(cursor);
        moveCursorTo(cursor + inserted.length());
        onValueChange();
    }

    /** Deletes from the cursor to the given position (before or after it). */
    private void deleteTo(int position) {
        int from = Math.clamp(Math.min(cursor, position), 0, value.length());
        int to = Math.clamp(Math.max(cursor, position), 0, value.length());
        if (from == to) {
            return;
        }
        value = value.substring(0, from) + value.substring(to);
        displayPos = Math.min(displayPos, from);
        moveCursorTo(from);
        onValueChange();
    }

    /** Backspace, Delete, Left, Right, Home and End; any other key (Enter included) is left to the screen. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (event.key()) {
            case InputConstants.KEY_BACKSPACE -> deleteTo(cursor - 1);
            case InputConstants.KEY_DELETE -> deleteTo(cursor + 1);
            case InputConstants.KEY_LEFT -> moveCursorTo(cursor - 1);
            case InputConstants.KEY_RIGHT -> moveCursorTo(cursor + 1);
            case InputConstants.KEY_HOME -> moveCursorTo(0);
            case InputConstants.KEY_END -> moveCursorTo(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        if (event.isAllowedChatCharacter()) {
            insertText(event.codepointAsString());
        }
        return true;
    }

    /** Places the cursor at the clicked character. */
    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        int offset = (int) event.x() - textX();
        String shown = value.substring(displayPos);
        int index = 0;
        while (index < shown.length() && font.width(shown.substring(0, index + 1)) <= offset) {
            index++;
        }
        moveCursorTo(displayPos + index);
    }

    private int textX() {
        return bordered ? getX() + INSET : getX();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getRight() + 1, getBottom() + 1, isFocused() ? FOCUSED_BORDER_COLOR : BORDER_COLOR);
            graphics.fill(getX(), getY(), getRight(), getBottom(), BACKGROUND_COLOR);
        }
        int x = textX();
        int y = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        // The part of the value that fits, starting at the shown window.
        String shown = value.substring(displayPos);
        while (!shown.isEmpty() && font.width(shown) > innerWidth()) {
            shown = shown.substring(0, shown.length() - 1);
        }
        graphics.text(font, Component.literal(shown), x, y, textColor, true);
        int cursorX = x + font.width(value.substring(displayPos, cursor));
        if (suggestion != null && cursor == value.length()) {
            graphics.text(font, Component.literal(suggestion), cursorX, y, SUGGESTION_COLOR, true);
        }
        if (isFocused()) {
            graphics.fill(cursorX, y - 1, cursorX + 1, y + font.lineHeight, textColor);
        }
    }
}
