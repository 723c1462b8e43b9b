/*
 * Carries one flight visual from the server to nearby clients as a custom network payload. A
 * static factory builds the packet: it packs the kind's own numbers, in a fixed order, into the
 * float array `f` that the client reads by position. `send` then picks the recipients.
 * `STREAM_CODEC` turns the packet into bytes through `write` and back through `read`, which must
 * agree field for field. On the receiving side, `handle` queues `FlightClient.play` so the visual
 * starts on the client's main thread. The packet's fields are final and are never changed after
 * construction.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.network.ArtNetwork;
import com.bk.arts.vfx.effect.ExplosionSize;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * One flight visual, server to client: a kind, the spec to paint it with, two vectors (a place and
 * a direction, or for JET and BEAM the source and the target point), an id for the scripts that
 * are re-aimed or ended later, and the kind's own fields in {@code f}. {@link FlightClient#play}
 * reads it; the factories below fill the fields each kind reads.
 */
public final class FlightPacket implements CustomPacketPayload {

    /** Ordinals go on the wire: append new kinds at the end. */
    public enum Kind {
        /**
         * A sized explosion also travels as LANDING, carrying two floats in f, while a plain
         * landing carries none.
         */
        LAUNCH, LANDING, LANDING_SMALL, HAND, PILLAR, JET, JET_END, BEAM, BEAM_END, JET_AIM, VORTEX, CHIPS,
        DISSOLVE, TIDE, SURGE, SOURCE_ART, IGNITION_SEED, SLASH, EMBERS, FIELD, DEATH_WEAPON_TRAIL,
        FIRE_AFTERSLASH, BLIZZARD;

        /**
         * Cached once because values() returns a fresh copy on every call; read() indexes this
         * array with the ordinal byte.
         */
        private static final Kind[] VALUES = values();

        /** Kinds that only name a running script by its id; they carry no place. */
        boolean placeless() {
            // In send() these kinds go to every player of the level, so their at vector is never
            // used to pick recipients.
            return this == JET_END || this == BEAM_END;
        }
    }

    /**
     * The same id is returned by type(), and it names the payload's channel through ArtNetwork.id.
     */
    public static final Type<FlightPacket> TYPE = new Type<>(ArtNetwork.id("flight"));

    /**
     * Binds the write and read pair below, so the codec is only as correct as their agreement on
     * field order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FlightPacket> STREAM_CODEC =
            StreamCodec.of(FlightPacket::write, FlightPacket::read);

    /** Players farther than this from a placed visual are not sent it (particles cull at 64). */
    private static final double RANGE = 96.0;
    /** The spec a PILLAR, which names none, is painted with: plain fire at size 1. */
    private static final FlightSpec PILLAR_SPEC = FlightSpec.fire(FlightSpec.Tier.MID, 1F, 0.2F, 0, 0F, 0, 0);
    /** A storm turns at the rate every vortex sender uses. */
    private static final float STORM_TURN = 0.55F;

    public final Kind kind;
    public final FlightSpec spec;
    public final Vec3 at;
    public final Vec3 dir;
    public final int id;
    public final float[] f;

    /**
     * The float array is kept as passed. Each varargs call from the factories builds a new array
     * for every packet.
     */
    public FlightPacket(Kind kind, FlightSpec spec, Vec3 at, Vec3 dir, int id, float... f) {
        this.kind = kind;
        this.spec = spec;
        this.at = at;
        this.dir = dir;
        this.id = id;
        this.f = f;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void write(RegistryFriendlyByteBuf buf, FlightPacket p) {
        // The order here must match read() exactly.
        buf.writeByte(p.kind.ordinal());
        p.spec.write(buf);
        writeVec(buf, p.at);
        writeVec(buf, p.dir);
        buf.writeVarInt(p.id);
        // The count comes first so read() can size the array. Kinds sent with no floats write a
        // single zero here.
        buf.writeVarInt(p.f.length);
        for (float v : p.f) buf.writeFloat(v);
    }

    private static FlightPacket read(RegistryFriendlyByteBuf buf) {
        // The byte is used directly as an index into VALUES.
        Kind kind = Kind.VALUES[buf.readByte()];
        FlightSpec spec = FlightSpec.read(buf);
        Vec3 at = readVec(buf);
        Vec3 dir = readVec(buf);
        int id = buf.readVarInt();
        // The array is sized from the count written by write(). With a count of zero, the loop
        // below reads nothing.
        float[] f = new float[buf.readVarInt()];
        for (int i = 0; i < f.length; i++) f[i] = buf.readFloat();
        return new FlightPacket(kind, spec, at, dir, id, f);
    }

    // Doubles: JET and BEAM carry world points in dir too.
    private static void writeVec(RegistryFriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.x);
        buf.writeDouble(v.y);
        buf.writeDouble(v.z);
    }

    private static Vec3 readVec(RegistryFriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /** Plays the packet on the client; the client-only classes are reached only there. */
    public static void handle(FlightPacket packet, IPayloadContext context) {
        // enqueueWork moves the call off the network thread onto the client's main thread. On a
        // dedicated server the packet does nothing.
        if (FMLEnvironment.dist == Dist.CLIENT) context.enqueueWork(() -> FlightClient.play(packet));
    }

    /**
     * Sends to the players within range of the place who have the channel; a kind without a place
     * (the end of a jet or beam) goes to every such player of the level.
     */
    public static void send(ServerLevel level, FlightPacket packet) {
        if (packet.kind.placeless()) {
            // Distance plays no part here, so a jet or beam ends for every client that might have
            // started it.
            for (ServerPlayer player : level.players()) ArtNetwork.sendToPlayer(player, packet);
        } else {
            // Only players within RANGE (96 blocks) of packet.at receive it.
            ArtNetwork.sendNear(level, packet.at, RANGE, packet);
        }
    }

    public static void launch(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        // A launch carries no id and no kind-specific floats.
        send(level, new FlightPacket(Kind.LAUNCH, spec, at, dir, 0));
    }

    /** A small landing is the contact burst of a hit, the other the full impact with its aftermath. */
    public static void landing(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, boolean small) {
        send(level, new FlightPacket(small ? Kind.LANDING_SMALL : Kind.LANDING, spec, at, dir, 0));
    }

    public static void dissolve(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir) {
        send(level, new FlightPacket(Kind.DISSOLVE, spec, at, dir, 0));
    }

    /** A sized explosion: a LANDING carrying {size level, effect scale}. */
    public static void explosion(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, ExplosionSize size,
                                 float effectScale) {
        // The size level is widened to a float in f[0], and the effect scale follows in f[1].
        send(level, new FlightPacket(Kind.LANDING, spec, at, dir, 0, size.level(), effectScale));
    }

    /** A travelling vortex: f = {len, height, radius, speed, density, turn}. */
    public static void vortex(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, int len, float height,
                              float radius, float speed, int density, float turn) {
        // The int arguments len and density are widened to floats in the varargs array, in the
        // order the client reads them.
        send(level, new FlightPacket(Kind.VORTEX, spec, at, dir, 0, len, height, radius, speed, density, turn));
    }

    /**
     * A storm funnel: a VORTEX with its storm flag (f[6] = 1) that lasts life ticks, stands ySize
     * high, reaches spread, travels ramp per tick along fwd (as the storm's hits do) and spins count
     * particles a tick. damage is the storm's hit damage and draws nothing.
     */
    public static void storm(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 fwd, int count, float ySize,
                             float damage, float ramp, int life, float spread) {
        // The storm's arguments are remapped onto the vortex layout: f = {life, ySize, spread,
        // ramp, count, 0.55, 1}. The damage argument is not put on the wire at all.
        send(level, new FlightPacket(Kind.VORTEX, spec, at, fwd, 0, life, ySize, spread, ramp, count,
                STORM_TURN, 1F));
    }

    /** A surge standing straight up: no side jets. */
    public static void surge(ServerLevel level, FlightSpec spec, Vec3 at, int rise, int hold, int sink, float scale) {
        // Uses a straight-up direction, with the frozen-ground flag off.
        surge(level, spec, at, new Vec3(0, 1, 0), rise, hold, sink, scale, false);
    }

    public static void surge(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, int rise, int hold, int sink,
                             float scale) {
        // Keeps the given direction and passes false for frozen ground.
        surge(level, spec, at, dir, rise, hold, sink, scale, false);
    }

    /** A surge: f = {rise, hold, sink, scale, frozen ground ? 1 : 0}. */
    public static void surge(ServerLevel level, FlightSpec spec, Vec3 at, Vec3 dir, int rise, int hold, int sink,
                             float scale, boolean frozenGround) {
        // The boolean flag travels as the float 1 or 0 in f[4].
        send(level, new FlightPacket(Kind.SURGE, spec, at, dir, 0, rise, hold, sink, scale, frozenGround ? 1F : 0F));
    }

    /** A fire pillar of the peak height: f = {peak}, painted with plain fire. */
    public static void pillar(ServerLevel level, Vec3 at, float peak) {
        // The direction is always straight up and the spec is always PILLAR_SPEC, so callers
        // choose only the place and the peak.
        send(level, new FlightPacket(Kind.PILLAR, PILLAR_SPEC, at, new Vec3(0, 1, 0), 0, peak));
    }

    /**
     * A ground field: f = {kind, life, density, spin, size, refreshFrac, landing tremor ? 1 : 0},
     * which the client's Field reads as type, len, radius, scale, p1, p2 and shatter.
     */
    public static void field(ServerLevel level, FlightSpec spec, Vec3 at, int kind, int life, float density,
                             float spin, float size, float refreshFrac, boolean landingTremor) {
        // The tremor flag becomes 1 or 0 in f[6]. The direction is fixed straight up.
        send(level, new FlightPacket(Kind.FIELD, spec, at, new Vec3(0, 1, 0), 0, kind, life, density, spin, size,
                refreshFrac, landingTremor ? 1F : 0F));
    }

    /** A Redmane's smoke wave from one point toward the next: HAND with f = {9, to.x, to.y, to.z}. */
    public static void redmanes(ServerLevel level, FlightSpec spec, Vec3 from, Vec3 to, Vec3 dir) {
        // The start point goes out as at with full double precision. The end point is narrowed to
        // three floats after the leading 9 in f.
        send(level, new FlightPacket(Kind.HAND, spec, from, dir, 0, 9F, (float) to.x, (float) to.y, (float) to.z));
    }
}
