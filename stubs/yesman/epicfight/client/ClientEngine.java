// Stand-in for Epic Fight (yesman.epicfight.client.ClientEngine): Epic Fight's client: its render engine,
// and the weapon trails it spawns when an animation begins on a client entity.
package yesman.epicfight.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.SimpleParticleType;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.registry.entries.EpicFightParticles;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ClientEngine {
    private static final ClientEngine INSTANCE = new ClientEngine();

    public static ClientEngine getInstance() { return INSTANCE; }

    /**
     * Spawns one trail particle per trail of the animation, through the particle engine and the provider of
     * the trail's particle type (AnimationTrailParticle.Provider when none is registered): x the entity id, y
     * the animation id, z the joint id, xSpeed the trail's index. In mirror mode the tool joints swap.
     */
    public void spawnTrails(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation, List<TrailInfo> trails) {
        if (!(animation instanceof AnimationManager.AnimationAccessor<?> accessor) || entitypatch.getOriginal() == null) return;
        ClientLevel level = entitypatch.getOriginal().level() instanceof ClientLevel client ? client : Minecraft.getInstance().level;
        if (level == null || entitypatch.getArmature() == null) return;
        ParticleEngine engine = Minecraft.getInstance().particleEngine;
        for (int i = 0; i < trails.size(); i++) {
            TrailInfo info = trails.get(i);
            String jointName = info.joint() == null ? "Tool_R" : info.joint();
            if (entitypatch.isMirrorMode()) jointName = jointName.equals("Tool_R") ? "Tool_L" : jointName.equals("Tool_L") ? "Tool_R" : jointName;
            Joint joint = entitypatch.getArmature().searchJointByName(jointName);
            if (joint == null) continue;
            SimpleParticleType type = info.particle() != null ? info.particle() : EpicFightParticles.SWING_TRAIL.get();
            double x = entitypatch.getOriginal().getId(), y = accessor.id(), z = joint.getId();
            if (engine.hasProvider(type)) {
                engine.createParticle(type, x, y, z, i, 0.0, 0.0);
            } else {
                Particle particle = new AnimationTrailParticle.Provider(null).createParticle(type, level, x, y, z, i, 0.0, 0.0);
                if (particle != null) engine.add(particle);
            }
        }
    }
}
