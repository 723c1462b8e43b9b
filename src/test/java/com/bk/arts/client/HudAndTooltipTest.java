/*
 * Renders frames and tooltips through the game to check the mana HUD and the weapon tooltip. The
 * bar's filled width is read from the fill calls GuiGraphics recorded in one colour. Tooltip lines
 * are compared after the item's name line, and the key name follows the current TRIGGER_2 binding.
 */
package com.bk.arts.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.scroll.ArtStamp;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Host;

class HudAndTooltipTest {
    @AfterEach
    void stop() { TestGame.stop(); }

    @Test
    void manaBarFillsWithTheManaOverTheMaximum() {
        ServerPlayer player = TestGame.start();
        Host.tick();
        assertEquals(81, manaBar(), "full at 100 of 100");
        ManaPools.tryConsume(player, 30F);
        // 81 × 0.7 = 56.7, and the bar shows 57, so the width follows mana over the maximum.
        assertEquals(57, manaBar(), "70 of 100");
    }

    @Test
    void weaponTooltipNamesTheArtAndTheBoundKeys() {
        TestGame.start();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ArtStamp.set(sword, "stance");
        List<String> lines = Host.tooltip(sword);
        // subList(1, …) skips the first line, the item's name.
        assertEquals(List.of("", "Weapon Art: Stance", "Hold V for the stance. Left Button: light attack.",
                "Right Button: heavy attack."), lines.subList(1, lines.size()));
        InputConstants.Key key = ArtKeybinds.TRIGGER_2.getKey();
        // Rebinding the key changes the tooltip text at once; the finally block restores the old
        // key so later tests still see V.
        ArtKeybinds.TRIGGER_2.setKey(InputConstants.getKey("key.keyboard.r"));
        try {
            assertEquals("Hold R for the stance. Left Button: light attack.", Host.tooltip(sword).get(3));
        } finally {
            ArtKeybinds.TRIGGER_2.setKey(key);
        }
    }

    /** The width of the filled part of the mana bar the HUD draws. */
    private static int manaBar() {
        Minecraft.getInstance().renderFrame(0F);
        GuiGraphics gui = Minecraft.getInstance().gameRenderer.lastGui;
        // Only fills in this exact colour count as the bar. The first one is taken, and 0 means no
        // bar was drawn.
        return gui.draws.stream().filter(d -> d.kind().equals("fill") && d.color() == 0xFF3F7FFF)
                .mapToInt(GuiGraphics.Draw::width).findFirst().orElse(0);
    }
}
