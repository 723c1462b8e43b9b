// Stand-in for Epic Fight (yesman.epicfight.client.particle.AnimationTrailParticle): the trail an animation
// draws behind a joint while the animation plays on its owner and its time is in the trail's window: each
// tick the two points of the trail are placed by the joint's posed matrix, and interpolateCount edges are
// laid between the last two samples along a Catmull-Rom curve of the recent samples (invisibleTrailEdges).
package yesman.epicfight.client.particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationTrailParticle extends AbstractTrailParticle {
    /** How many raw samples are kept for the curve. */
    public static final int HISTORY = 4;

    protected final AssetAccessor<? extends StaticAnimation> animation;
    protected final Joint joint;
    protected final List<TrailEdge> invisibleTrailEdges = new ArrayList<>();

    public AnimationTrailParticle(ClientLevel level, LivingEntityPatch<?> owner, Joint joint, AssetAccessor<? extends StaticAnimation> animation,
            TrailInfo trailInfo) {
        super(level, owner, trailInfo);
        this.joint = joint;
        this.animation = animation;
    }

    public AssetAccessor<? extends StaticAnimation> getAnimation() { return animation; }

    /** The owner's player of the animation while it plays it itself (not its link), else null. */
    private AnimationPlayer player() {
        if (!(owner instanceof LivingEntityPatch<?> living) || living.getOriginal() == null || !living.getOriginal().isAlive()) return null;
        AnimationPlayer p = living.getAnimator().getPlayerFor(animation);
        AssetAccessor<? extends StaticAnimation> real = p.getRealAnimation();
        if (real != animation && (real == null || animation == null || !Objects.equals(real.registryName(), animation.registryName()))) return null;
        return p;
    }

    /** True while the animation's time overlaps the window; ends the trail once the animation stopped or passed it. */
    @Override protected boolean canCreateNextCurve() {
        AnimationPlayer p = player();
        if (p == null || p.isEnd() && p.getElapsedTime() < trailInfo.startTime()) {
            shouldRemove = true;
            return false;
        }
        if (p.getAnimation() instanceof LinkAnimation) return false;
        if (p.getPrevElapsedTime() > trailInfo.endTime()) {
            shouldRemove = true;
            return false;
        }
        if (p.getElapsedTime() < trailInfo.startTime()) return false;
        if (p.isEnd() || p.getElapsedTime() >= trailInfo.endTime()) shouldRemove = true;
        return true;
    }

    @Override protected void createNextCurve() {
        AnimationPlayer p = player();
        if (p == null || !(owner instanceof LivingEntityPatch<?> living)) return;
        float time = Math.min(p.getElapsedTime(), trailInfo.endTime());
        TrailEdge sample = sample(living, time);
        if (sample == null) return;
        invisibleTrailEdges.add(sample);
        while (invisibleTrailEdges.size() > HISTORY) invisibleTrailEdges.remove(0);
        int n = invisibleTrailEdges.size();
        int steps = Math.max(1, trailInfo.interpolateCount());
        int life = Math.max(1, trailInfo.trailLifetime());
        if (n < 2) {
            trailEdges.add(new TrailEdge(sample.start, sample.end, life));
            return;
        }
        TrailEdge p1 = invisibleTrailEdges.get(n - 2), p2 = invisibleTrailEdges.get(n - 1);
        TrailEdge p0 = n >= 3 ? invisibleTrailEdges.get(n - 3) : p1;
        for (int k = 1; k <= steps; k++) {
            double t = (double) k / steps;
            trailEdges.add(new TrailEdge(catmullRom(p0.start, p1.start, p2.start, p2.start, t), catmullRom(p0.end, p1.end, p2.end, p2.end, t), life));
        }
    }

    /** The trail's two points placed by the joint at the animation time, in the world. */
    protected TrailEdge sample(LivingEntityPatch<?> living, float time) {
        Armature armature = living.getArmature();
        if (armature == null || joint == null || animation == null || animation.get() == null) return null;
        Pose pose = animation.get().getPoseByTime(living, time, 1.0F);
        OpenMatrix4f toWorld = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(living.getModelMatrix(1.0F));
        OpenMatrix4f m = OpenMatrix4f.mul(toWorld, armature.getBoundTransformFor(pose, joint), null);
        Vec3 origin = living.getOriginal().position();
        Vec3 start = trailInfo.start() == null ? Vec3.ZERO : trailInfo.start();
        Vec3 end = trailInfo.end() == null ? new Vec3(0.0, 0.0, -1.0) : trailInfo.end();
        return new TrailEdge(OpenMatrix4f.transform(m, start).add(origin), OpenMatrix4f.transform(m, end).add(origin), Math.max(1, trailInfo.trailLifetime()));
    }

    private static Vec3 catmullRom(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3, double t) {
        double t2 = t * t, t3 = t2 * t;
        return new Vec3(cr(p0.x, p1.x, p2.x, p3.x, t, t2, t3), cr(p0.y, p1.y, p2.y, p3.y, t, t2, t3), cr(p0.z, p1.z, p2.z, p3.z, t, t2, t3));
    }

    private static double cr(double a, double b, double c, double d, double t, double t2, double t3) {
        return 0.5 * (2 * b + (-a + c) * t + (2 * a - 5 * b + 4 * c - d) * t2 + (-a + 3 * b - 3 * c + d) * t3);
    }

    /**
     * Makes the trail particle from the spawn numbers: x the owner's entity id, y the animation id, z the joint
     * id, xSpeed the index of the trail in the animation's TRAIL_EFFECT list. The trail is drawn with its
     * TrailInfo's texture, so it takes no sprite of the type's set.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        public Provider(SpriteSet sprites) {}

        @Override public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                double xSpeed, double ySpeed, double zSpeed) {
            Entity entity = level.getEntity((int) x);
            LivingEntityPatch<?> owner = entity instanceof LivingEntity ? EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class) : null;
            AnimationManager.AnimationAccessor<? extends StaticAnimation> animation = AnimationManager.byId((int) y);
            if (owner == null || animation == null || animation.get() == null || owner.getArmature() == null) return null;
            Joint joint = owner.getArmature().searchJointById((int) z);
            List<TrailInfo> trails = animation.get().getProperty(ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of());
            int index = (int) xSpeed;
            if (joint == null || index < 0 || index >= trails.size()) return null;
            return new AnimationTrailParticle(level, owner, joint, animation, trails.get(index));
        }
    }
}
