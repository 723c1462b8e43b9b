/*
 * Builds a tree of projectile "bullets" from a JSON resource read once when the class loads, then
 * launches it from the caster's chest joint when an animation reaches its release point. cast
 * checks that the caster is really playing the named clip, samples the Chest joint's transform at
 * the release time, and turns it into a launch frame (position plus heading). It then registers a
 * Controller with EffectTicker. Each tick the Controller advances a ConsortSurgeGraph session and
 * also serves as that session's World callback: terrain hits by sampled ray clips, rules for
 * spawning children, visual packets when nodes are born, and damage sweeps. Its unloaded flag,
 * once set by any chunk check, ends the controller and silences every later callback.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Executes the source bullet graph at the clip's release frame. */
public final class ConsortSurges {
    private ConsortSurges() {
    }

    /**
     * Static initialisers run in textual order, so DATA has to stay above GRAPH, OFFSET and
     * FORWARD; all three read it while the class is initialising.
     */
    private static final JsonObject DATA = read();
    private static final ConsortSurgeGraph GRAPH = graph();
    private static final Vec3 OFFSET = vector(DATA.getAsJsonArray("chestOffset"));
    private static final Vec3 FORWARD = vector(DATA.getAsJsonArray("chestForward"));

    /**
     * A missing resource fails at requireNonNull, and a read error is rethrown as
     * IllegalStateException; either way, during static initialisation the class fails to load with
     * ExceptionInInitializerError.
     */
    private static JsonObject read() {
        try (InputStream input = ConsortSurges.class
                .getResourceAsStream("/assets/bks_weapon_arts/consort_surge_sources.json")) {
            return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(input), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Consort source graph unavailable", exception);
        }
    }

    /**
     * Node keys are JSON member names parsed as integers, so a non-numeric key throws
     * NumberFormatException; LinkedHashMap keeps the file's node order. Every listed field must be
     * present, because a missing one makes get return null and the accessor call throw.
     */
    private static ConsortSurgeGraph graph() {
        Map<Integer, ConsortSurgeGraph.Spec> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : DATA.getAsJsonObject("nodes").entrySet()) {
            JsonObject object = entry.getValue().getAsJsonObject();
            int bullet = Integer.parseInt(entry.getKey());
            nodes.put(bullet, new ConsortSurgeGraph.Spec(bullet, number(object, "seconds"), number(object, "speed"),
                    number(object, "gravity"), number(object, "radius"), number(object, "yaw"),
                    number(object, "yawStep"), number(object, "elevation"), integer(object, "count"),
                    integer(object, "child"), integer(object, "intervalChild"), number(object, "interval"),
                    number(object, "intervalWait"), integer(object, "attack"), object.get("shared").getAsBoolean(),
                    object.get("penetrateMap").getAsBoolean(), integer(object, "launchCondition")));
        }
        List<ConsortSurgeGraph.Release> releases = new ArrayList<>();
        for (JsonElement element : DATA.getAsJsonArray("releases")) {
            JsonObject object = element.getAsJsonObject();
            releases.add(new ConsortSurgeGraph.Release(object.get("clip").getAsString(), integer(object, "event"),
                    number(object, "seconds"), integer(object, "bullet")));
        }
        return new ConsortSurgeGraph(nodes, releases);
    }

    /**
     * number and integer both require the key to exist; neither supplies a default.
     */
    private static double number(JsonObject object, String key) {
        return object.get(key).getAsDouble();
    }

    private static int integer(JsonObject object, String key) {
        return object.get(key).getAsInt();
    }

    /**
     * Reads only the first three elements; a shorter array throws.
     */
    private static Vec3 vector(JsonArray array) {
        return new Vec3(array.get(0).getAsDouble(), array.get(1).getAsDouble(), array.get(2).getAsDouble());
    }

    private static Vec3 vec(ConsortSurgeGraph.V value) {
        return new Vec3(value.x(), value.y(), value.z());
    }

    private static ConsortSurgeGraph.V value(Vec3 value) {
        return new ConsortSurgeGraph.V(value.x, value.y, value.z);
    }

    /**
     * Returns true only when a Controller was registered. A damaging cast that is not a preview
     * also needs a profile whose sourceAttackId equals the row's sourceAttack; previews and
     * zero-damage casts skip that check.
     */
    public static boolean cast(ServerLevel level, LivingEntity caster, String clip, int event, JsonObject row,
            FlightSpec visual, float damage, EffectCombatProfile profile, boolean preview) {
        if (!preview && damage > 0.0F
                && (profile == null || profile.sourceAttackId() != integer(row, "sourceAttack"))) {
            return false;
        }
        var animation = RosterAnimations.byName(clip);
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (animation == null || patch == null || patch.getArmature() == null || patch.getServerAnimator() == null) {
            return false;
        }
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        // Outside preview, the pose sampled below has to match what the server is actually
        // playing, so a different clip or a link animation rejects the cast.
        if (!preview && (player == null || player.getRealAnimation() == null
                || player.getRealAnimation().get() != animation.get()
                || player.getAnimation().get().isLinkAnimation())) {
            return false;
        }
        float release = (float) number(row, "release");
        // Preview uses partial 1.0 and never touches player, so player may be null in preview.
        // Otherwise frameFraction places the release time between the previous and current elapsed
        // times, giving the sub-tick moment used both for posing and for interpolating the entity
        // position.
        float partial = preview ? 1.0F : WeaponPathSample.frameFraction(release, player.getPrevElapsedTime(),
                player.getElapsedTime());
        Armature armature = patch.getArmature();
        Joint chest = armature.searchJointByName("Chest");
        if (chest == null || chest == Joint.EMPTY || chest == armature.rootJoint) {
            return false;
        }
        Pose pose = animation.get().getPoseByTime(patch, release, partial);
        // The model matrix gets a 180-degree turn about Y before the entity's own model matrix;
        // the chest's bound transform is then multiplied in front. The resulting transform maps
        // points in chest space into world offsets from the entity.
        OpenMatrix4f model = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS)
                .mulBack(patch.getModelMatrix(partial));
        OpenMatrix4f transform = armature.getBoundTransformFor(pose, chest).mulFront(model);
        Vec3 origin = OpenMatrix4f.transform(transform, Vec3.ZERO);
        // Subtracting the transformed origin leaves only the direction of FORWARD, so the chest's
        // translation does not leak into the heading.
        Vec3 forward = OpenMatrix4f.transform(transform, FORWARD).subtract(origin);
        // A heading with almost no horizontal part (squared XZ length under 1e-8) is rejected
        // instead of being launched.
        if (forward.x * forward.x + forward.z * forward.z < 1.0e-8) {
            return false;
        }
        Vec3 previous = new Vec3(patch.getXOld(), patch.getYOld(), patch.getZOld());
        // OFFSET is carried through the same chest transform and added to the entity position
        // interpolated to the release instant, which gives the launch point.
        Vec3 entity = previous.lerp(caster.position(), partial);
        var frame = new ConsortSurgeGraph.Frame(value(OpenMatrix4f.transform(transform, OFFSET).add(entity)),
                value(forward));
        // impactSound is optional in the row and counts as false when it is absent.
        EffectTicker.add(new Controller(level, caster, clip, event, number(row, "release"), visual, damage, profile,
                preview, frame, row.has("impactSound") && row.get("impactSound").getAsBoolean()));
        return true;
    }

    /**
     * terrainFaces is keyed by node identity and holds the block face of each node's latest
     * terrain hit, which allowChild reads later. age counts ticks, unloaded latches after any
     * failed chunk check, and heard limits the explosion sound to one play per controller.
     */
    static final class Controller implements TickingEffect, ConsortSurgeGraph.World {
        final ServerLevel level;
        final LivingEntity caster;
        final FlightSpec visual;
        final float damage;
        final EffectCombatProfile profile;
        final boolean preview;
        final boolean impactSound;
        final double release;
        final ConsortSurgeGraph.Frame frame;
        final ConsortSurgeGraph.Session session;
        final Map<ConsortSurgeGraph.Node, Direction> terrainFaces = new IdentityHashMap<>();
        int age;
        boolean unloaded;
        boolean heard;

        Controller(ServerLevel level, LivingEntity caster, String clip, int event, double release, FlightSpec visual,
                float damage, EffectCombatProfile profile, boolean preview, ConsortSurgeGraph.Frame frame,
                boolean impactSound) {
            this.level = level;
            this.caster = caster;
            this.release = release;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            this.preview = preview;
            this.frame = frame;
            this.impactSound = impactSound;
            // The session is advanced once at elapsed time 0 while the controller is being built,
            // so the launch instant is handled before the first tick. Every item asks for the same
            // launch frame.
            this.session = GRAPH.eventSession(clip, event, this);
            session.advance(release, 0.0, item -> frame);
        }

        @Override
        public boolean tick() {
            // Returning true ends the effect. 160 ticks at 20 per second caps a controller at 8
            // seconds.
            if (caster.isRemoved() || caster.level() != level || age >= 160 || unloaded) {
                return true;
            }
            // age is incremented before use, so the first tick advances to 0.05 s; age 20 advances
            // to 1.0 s.
            session.advance(release, ++age / 20.0, item -> frame);
            return unloaded || session.done();
        }

        /**
         * Widens the XZ span of the move by radius and converts it to chunk coordinates with >> 4.
         * For example, x from 15.5 to 16.5 with radius 0.5 covers blocks 15 to 17, which is chunks
         * 0 to 1. Any missing chunk sets the unloaded latch.
         */
        private boolean loaded(Vec3 from, Vec3 to, double radius) {
            int minimumX = BlockPos.containing(Math.min(from.x, to.x) - radius, from.y,
                    Math.min(from.z, to.z) - radius).getX() >> 4;
            int maximumX = BlockPos.containing(Math.max(from.x, to.x) + radius, from.y,
                    Math.max(from.z, to.z) + radius).getX() >> 4;
            int minimumZ = BlockPos.containing(from.x, from.y, Math.min(from.z, to.z) - radius).getZ() >> 4;
            int maximumZ = BlockPos.containing(from.x, from.y, Math.max(from.z, to.z) + radius).getZ() >> 4;
            for (int x = minimumX; x <= maximumX; x++) {
                for (int z = minimumZ; z <= maximumZ; z++) {
                    if (!level.hasChunk(x, z)) {
                        unloaded = true;
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public ConsortSurgeGraph.Contact collision(ConsortSurgeGraph.Node node, double from, double to) {
            Vec3 start = vec(node.position(from));
            Vec3 end = vec(node.position(to));
            if (!loaded(start, end, node.spec.radius())) {
                return null;
            }
            if (node.spec.penetrateMap()) {
                if (node.spec.launchCondition() == 5) {
                    for (VoxelShape shape : level.getBlockCollisions(caster, new AABB(start, end)
                            .inflate(node.spec.radius()))) {
                        if (!shape.isEmpty()) {
                            return new ConsortSurgeGraph.Contact(0.0, node.position(from));
                        }
                    }
                }
                return null;
            }
            // The path is split into 240 straight segments per second of the interval, and at
            // least one, so curved paths are traced closely. A 0.5 s interval gives 120 clips.
            int samples = Math.max(1, (int) Math.ceil((to - from) * 240.0));
            for (int i = 1; i <= samples; i++) {
                double time = from + (to - from) * i / samples;
                Vec3 next = vec(node.position(time));
                BlockHitResult hit = level.clip(
                        new ClipContext(start, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
                if (hit.getType() != HitResult.Type.MISS) {
                    terrainFaces.put(node, hit.getDirection());
                    double distance = start.distanceTo(next);
                    // The fraction is the number of finished segments plus how far along the hit
                    // segment the hit lies, clamped to 0–1; a zero-length segment counts as 0.
                    // With 12 segments and a hit halfway along segment 3, the fraction is (2 +
                    // 0.5) / 12 ≈ 0.208.
                    double ratio = distance < 1.0e-9 ? 0.0 : start.distanceTo(hit.getLocation()) / distance;
                    return new ConsortSurgeGraph.Contact(
                            (i - 1 + Math.max(0.0, Math.min(1.0, ratio))) / samples, value(hit.getLocation()));
                }
                start = next;
            }
            return null;
        }

        @Override
        public boolean allowChild(ConsortSurgeGraph.Node parent, ConsortSurgeGraph.Spec child, double time,
                ConsortSurgeGraph.Contact contact) {
            // A child is allowed when there is no contact, or when the parent's recorded face is
            // UP, that is, it struck the top of a block. The overlap contact from penetrating
            // nodes records no face, so it only passes if an earlier clip for that node stored UP.
            return contact == null || terrainFaces.get(parent) == Direction.UP;
        }

        @Override
        public ConsortSurgeGraph.Frame childFrame(ConsortSurgeGraph.Node parent, ConsortSurgeGraph.Spec child,
                double time, ConsortSurgeGraph.Contact contact) {
            // A surface contact is lifted 0.02 above the hit point. A falling child spawned from a
            // stationary parent is raised a further 0.75, and every child inherits the parent's
            // heading.
            Vec3 point = vec(contact == null ? parent.position(time) : contact.at());
            if (contact != null) {
                point = point.add(0.0, 0.02, 0.0);
            }
            if (child.gravity() > 0.0 && parent.spec.speed() == 0.0) {
                point = point.add(0.0, 0.75, 0.0);
            }
            return new ConsortSurgeGraph.Frame(value(point), parent.heading);
        }

        @Override
        public void born(ConsortSurgeGraph.Node node) {
            if (unloaded) {
                return;
            }
            Vec3 position = vec(node.origin);
            if (node.spec.speed() == 0.0 && node.spec.attack() == 1) {
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual,
                        position.add(0.0, 0.08, 0.0), Vec3.ZERO, 0, 6.0F, 0.45F,
                        Math.min(6, (int) Math.ceil(node.spec.seconds() * 20.0)), 3.0F));
            } else if (node.spec.attack() != 1 && node.spec.speed() == 0.0) {
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART, visual, position,
                        vec(node.heading), 0, 7.0F, 8.4F, (float) node.spec.radius()));
                if (impactSound && !heard) {
                    ReviewedIgnitionSounds.play(level, position, visual.school(), "explosion");
                    heard = true;
                }
            }
        }

        @Override
        public void sweep(ConsortSurgeGraph.Node node, double from, double to, ConsortSurgeGraph.V start,
                ConsortSurgeGraph.V end) {
            // Nodes with attack 1 never deal damage. The chunk check runs before the preview
            // check, so a preview can still latch unloaded and end the controller.
            if (unloaded || node.spec.attack() == 1) {
                return;
            }
            Vec3 first = vec(start);
            Vec3 last = vec(end);
            double radius = node.spec.radius();
            if (!loaded(first, last, radius) || preview || damage <= 0.0F || profile == null) {
                return;
            }
            // Only the node whose attack matches the profile's sourceAttackId deals damage, so one
            // cast damages through its matching branch only.
            if (profile.sourceAttackId() != node.spec.attack()) {
                return;
            }
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(first, last).inflate(radius), this::eligible)) {
                // Inflating the target box by the node radius lets a plain segment clip stand in
                // for a moving sphere. A sweep that starts inside the box hits at its start point.
                AABB box = target.getBoundingBox().inflate(radius);
                Optional<Vec3> entry = box.clip(first, last);
                if (box.contains(first) || entry.isPresent()) {
                    Vec3 point = box.contains(first) ? first : entry.get();
                    // The hit point must have a clear block-collider line to the target's centre,
                    // and targets for which node.claim returns false are skipped.
                    if (level.clip(new ClipContext(point, target.getBoundingBox().getCenter(),
                                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster)).getType()
                            != HitResult.Type.MISS || !node.claim(target.getUUID())) {
                        continue;
                    }
                    DamageSource source = caster instanceof Player player
                            ? caster.damageSources().playerAttack(player)
                            : caster.damageSources().mobAttack(caster);
                    // The prior velocity is restored in finally, even if hurt throws, which
                    // cancels any knockback from the hit; hurtMarked makes the server resend the
                    // restored motion.
                    Vec3 motion = target.getDeltaMovement();
                    try {
                        profile.run(() -> {
                            if (target.hurt(source, damage)) {
                                profile.hit(target, caster, point);
                            }
                        });
                    } finally {
                        target.setDeltaMovement(motion);
                        target.hurtMarked = true;
                    }
                }
            }
        }

        /**
         * Excludes the caster, dead, spectating, invulnerable and allied entities in either
         * direction, creative-mode players, and players the attacking player may not harm.
         */
        private boolean eligible(LivingEntity target) {
            return target != caster && target.isAlive() && !target.isSpectator() && !target.isInvulnerable()
                    && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                    && !(target instanceof Player player && player.getAbilities().instabuild)
                    && (!(caster instanceof Player source) || !(target instanceof Player other)
                    || source.canHarmPlayer(other));
        }
    }
}
