/*
 * Plays Thundercloud Form's early release, draws one client frame, and checks what the entity and
 * item renderers recorded. The two surges must be drawn by SurgeRenderer, and the thrown weapon is
 * drawn as an item held in the thrower's right hand.
 */
package com.bk.arts.vfx.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.bk.arts.TestGame;
import com.bk.arts.vfx.entity.SurgeEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Host;

class EffectRenderersTest {
    @AfterEach
    void stop() { TestGame.stop(); }

    @Test
    void surgesAreDrawnAndTheThrownWeaponAsTheWeaponInItsReleaseFrame() {
        ServerPlayer player = TestGame.start();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        Host.tick();
        // The early release throws the weapon and a spear.
        Host.command("/bkartroster play thundercloud_form attack1_early_release");
        // Twelve ticks let the release spawn its surges before the frame is drawn.
        Host.tick(12);
        Minecraft minecraft = Minecraft.getInstance();
        // The frame is drawn half way between two ticks.
        minecraft.renderFrame(0.5F);
        List<SurgeEntity> surges = player.serverLevel().getAllEntities().stream()
                .filter(SurgeEntity.class::isInstance).map(SurgeEntity.class::cast).toList();
        assertEquals(2, surges.size());
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        // The set of drawn ids must equal the set of surge ids, so every surge is drawn by
        // SurgeRenderer and that renderer draws nothing else.
        Set<Integer> drawn = dispatcher.rendered.stream().filter(r -> r.renderer() instanceof SurgeRenderer)
                .map(r -> r.entity().getId()).collect(Collectors.toSet());
        assertEquals(surges.stream().map(SurgeEntity::getId).collect(Collectors.toSet()), drawn);
        List<ItemInHandRenderer.RenderedItem> items = minecraft.gameRenderer.itemInHandRenderer.rendered;
        // The thrown weapon is the only item the in-hand renderer draws; the spear is not drawn as
        // an item.
        assertEquals(1, items.size(), "only the thrown weapon is drawn as an item");
        assertTrue(items.get(0).stack().is(Items.IRON_SWORD));
        assertEquals(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, items.get(0).context());
        assertEquals(player.getId(), items.get(0).entity().getId(), "held as its thrower held it");
    }
}
