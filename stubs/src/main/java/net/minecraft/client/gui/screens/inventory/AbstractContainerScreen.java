// Stand-in for Minecraft's container screen: a centred image with the menu's slots, drawn and clickable.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** Where slot clicks go; the host points it at its server stand-in. Does nothing by default. */
    public static SlotClickHandler slotClickHandler = (menu, slotId, button, quickMove) -> {
    };

    private static final Identifier SLOT_HIGHLIGHT_BACK = Identifier.withDefaultNamespace("container/slot_highlight_back");
    private static final Identifier SLOT_HIGHLIGHT_FRONT = Identifier.withDefaultNamespace("container/slot_highlight_front");
    private static final int LABEL_COLOR = 0xFF404040;
    private static final int ITEM_SIZE = 16;

    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected @Nullable Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.literal("Inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    /** Stand-in accessors for the image's place, which Skyblocker's quick-nav tabs follow. */
    public int leftPos() {
        return leftPos;
    }

    public int topPos() {
        return topPos;
    }

    public int imageHeight() {
        return imageHeight;
    }

    /** Centres the image. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Background, widgets, then slots and labels relative to the image, the carried item and the slot tooltip. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBg(graphics, partialTick, mouseX, mouseY);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = getHoveredSlot(mouseX, mouseY);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        if (hoveredSlot != null) {
            extractSlotHighlightBack(graphics);
        }
        for (Slot slot : menu.slots) {
            extractSlot(graphics, slot);
        }
        if (hoveredSlot != null) {
            extractSlotHighlightFront(graphics);
        }
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        ItemStack carried = menu.getCarried();
        if (!carried.isEmpty()) {
            graphics.item(carried, mouseX - ITEM_SIZE / 2, mouseY - ITEM_SIZE / 2);
        } else {
            extractTooltip(graphics, mouseX, mouseY);
        }
    }

    /** The hovered slot's item tooltip. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (hoveredSlot != null && !hoveredSlot.getItem().isEmpty()) {
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem(), mouseX, mouseY);
        }
    }

    /** Drawn first, beneath widgets and slots. */
    protected abstract void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY);

    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot) {
        graphics.item(slot.getItem(), slot.x, slot.y);
        graphics.itemDecorations(font, slot.getItem(), slot.x, slot.y);
    }

    /** The hovered slot's highlight behind its item; image-relative, hoveredSlot is set. */
    protected void extractSlotHighlightBack(GuiGraphicsExtractor graphics) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_HIGHLIGHT_BACK, hoveredSlot.x - 4, hoveredSlot.y - 4, 24, 24);
    }

    /** The hovered slot's highlight over its item. */
    protected void extractSlotHighlightFront(GuiGraphicsExtractor graphics) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SLOT_HIGHLIGHT_FRONT, hoveredSlot.x - 4, hoveredSlot.y - 4, 24, 24);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, LABEL_COLOR, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL_COLOR, false);
    }

    /** The slot whose 18x18 cell (the 16x16 item plus a 1-px rim) holds the point, or null. */
    protected @Nullable Slot getHoveredSlot(double mouseX, double mouseY) {
        double x = mouseX - leftPos;
        double y = mouseY - topPos;
        for (Slot slot : menu.slots) {
            if (x >= slot.x - 1 && x < slot.x + ITEM_SIZE + 1 && y >= slot.y - 1 && y < slot.y + ITEM_SIZE + 1) {
                return slot;
            }
        }
        return null;
    }

    /** Widgets first; otherwise a click on a slot is sent as a slot click (Shift = quick move). */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = getHoveredSlot(event.x(), event.y());
        if (slot == null) {
            return false;
        }
        slotClickHandler.click(menu, slot.index, event.button(), event.hasShiftDown());
        return true;
    }

    @FunctionalInterface
    public interface SlotClickHandler {
        void click(AbstractContainerMenu menu, int slotId, int button, boolean quickMove);
    }
}
