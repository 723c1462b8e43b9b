// Stand-in for Epic Fight (yesman.epicfight.api.client.animation.property.TrailInfo): how a weapon trail of
// an animation is drawn: its particle, the joint and the two points on it that the ribbon spans, its time
// window, color, lifetime of an edge, interpolation, texture, light and the hand whose item skin it takes.
// A value left unset is -1 (numbers) or null (the rest); PREVIEWER_DEFAULT_TRAIL sets them all.
package yesman.epicfight.api.client.animation.property;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.registry.entries.EpicFightParticles;

public class TrailInfo {
    public static final TrailInfo PREVIEWER_DEFAULT_TRAIL = builder()
            .particle(EpicFightParticles.SWING_TRAIL.get()).joint("Tool_R")
            .startPos(new Vec3(0.0, 0.0, -0.2)).endPos(new Vec3(0.0, 0.0, -1.5))
            .time(0.0F, 0.0F).r(1.0F).g(1.0F).b(1.0F).lifetime(6).interpolations(8)
            .texture(ResourceLocation.fromNamespaceAndPath("epicfight", "textures/particle/swing_trail.png"))
            .blockLight(-1).skyLight(-1).itemSkinHand(InteractionHand.MAIN_HAND).create();

    private final SimpleParticleType particle;
    private final String joint;
    private final Vec3 start, end;
    private final float startTime, endTime;
    private final float rCol, gCol, bCol;
    private final int trailLifetime, interpolateCount;
    private final ResourceLocation texturePath;
    private final int blockLight, skyLight;
    private final InteractionHand hand;

    /** A trail of the particle on the hand's tool joint over [startTime, endTime], with the default look. */
    public TrailInfo(SimpleParticleType particle, InteractionHand hand, float startTime, float endTime, int interpolateCount) {
        this(particle, hand == InteractionHand.OFF_HAND ? "Tool_L" : "Tool_R", new Vec3(0.0, 0.0, -0.2), new Vec3(0.0, 0.0, -1.5),
                startTime, endTime, 1.0F, 1.0F, 1.0F, 6, interpolateCount, null, -1, -1, hand);
    }

    private TrailInfo(SimpleParticleType particle, String joint, Vec3 start, Vec3 end, float startTime, float endTime,
            float rCol, float gCol, float bCol, int trailLifetime, int interpolateCount, ResourceLocation texturePath,
            int blockLight, int skyLight, InteractionHand hand) {
        this.particle = particle;
        this.joint = joint;
        this.start = start;
        this.end = end;
        this.startTime = startTime;
        this.endTime = endTime;
        this.rCol = rCol;
        this.gCol = gCol;
        this.bCol = bCol;
        this.trailLifetime = trailLifetime;
        this.interpolateCount = interpolateCount;
        this.texturePath = texturePath;
        this.blockLight = blockLight;
        this.skyLight = skyLight;
        this.hand = hand;
    }

    /** A builder with every value unset. */
    public static Builder builder() { return new Builder(); }

    public SimpleParticleType particle() { return particle; }
    public String joint() { return joint; }
    public Vec3 start() { return start; }
    public Vec3 end() { return end; }
    public float startTime() { return startTime; }
    public float endTime() { return endTime; }
    public float rCol() { return rCol; }
    public float gCol() { return gCol; }
    public float bCol() { return bCol; }
    public int trailLifetime() { return trailLifetime; }
    public int interpolateCount() { return interpolateCount; }
    public ResourceLocation texturePath() { return texturePath; }
    public int blockLight() { return blockLight; }
    public int skyLight() { return skyLight; }
    public InteractionHand hand() { return hand; }

    /** A builder holding this trail's values. */
    public Builder unpackAsBuilder() {
        Builder b = new Builder();
        b.particle = particle; b.joint = joint; b.start = start; b.end = end; b.startTime = startTime; b.endTime = endTime;
        b.rCol = rCol; b.gCol = gCol; b.bCol = bCol; b.trailLifetime = trailLifetime; b.interpolateCount = interpolateCount;
        b.texturePath = texturePath; b.blockLight = blockLight; b.skyLight = skyLight; b.hand = hand;
        return b;
    }

    @Override public String toString() {
        return "TrailInfo[" + joint + " " + start + " -> " + end + ", " + startTime + "-" + endTime + ", rgb(" + rCol + ", " + gCol + ", " + bCol
                + "), life " + trailLifetime + ", x" + interpolateCount + ", " + hand + "]";
    }

    public static class Builder {
        private SimpleParticleType particle;
        private String joint;
        private Vec3 start, end;
        private float startTime = -1.0F, endTime = -1.0F;
        private float rCol = -1.0F, gCol = -1.0F, bCol = -1.0F;
        private int trailLifetime = -1, interpolateCount = -1;
        private ResourceLocation texturePath;
        private int blockLight = -1, skyLight = -1;
        private InteractionHand hand;

        public Builder particle(SimpleParticleType particle) { this.particle = particle; return this; }
        public Builder joint(String joint) { this.joint = joint; return this; }
        public Builder startPos(Vec3 start) { this.start = start; return this; }
        public Builder endPos(Vec3 end) { this.end = end; return this; }
        public Builder time(float startTime, float endTime) { this.startTime = startTime; this.endTime = endTime; return this; }
        public Builder r(float r) { this.rCol = r; return this; }
        public Builder g(float g) { this.gCol = g; return this; }
        public Builder b(float b) { this.bCol = b; return this; }
        public Builder lifetime(int lifetime) { this.trailLifetime = lifetime; return this; }
        public Builder interpolations(int count) { this.interpolateCount = count; return this; }
        public Builder texture(ResourceLocation texture) { this.texturePath = texture; return this; }
        public Builder blockLight(int light) { this.blockLight = light; return this; }
        public Builder skyLight(int light) { this.skyLight = light; return this; }
        public Builder itemSkinHand(InteractionHand hand) { this.hand = hand; return this; }

        public TrailInfo create() {
            return new TrailInfo(particle, joint, start, end, startTime, endTime, rCol, gCol, bCol, trailLifetime, interpolateCount,
                    texturePath, blockLight, skyLight, hand);
        }
    }
}
