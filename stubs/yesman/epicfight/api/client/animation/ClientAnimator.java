// Stand-in for Epic Fight (yesman.epicfight.api.client.animation.ClientAnimator): the animator of an entity
// on the client: a base layer and one composite layer per priority. When its base layer is free it plays the
// animation of the entity's current movement (idle, walk, run, jump, fall ...).
package yesman.epicfight.api.client.animation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ClientAnimator extends Animator {
    public final Layer.BaseLayer baseLayer;
    /** The living animation the base layer plays, or null while it plays something else. */
    private AssetAccessor<? extends StaticAnimation> livingPlaying;

    public ClientAnimator(LivingEntityPatch<?> entityPatch) {
        super(entityPatch);
        this.baseLayer = new Layer.BaseLayer(player);
    }

    @Override public List<AnimationPlayer> getPlayers() {
        List<AnimationPlayer> players = new ArrayList<>();
        players.add(baseLayer.animationPlayer);
        for (Layer.Priority priority : Layer.Priority.values()) players.add(baseLayer.getLayer(priority).animationPlayer);
        return players;
    }

    /** An animation whose LAYER_TYPE is COMPOSITE_LAYER plays on the layer of its PRIORITY (MIDDLE when absent). */
    @Override public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        Layer layer = layerFor(animation);
        if (layer == baseLayer) livingPlaying = null;
        play(layer.animationPlayer, layer == baseLayer ? linkAnimation : layer.getLinkAnimation(), animation, transitionTimeModifier, false);
    }

    public Layer layerFor(AssetAccessor<? extends StaticAnimation> animation) {
        StaticAnimation a = animation == null ? null : animation.get();
        if (a != null && a.getProperty(ClientAnimationProperties.LAYER_TYPE).orElse(Layer.LayerType.BASE_LAYER) == Layer.LayerType.COMPOSITE_LAYER) {
            return baseLayer.getLayer(a.getProperty(ClientAnimationProperties.PRIORITY).orElse(Layer.Priority.MIDDLE));
        }
        return baseLayer;
    }

    @Override public void tick() {
        updateMotion();
        for (AnimationPlayer p : getPlayers()) tickPlayer(p);
        playLivingAnimationIfFree();
    }

    /** The movement now: in the air JUMP (rising) or FALL, on the ground RUN (sprinting), WALK (moving) or IDLE. */
    protected void updateMotion() {
        LivingEntity entity = entityPatch == null ? null : entityPatch.getOriginal();
        if (entity == null) return;
        double dx = entity.getX() - entityPatch.getXOld(), dz = entity.getZ() - entityPatch.getZOld();
        net.minecraft.world.phys.Vec3 motion0 = entity.getDeltaMovement();
        boolean moving = dx * dx + dz * dz > 1.0E-4 || motion0.x * motion0.x + motion0.z * motion0.z > 1.0E-4;
        LivingMotion motion;
        if (!entity.onGround()) motion = entity.getDeltaMovement().y > 0 ? LivingMotions.JUMP : LivingMotions.FALL;
        else if (moving) motion = entity.isSprinting() ? LivingMotions.RUN : LivingMotions.WALK;
        else motion = LivingMotions.IDLE;
        currentMotion = motion;
    }

    /** When the base layer plays nothing or another movement's animation, the current movement's animation plays. */
    protected void playLivingAnimationIfFree() {
        if (entityPatch == null || entityPatch.getOriginal() == null) return;
        AnimationPlayer base = baseLayer.animationPlayer;
        boolean free = base.isEmpty() || base.isEnd() || livingPlaying != null;
        if (!free) return;
        AssetAccessor<? extends StaticAnimation> wanted = getLivingAnimation(currentMotion, getLivingAnimation(LivingMotions.IDLE, null));
        if (wanted == null || wanted == livingPlaying && !base.isEnd()) return;
        play(base, linkAnimation, wanted, 0.0F, false);
        livingPlaying = wanted;
    }

    /** After an animation on the base layer ends, the movement animation takes over; a composite layer stops. */
    @Override protected void onEnded(AnimationPlayer p, AssetAccessor<? extends StaticAnimation> ended) {
        super.onEnded(p, ended);
        if (p == baseLayer.animationPlayer) {
            livingPlaying = null;
            playLivingAnimationIfFree();
        }
    }
}
