// Stand-in for Epic Fight (yesman.epicfight.api.animation.Animator): an entity's animation player, the
// animation it uses for each kind of movement, and the variables of what it plays. Each tick advances the
// player by 1/20 s times the animation's play speed and fires the events whose time has come.
package yesman.epicfight.api.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import yesman.epicfight.api.animation.property.AnimationEvent;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Concrete in this stub, and it plays everything on one base player; Epic Fight's Animator is
 * abstract, and its server and client animators supply the playing (the client one with layered
 * players).
 */
public class Animator {
    /** One game tick, in seconds. */
    public static final float TICK = 0.05F;

    protected final LivingEntityPatch<?> entityPatch;
    protected final AnimationPlayer player = new AnimationPlayer();
    protected final LinkAnimation linkAnimation = new LinkAnimation();
    private final Map<LivingMotion, AssetAccessor<? extends StaticAnimation>> livingAnimations = new HashMap<>();
    private final AnimationVariables variables = new AnimationVariables();
    protected LivingMotion currentMotion = LivingMotions.IDLE;

    public Animator(LivingEntityPatch<?> entityPatch) { this.entityPatch = entityPatch; }

    public LivingEntityPatch<?> getEntityPatch() { return entityPatch; }
    public AnimationVariables getVariables() { return variables; }

    public void addLivingAnimation(LivingMotion motion, AssetAccessor<? extends StaticAnimation> animation) {
        if (animation == null) livingAnimations.remove(motion);
        else livingAnimations.put(motion, animation);
    }

    public AssetAccessor<? extends StaticAnimation> getLivingAnimation(LivingMotion motion,
            AssetAccessor<? extends StaticAnimation> defaultGetter) {
        return livingAnimations.getOrDefault(motion, defaultGetter);
    }

    public void resetLivingAnimations() { livingAnimations.clear(); }

    /** Every player of this animator (the base one first). */
    public List<AnimationPlayer> getPlayers() { return List.of(player); }

    /** The player that is playing this animation (or linking into it), if any. */
    public Optional<AnimationPlayer> getPlayer(AssetAccessor<? extends DynamicAnimation> animation) {
        if (animation == null) return Optional.empty();
        for (AnimationPlayer p : getPlayers()) {
            if (!p.isEmpty() && same(p.getRealAnimation(), animation)) return Optional.of(p);
        }
        return Optional.empty();
    }

    /** The player playing the animation, else the base player (also for null). */
    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> animation) {
        return animation == null ? player : getPlayer(animation).orElse(player);
    }

    private static boolean same(AssetAccessor<?> a, AssetAccessor<?> b) {
        return a == b || a != null && b != null && a.registryName() != null && Objects.equals(a.registryName(), b.registryName());
    }

    /**
     * Plays the animation on the base player: the one playing is ended (not at its end), the new one begins,
     * and a link of its transition time (plus the modifier) leads from the current pose into it.
     */
    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        play(player, linkAnimation, animation, transitionTimeModifier, false);
    }

    protected void play(AnimationPlayer target, LinkAnimation link, AssetAccessor<? extends StaticAnimation> next,
            float transitionTimeModifier, boolean instantly) {
        if (next == null) return;
        StaticAnimation nextAnimation = next.get();
        if (nextAnimation == null) return;
        AssetAccessor<? extends DynamicAnimation> current = target.getAnimation();
        Pose fromPose = target.getCurrentPose(entityPatch, 1.0F);
        if (!target.isEnd() && !target.isEmpty()) {
            AssetAccessor<? extends StaticAnimation> interrupted = target.getRealAnimation();
            StaticAnimation old = interrupted == null ? null : interrupted.get();
            if (old != null) old.end(entityPatch, next, false);
        }
        nextAnimation.begin(entityPatch);
        float transition = instantly ? 0.0F : nextAnimation.getTransitionTime() + transitionTimeModifier;
        if (transition > 0.0F) {
            nextAnimation.setLinkAnimation(current, fromPose, true, transitionTimeModifier, entityPatch, link);
            link.setNextAnimation(next);
            if (link.getTotalTime() > 0.0F) {
                target.setPlayAnimation(link);
                onPlayed(target, next);
                return;
            }
        }
        target.setPlayAnimation(next);
        onPlayed(target, next);
    }

    /** Called after a player got a new animation. */
    protected void onPlayed(AnimationPlayer target, AssetAccessor<? extends StaticAnimation> animation) {
        if (entityPatch != null) entityPatch.updateEntityState();
    }

    /** One game tick of every player. */
    public void tick() {
        tickPlayer(player);
    }

    /**
     * Advances the player by one tick times the play speed. A link that reaches its end hands over to its next
     * animation. An animation that reaches its end (and does not repeat) fires its end events instead of the
     * time events of that last tick; otherwise the time events in [previous time, current time) fire.
     */
    protected void tickPlayer(AnimationPlayer p) {
        if (p.isEnd() || p.isEmpty()) return;
        DynamicAnimation playing = p.getAnimation().get();
        if (playing == null) return;
        if (playing instanceof LinkAnimation link) {
            AssetAccessor<? extends StaticAnimation> next = link.getNextAnimation();
            p.tick(TICK);
            StaticAnimation nextAnimation = next == null ? null : next.get();
            if (nextAnimation != null) nextAnimation.linkTick(entityPatch, link);
            if (p.getAnimation() == link && p.getElapsedTime() >= link.getTotalTime()) {
                p.setPlayAnimation(next);
                p.setElapsedTime(link.getNextStartTime());
                onPlayed(p, next);
            }
            return;
        }
        StaticAnimation animation = (StaticAnimation) playing;
        AssetAccessor<? extends StaticAnimation> accessor = p.getRealAnimation();
        p.tick(TICK * Math.max(0.0F, animation.getPlaySpeed(entityPatch, animation)));
        animation.tick(entityPatch);
        if (p.getAnimation() != accessor) return; // the tick played something else
        if (p.isEnd()) {
            animation.end(entityPatch, null, true);
            if (p.getAnimation() == accessor && p.isEnd()) onEnded(p, accessor);
            return;
        }
        float prev = p.getPrevElapsedTime(), now = p.getElapsedTime();
        if (now >= prev) {
            fireTimeEvents(p, animation, accessor, prev, now);
        } else { // wrapped around a repeating clip
            fireTimeEvents(p, animation, accessor, prev, animation.getTotalTime());
            fireTimeEvents(p, animation, accessor, 0.0F, now);
        }
    }

    private void fireTimeEvents(AnimationPlayer p, StaticAnimation animation, AssetAccessor<? extends StaticAnimation> accessor,
            float from, float to) {
        for (AnimationEvent.InTimeEvent event : new ArrayList<>(animation.getTimeEvents())) {
            if (p.getAnimation() != accessor) return; // an event played another animation
            if (event.inTime(from, to) && event.executable(entityPatch)) event.execute(entityPatch, accessor, AnimationParameters.EMPTY);
        }
    }

    /** What a player does after its animation ended: here it plays nothing (the empty animation). */
    protected void onEnded(AnimationPlayer p, AssetAccessor<? extends StaticAnimation> ended) {
        p.setPlayAnimation(null);
        if (entityPatch != null) entityPatch.updateEntityState();
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + player + "]"; }
}
