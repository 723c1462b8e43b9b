// Stand-in for Epic Fight (yesman.epicfight.client.particle.AbstractTrailParticle): a ribbon particle made of
// edges (a segment from start to end, each living trailLifetime ticks): each tick the old edges age, and new
// ones are added while canCreateNextCurve() allows; it is drawn as quads between successive edges.
package yesman.epicfight.client.particle;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;

public abstract class AbstractTrailParticle extends TextureSheetParticle {
    protected final EntityPatch<?> owner;
    protected final TrailInfo trailInfo;
    protected final List<TrailEdge> trailEdges = new ArrayList<>();
    /** Set once no more edges will come; the particle goes when its last edge is gone. */
    protected boolean shouldRemove;

    protected AbstractTrailParticle(ClientLevel level, EntityPatch<?> owner, TrailInfo trailInfo) {
        super(level, owner.getOriginal().getX(), owner.getOriginal().getY(), owner.getOriginal().getZ());
        this.owner = owner;
        this.trailInfo = trailInfo;
        this.hasPhysics = false;
        this.gravity = 0.0F;
        if (trailInfo.rCol() >= 0 && trailInfo.gCol() >= 0 && trailInfo.bCol() >= 0) setColor(trailInfo.rCol(), trailInfo.gCol(), trailInfo.bCol());
    }

    /** Edges age and the dead ones go; new ones are added while allowed; the particle goes once empty and done. */
    @Override public void tick() {
        xo = x;
        yo = y;
        zo = z;
        age++;
        trailEdges.removeIf(edge -> --edge.lifetime <= 0);
        if (!shouldRemove && canCreateNextCurve()) createNextCurve();
        if (owner.getOriginal() != null) setPos(owner.getOriginal().getX(), owner.getOriginal().getY(), owner.getOriginal().getZ());
        if (shouldRemove && trailEdges.isEmpty()) remove();
    }

    /** Whether new edges are added this tick. */
    protected abstract boolean canCreateNextCurve();

    /** Adds the edges of this tick. */
    protected abstract void createNextCurve();

    /** Quads between successive edges (relative to the camera), faded by each edge's remaining life. */
    @Override public void render(VertexConsumer vertexConsumer, Camera camera, float partialTick) {
        if (trailEdges.size() < 2) return;
        Vec3 cam = camera.getPosition();
        int light = trailInfo.blockLight() >= 0 || trailInfo.skyLight() >= 0
                ? Math.max(0, trailInfo.blockLight()) << 4 | Math.max(0, trailInfo.skyLight()) << 20 : getLightColor(partialTick);
        int life = Math.max(1, trailInfo.trailLifetime());
        float u0 = getU0(), u1 = getU1(), v0 = getV0(), v1 = getV1();
        int count = trailEdges.size();
        for (int i = 0; i < count - 1; i++) {
            TrailEdge a = trailEdges.get(i), b = trailEdges.get(i + 1);
            float fa = Math.min(1.0F, (a.lifetime - partialTick) / life), fb = Math.min(1.0F, (b.lifetime - partialTick) / life);
            float ua = u0 + (u1 - u0) * i / (count - 1), ub = u0 + (u1 - u0) * (i + 1) / (count - 1);
            vertex(vertexConsumer, a.start, cam, ua, v1, alpha * Math.max(0.0F, fa), light);
            vertex(vertexConsumer, a.end, cam, ua, v0, alpha * Math.max(0.0F, fa), light);
            vertex(vertexConsumer, b.end, cam, ub, v0, alpha * Math.max(0.0F, fb), light);
            vertex(vertexConsumer, b.start, cam, ub, v1, alpha * Math.max(0.0F, fb), light);
        }
    }

    private void vertex(VertexConsumer consumer, Vec3 at, Vec3 cam, float u, float v, float a, int light) {
        consumer.addVertex((float) (at.x - cam.x), (float) (at.y - cam.y), (float) (at.z - cam.z)).setUv(u, v).setColor(rCol, gCol, bCol, a).setLight(light);
    }

    @Override public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }

    public List<TrailEdge> getTrailEdges() { return trailEdges; }
    public TrailInfo getTrailInfo() { return trailInfo; }
    public EntityPatch<?> getOwner() { return owner; }

    /** One segment of the ribbon, in world space, with its remaining life in ticks. */
    public static class TrailEdge {
        public final Vec3 start;
        public final Vec3 end;
        public int lifetime;

        public TrailEdge(Vec3 start, Vec3 end, int lifetime) {
            this.start = start;
            this.end = end;
            this.lifetime = lifetime;
        }

        @Override public String toString() { return "TrailEdge[" + start + " -> " + end + ", " + lifetime + "]"; }
    }
}
