/*
 * Wraps the trail render call for exact AnimationTrailParticle instances that ArtTrailScope owns.
 * First, VisualTrailProfiles may veto the weapon trail, in which case nothing is drawn that frame.
 * Otherwise the color may come from TrailOverrides or a fixed tint for one roster animation, and
 * alpha is scaled by the override constant and a per-owner fade factor before the original render
 * runs. All other particles call the original render unchanged.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.client.ArtTrailScope;
import com.bk.arts.client.TrailOverrides;
import com.bk.arts.client.VisualTrailProfiles;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AbstractTrailParticle;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Recolors and fades this mod's animation trails while they render, restoring the
 * particle's own color and alpha afterwards.
 */
@Mixin(value = AbstractTrailParticle.class, priority = 1500)
public abstract class ArtTrailColorMixin extends TextureSheetParticle {
    @Shadow(remap = false)
    @Final
    protected EntityPatch<?> owner;

    private ArtTrailColorMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /**
     * Listing both method names lets the wrapper match either naming, and require = 0 lets it load
     * when neither is found.
     */
    @WrapMethod(method = {"render", "m_5744_"}, remap = false, require = 0)
    private void bks_weapon_arts$renderScoped(VertexConsumer vertices, Camera camera, float partial,
            Operation<Void> original) {
        if (!AnimationTrailParticle.class.equals(this.getClass())) {
            original.call(vertices, camera, partial);
            return;
        }
        AssetAccessor<? extends StaticAnimation> animation =
                ((ArtAnimationTrailAccessor)this).bks_weapon_arts$animation();
        TrailInfo info = ((TrailParticleAccessor)this).bks_weapon_arts$trailInfo();
        if (!ArtTrailScope.owns(animation, info)) {
            original.call(vertices, camera, partial);
            return;
        }
        // Returning here skips drawing entirely, before any state changes. When TrailInfo has no
        // hand, "MAIN_HAND" is passed.
        if (this.owner instanceof LivingEntityPatch<?> living && !VisualTrailProfiles.allowsWeaponTrail(
                animation.registryName().toString(), living.getOriginal(),
                info.hand() == null ? "MAIN_HAND" : info.hand().name())) return;
        // These fields persist on the particle between frames. Without restoring them in finally,
        // the alpha multiplications would compound every frame and an override color would stick,
        // even if rendering throws.
        float oldAlpha = this.alpha;
        float oldR = this.rCol;
        float oldG = this.gCol;
        float oldB = this.bCol;
        try {
            float[] rgb = TrailOverrides.colorForAnimation(animation);
            if (rgb != null) {
                this.setColor(rgb[0], rgb[1], rgb[2]);
                this.alpha *= TrailOverrides.ALPHA;
            }
            AnimationManager.AnimationAccessor<? extends StaticAnimation> wings =
                    RosterAnimations.byName("biped_weapon_skill_crucible_wings_attack1");
            // Accessors are compared by the animation they resolve to. This fixed color replaces
            // any TrailOverrides color, but the alpha already scaled above is kept, since setColor
            // changes only RGB.
            if (wings != null && animation.get() == wings.get())
                this.setColor(1.0F, 0.85490197F, 0.43137255F);
            // The factors multiply together. For example, if the override constant were 0.8 and
            // the profile factor 0.5, a particle alpha of 1.0 would render at 0.4.
            this.alpha *= VisualTrailProfiles.factor(this.owner, partial);
            original.call(vertices, camera, partial);
        } finally {
            this.alpha = oldAlpha;
            this.setColor(oldR, oldG, oldB);
        }
    }
}
