package com.github.lantevia.enhancedstorage.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.lantevia.enhancedstorage.screen.StorageContainerScreen;

import host.Host;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.gui.GuiDrawRenderState;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModWidgetCompatTest {

    /** RRV's search bar background and the stand-in's quick-nav tab colours. */
    private static final int RRV_BACKGROUND = 0xC0101010;
    private static final Set<Integer> TAB_COLORS = Set.of(0xFF8B8B8B, 0xFFC6C6C6);

    @TempDir
    static Path run;

    @Test
    void quickNavTabsAndRecipeSearchBarKeepClearOfTheStorageScreen() throws ReflectiveOperationException {
        Host host = Host.boot(run, Set.of("skyblocker", "rrv"));
        host.input("join");
        host.input("tick 3");
        host.input("/storage");
        host.input("tick 2");
        Screen screen = assertInstanceOf(StorageContainerScreen.class, Minecraft.getInstance().gui.screen());
        List<GuiElementRenderState> frame = Minecraft.getInstance().gameRenderer.render(0, 0, 0);

        // RRV's background is drawn once, from the early pass, beneath the whole scene.
        List<GuiElementRenderState> rrv = frame.stream().filter(e -> fill(e, Set.of(RRV_BACKGROUND))).toList();
        assertEquals(1, rrv.size());
        assertEquals(rrv.getFirst(), frame.getFirst());

        // Both tab rows are centred on the screen, above and below the scene, clear of RRV's bar.
        List<ScreenRectangle> tabs = frame.stream().filter(e -> fill(e, TAB_COLORS)).map(GuiElementRenderState::bounds).toList();
        assertEquals(14, tabs.size());
        int left = tabs.stream().mapToInt(ScreenRectangle::left).min().orElseThrow();
        int right = tabs.stream().mapToInt(ScreenRectangle::right).max().orElseThrow();
        // The row is laid along a 176 px image, a little wider than the tabs.
        assertTrue(Math.abs(left + right - screen.width) <= 2, left + ".." + right);
        int sceneTop = frame.stream().filter(e -> e.describe().startsWith("sprite "))
                .mapToInt(e -> e.bounds().top()).min().orElseThrow();
        int sceneBottom = frame.stream().filter(e -> e.describe().startsWith("sprite "))
                .mapToInt(e -> e.bounds().bottom()).max().orElseThrow();
        // A tab reaches into the scene by at most the 4 px Skyblocker overlaps its image with.
        for (ScreenRectangle tab : tabs) {
            assertTrue(tab.top() >= 0 && tab.bottom() <= rrv.getFirst().bounds().top(), tab::toString);
            assertTrue(tab.bottom() <= sceneTop + 4 || tab.top() >= sceneBottom - 4, tab::toString);
        }
    }

    private static boolean fill(GuiElementRenderState element, Set<Integer> colors) {
        return element instanceof GuiDrawRenderState draw && draw.kind().equals("fill") && colors.contains(draw.color());
    }
}
