/*
 * Stops this mod's animation trails from growing new curves once the animation that spawned them
 * is no longer playing on their owner. Both canCreateNextCurve and createNextCurve ask
 * belongsToCurrentAnimation, which first checks ownership through ArtTrailScope and then sets a
 * per-particle interrupted flag that is never cleared. After that, the trail stays frozen even if
 * the same animation starts again. For a trail that is still current, createNextCurve first lets
 * TrailCurveHistory.repairShortHistory work on the visible and invisible edge lists. Particles the
 * mod does not own pass through with their original behaviour.
 */
package com.bk.arts.mixin;

import com.bk.arts.client.ArtTrailScope;
import com.bk.arts.client.TrailCurveHistory;

import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.particle.AbstractTrailParticle;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(AnimationTrailParticle.class)
public abstract class AnimationTrailHistoryMixin {
    @Shadow(remap = false)
    @Final
    protected AssetAccessor<? extends StaticAnimation> animation;
    @Shadow(remap = false)
    @Final
    protected List<AbstractTrailParticle.TrailEdge> invisibleTrailEdges;

    /**
     * Once this is set, belongsToCurrentAnimation returns false at once, without checking the
     * owner or animator again.
     */
    @Unique private boolean bks_weapon_arts$animationInterrupted;

    @Inject(method = "canCreateNextCurve", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void bks_weapon_arts$observeInterruptionBeforeSampling(CallbackInfoReturnable<Boolean> cir) {
        // For trails the mod does not own, this check returns true, so the original method decides
        // as usual.
        if (!this.bks_weapon_arts$belongsToCurrentAnimation())
            cir.setReturnValue(false);
    }

    @Inject(method = "createNextCurve", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void bks_weapon_arts$keepCurveOnItsOwnAnimation(CallbackInfo ci) {
        // When the mod does not own the trail, both the cancel and the history repair are skipped.
        if (!this.bks_weapon_arts$ownsTrail()) return;

        if (!this.bks_weapon_arts$belongsToCurrentAnimation()) {
            ci.cancel();
            return;
        }

        TrailParticleAccessor self = (TrailParticleAccessor)this;
        // The lambda builds a new TrailEdge from an edge's start, end and lifetime, which gives
        // repairShortHistory a way to make extra edges alongside the interpolate count.
        TrailCurveHistory.repairShortHistory(self.bks_weapon_arts$trailEdges(), this.invisibleTrailEdges,
                self.bks_weapon_arts$trailInfo().interpolateCount(),
                edge -> new AbstractTrailParticle.TrailEdge(edge.start, edge.end, edge.lifetime));
    }

    @Unique
    private boolean bks_weapon_arts$ownsTrail() {
        // The exact class comparison leaves out every subclass of AnimationTrailParticle.
        if (!AnimationTrailParticle.class.equals(this.getClass())) return false;
        return ArtTrailScope.owns(this.animation, ((TrailParticleAccessor)this).bks_weapon_arts$trailInfo());
    }

    @Unique
    private boolean bks_weapon_arts$belongsToCurrentAnimation() {
        if (!this.bks_weapon_arts$ownsTrail()) return true;
        if (this.bks_weapon_arts$animationInterrupted) return false;
        TrailParticleAccessor self = (TrailParticleAccessor)this;
        // A missing owner patch, a missing or dead entity, or a missing animator each count as an
        // interruption.
        if (!(self.bks_weapon_arts$owner() instanceof LivingEntityPatch<?> owner)
                || owner.getOriginal() == null || !owner.getOriginal().isAlive()
                || owner.getAnimator() == null) {
            this.bks_weapon_arts$animationInterrupted = true;
            return false;
        }

        AnimationPlayer player = owner.getAnimator().getPlayerFor(this.animation);
        // This is a reference comparison. If the animator's player for this animation now reports
        // a different real animation, for example after a transition, the trail is marked
        // interrupted.
        if (player != null && player.getRealAnimation() == this.animation) return true;

        this.bks_weapon_arts$animationInterrupted = true;
        return false;
    }
}
