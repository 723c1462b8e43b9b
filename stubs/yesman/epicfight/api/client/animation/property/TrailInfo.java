// Stand-in for Epic Fight (yesman.epicfight.api.client.animation.property.TrailInfo): how a weapon trail
// of an animation is drawn.
package yesman.epicfight.api.client.animation.property;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.InteractionHand;

public class TrailInfo {
    public final SimpleParticleType particle;
    public final InteractionHand hand;
    public final float startTime, endTime;
    public final int interpolateCount;

    public TrailInfo(SimpleParticleType particle, InteractionHand hand, float startTime, float endTime, int interpolateCount) {
        this.particle = particle;
        this.hand = hand;
        this.startTime = startTime;
        this.endTime = endTime;
        this.interpolateCount = interpolateCount;
    }

    public SimpleParticleType particle() { return particle; }
}
