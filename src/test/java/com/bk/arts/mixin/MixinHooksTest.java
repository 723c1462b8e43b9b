/*
 * Calls the mod's mixin handlers directly, by reflection, with the arguments their injection
 * points would pass. The test checks the art speed binding, the held-stance motion override, the
 * conjured blade that is drawn during a charge, and the empty hand during a spear release. Each
 * test stamps an iron sword with an art, presses the art key, here mouse button index 3, and
 * advances a set number of ticks before reading the hook's result.
 */
package com.bk.arts.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.bk.arts.TestGame;
import com.bk.arts.art.ArtSpeedTracker;
import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.WeaponSkillAnimations;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtStamp;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.Host;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/** What the mixins read while the player uses an art, called the way the injections call it. */
class MixinHooksTest {
    @AfterEach
    void stop() {
        // The key is released after each test, so a held art key never carries over into the next
        // one.
        artKey(InputConstants.RELEASE);
        TestGame.stop();
    }

    /** ArtSpeedMixin passes the attack animation itself; the binding is the stamped art's while it plays. */
    @Test
    void speedBindingNamesTheArtPlayingTheAttack() {
        ServerPlayer player = TestGame.start();
        hold(player, "thundercloud_form");
        artKey(InputConstants.PRESS);
        Host.tick(10);
        StaticAnimation attack = patch(player).getAnimator().getPlayerFor(null).getRealAnimation().get();
        // While the attack plays, the binding names the stamped art with the flag set to true.
        assertEquals(new ArtSpeedTracker.Binding("bks_weapon_arts:thundercloud_form", true),
                ArtSpeedTracker.artBinding(player, attack));
        // Asking about an animation that is not playing gives no binding.
        assertNull(ArtSpeedTracker.artBinding(player, WeaponSkillAnimations.LIONS_CLAW.get()));
        // After 60 more ticks the same attack has finished, so its binding is gone.
        Host.tick(60);
        assertNull(ArtSpeedTracker.artBinding(player, attack));
    }

    /** MoonPoseMixin at the RETURN of WeaponCapability.getLivingMotionModifier while a roster stance is held. */
    @Test
    void heldRosterStanceReplacesTheMainHandMotions() throws ReflectiveOperationException {
        ServerPlayer player = TestGame.start();
        ItemStack sword = hold(player, "muleta");
        ServerPlayerPatch patch = patch(player);
        artKey(InputConstants.PRESS);
        // Two ticks let the held stance take effect before the hook is called.
        Host.tick(2);
        Map<?, ?> motions = injected(patch);
        assertNotNull(motions.get(LivingMotions.IDLE));
        // The hold clip is looked up by its roster name, and the idle motion is expected to be
        // that clip.
        assertEquals(RosterAnimations.byName("biped_assembled_muleta_hold"), motions.get(LivingMotions.IDLE));
        // Muleta has no walk stage: it walks in its upper-body hold.
        assertEquals(RosterAnimations.muletaWalk(), motions.get(LivingMotions.RUN));
        // A weapon stamped with another art keeps its own motions.
        ArtStamp.set(sword, "thundercloud_form");
        // The key is still held, but the weapon now carries another art, so the hook must leave
        // the capability's own map unchanged.
        assertEquals(original(patch), injected(patch));
        ArtStamp.set(sword, "muleta");
        // With the muleta stamp restored and the key released, the stance is no longer held, and
        // the map must again match the original.
        artKey(InputConstants.RELEASE);
        Host.tick(2);
        assertEquals(original(patch), injected(patch));
    }

    /** ConjuredHandItemMixin wraps the main-hand pick of Epic Fight's item layer: a Carian Piercer charge draws the growing spectral greatsword. */
    @Test
    void piercerChargeDrawsTheGrowingSpectralBlade() throws ReflectiveOperationException {
        ServerPlayer player = TestGame.start();
        hold(player, "carian_piercer");
        // Before the charge, the hook passes through the real sword.
        assertEquals(Items.IRON_SWORD, drawnMainHand().getItem());
        artKey(InputConstants.PRESS);
        Host.tick(5);
        // After 5 ticks of charge, the drawn item is the spectral greatsword at size 0. The size
        // is 1 at 15 ticks and 3 at 60 ticks.
        assertEquals(ArtItems.SPECTRAL_GREATSWORD.get(), drawnMainHand().getItem());
        assertEquals(0, drawnMainHand().get(ArtDataComponents.BLADE_SIZE.get()));
        Host.tick(10);
        assertEquals(1, drawnMainHand().get(ArtDataComponents.BLADE_SIZE.get()));
        Host.tick(45);
        assertEquals(3, drawnMainHand().get(ArtDataComponents.BLADE_SIZE.get()));
    }

    /** Inside the ancient lightning spear's release window the weapon has left the hand: the layer draws nothing. */
    @Test
    void ancientSpearReleaseDrawsAnEmptyMainHand() throws ReflectiveOperationException {
        ServerPlayer player = TestGame.start();
        hold(player, "ancient_lightning_spear");
        artKey(InputConstants.PRESS);
        // The key is pressed and released with no tick between them, which makes a single tap.
        artKey(InputConstants.RELEASE);
        // At 30 ticks the sword is still in the hand. At 55 ticks, inside the release window, the
        // drawn stack is empty. At 80 ticks the sword is drawn again.
        Host.tick(30);
        assertEquals(Items.IRON_SWORD, drawnMainHand().getItem());
        Host.tick(25);
        assertTrue(drawnMainHand().isEmpty());
        Host.tick(25);
        assertEquals(Items.IRON_SWORD, drawnMainHand().getItem());
    }

    /** The client player's main-hand stack as the layer draws it. */
    private static ItemStack drawnMainHand() throws ReflectiveOperationException {
        // The hook is looked up by its name and its parameter types, and made accessible so it can
        // be called from the test.
        Method hook = ConjuredHandItemMixin.class.getDeclaredMethod("bks_weapon_arts$conjuredMainHand", LivingEntity.class, Operation.class);
        hook.setAccessible(true);
        // This operation does what the wrapped call would do: it returns the entity's real
        // main-hand item, which the hook may replace.
        Operation<ItemStack> pick = args -> ((LivingEntity) args[0]).getMainHandItem();
        // The hook runs for the client player, not the server player, because that is the entity
        // the item layer draws.
        return (ItemStack) hook.invoke(new ConjuredHandItemMixin() {}, Minecraft.getInstance().player, pick);
    }

    private static Map<?, ?> original(ServerPlayerPatch patch) {
        // The capability's own map, read without any hook, which the test compares against.
        return ((WeaponCapability) EpicFightCapabilities.getItemStackCapability(patch.getOriginal().getMainHandItem()))
                .getLivingMotionModifier(patch, InteractionHand.MAIN_HAND);
    }

    private static Map<?, ?> injected(ServerPlayerPatch patch) throws ReflectiveOperationException {
        // The callback starts out holding the original map, just as an injection at RETURN would
        // receive it. The callback is cancellable.
        CallbackInfoReturnable<Map<?, ?>> cir = new CallbackInfoReturnable<>("getLivingMotionModifier", true, original(patch));
        Method hook = MoonPoseMixin.class.getDeclaredMethod("bks_weapon_arts$rellanaPoses",
                LivingEntityPatch.class, InteractionHand.class, CallbackInfoReturnable.class);
        hook.setAccessible(true);
        hook.invoke(new MoonPoseMixin() {}, patch, InteractionHand.MAIN_HAND, cir);
        // The hook may have replaced the return value. If it did not, the original map comes back.
        return cir.getReturnValue();
    }

    static ItemStack hold(ServerPlayer player, String art) {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // The stamp is the art name as given. The callers pass bare names without a namespace.
        ArtStamp.set(sword, art);
        player.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // Two ticks let the stamped sword register in the hand before any key is pressed.
        Host.tick(2);
        return sword;
    }

    /** The art key trigger_1 is mouse button 4. */
    static void artKey(int action) {
        Minecraft minecraft = Minecraft.getInstance();
        // The button index is 3, with no modifiers. The action is the press or release constant
        // passed in by the caller.
        minecraft.mouseHandler.onPress(minecraft.getWindow().getWindow(), 3, action, 0);
    }

    static ServerPlayerPatch patch(ServerPlayer player) {
        return EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
    }
}
