/*
 * Runs a server-side chain of moving spark nodes whose settings come from a bundled JSON table
 * keyed by integer node id. cast picks a start point just ahead of and below the caster's eyes,
 * pulls it back if a block is in the way, and passes a new Chain to EffectTicker.add. On each tick
 * the Chain moves every live node along its fixed direction, stops it at block collisions unless
 * its row allows passing through, damages entities its swept sphere touches, can set off remote
 * nodes in matching chains, and sends visual packets. Child nodes, spawned on an interval or when
 * a node finishes, wait in a pending list that is merged after the loop.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.compat.MistBuildup;
import com.bk.arts.vfx.ReviewedIgnitionSounds;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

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

public final class RollingSparks {

    private RollingSparks() {}

    /**
     * Loaded once during class initialization, so a missing resource or a non-numeric node key
     * makes the first use of the class fail with an initializer error.
     */
    static final Map<Integer, JsonObject> ROWS = read();

    private static Map<Integer, JsonObject> read() {
        try (InputStream in = RollingSparks.class.getResourceAsStream(
                "/assets/bks_weapon_arts/rolling_sparks_sources.json")) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(
                    Objects.requireNonNull(in), StandardCharsets.UTF_8)).getAsJsonObject();
            Map<Integer, JsonObject> rows = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("nodes").entrySet()) {
                rows.put(Integer.parseInt(e.getKey()), e.getValue().getAsJsonObject());
            }
            // The copy is unmodifiable, so rows stay fixed for the whole run.
            return Map.copyOf(rows);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read Rolling Sparks source", e);
        }
    }

    public static void cast(ServerLevel level, LivingEntity caster, JsonObject row, FlightSpec visual,
                            float damage, boolean preview) {
        Vec3 aim = ForwardArcAim.direction(caster, false);
        Vec3 eye = caster.getEyePosition();
        // The start point sits 0.65 blocks along the aim and 0.35 blocks below the eye; the clip
        // from the eye checks that no block lies between them.
        Vec3 origin = eye.add(aim.scale(0.65)).add(0.0, -0.35, 0.0);
        BlockHitResult wall = level.clip(new ClipContext(eye, origin,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (wall.getType() != HitResult.Type.MISS) {
            // When a block is hit, the start point moves 0.05 blocks back from the hit point
            // toward the eye, so the chain does not begin inside the block.
            origin = wall.getLocation().add(eye.subtract(origin).normalize().scale(0.05));
        }
        EffectTicker.add(new Chain(level, caster, visual, origin, aim,
                row.get("sourceBullet").getAsInt(), damage, preview));
        // The launch sound plays only when the row's event value is 3.
        if (row.get("event").getAsInt() == 3) {
            ReviewedIgnitionSounds.play(level, origin, visual.school(), "launch");
        }
    }

    /**
     * One spark in a chain: id picks its row, at moves each tick while direction stays fixed, and
     * next maps entity UUIDs to the earliest game tick at which this node may hit them again.
     */
    static final class Node {
        final int id;
        final JsonObject source;
        final Vec3 direction;
        final Map<UUID, Long> next;
        Vec3 at;
        int age;
        boolean ended;
        boolean detonated;

        Node(int id, Vec3 at, Vec3 direction) {
            this(id, at, direction, new HashMap<>());
        }

        /**
         * The next map can be shared between nodes, as wall chains do per id, so a hit cooldown
         * then holds across every node with that id.
         */
        Node(int id, Vec3 at, Vec3 direction, Map<UUID, Long> next) {
            this.id = id;
            this.source = Objects.requireNonNull(ROWS.get(id));
            this.at = at;
            this.direction = direction;
            this.next = next;
        }

        double number(String key) {
            return source.get(key).getAsDouble();
        }

        int ticks() {
            return source.get("ticks").getAsInt();
        }

        /**
         * Grows linearly from radius to radiusMax over spreadTicks, with spreadTicks below 1
         * treated as 1; for radius 0.5, radiusMax 1.5 and spreadTicks 4, age 2 gives 0.5 + 1.0 *
         * 0.5 = 1.0, and age 4 or more gives 1.5.
         */
        double radius() {
            return number("radius") + (number("radiusMax") - number("radius"))
                    * Math.min(1.0, age / Math.max(1.0, number("spreadTicks")));
        }
    }

    static final class Chain implements TickingEffect {
        final ServerLevel level;
        final LivingEntity caster;
        final FlightSpec visual;
        final boolean preview;
        final float damage;
        final MistBuildup.Payload payload;
        final Map<String, EffectCombatProfile> profiles = new HashMap<>();
        final List<Node> nodes = new ArrayList<>();
        final List<Node> pending = new ArrayList<>();
        final boolean wall;
        /**
         * One cooldown map per node id, used only when wall is true.
         */
        final Map<Integer, Map<UUID, Long>> shared = new HashMap<>();
        int age;
        int spawned;
        int detonations;
        int hits;
        boolean impactSound;

        Chain(ServerLevel level, LivingEntity caster, FlightSpec visual, Vec3 origin,
              Vec3 aim, int sourceId, float damage, boolean preview) {
            this(level, caster, visual, origin, List.of(aim), sourceId, damage, preview, false);
        }

        Chain(ServerLevel level, LivingEntity caster, FlightSpec visual, Vec3 origin,
              List<Vec3> aims, int sourceId, float damage, boolean preview, boolean wall) {
            this.wall = wall;
            this.level = level;
            this.caster = caster;
            this.visual = visual;
            this.damage = damage;
            this.preview = preview;
            // Captured once at creation; it stays null in preview, and hit then skips the status
            // step.
            this.payload = preview ? null : MistBuildup.capture(caster, visual.school());
            // hit looks up each node row's profile string in this map.
            for (String id : wall
                    ? List.of("wall_sparks_carrier", "wall_sparks_inner", "wall_sparks_outer")
                    : List.of("rolling_sparks_carrier", "rolling_sparks_burst")) {
                profiles.put(id, ExpandedEffectTargets.capture(
                        EffectCombatProfile.named(id), caster));
            }
            for (Vec3 aim : aims) {
                nodes.add(wall
                        ? new Node(sourceId, origin, aim, shared.computeIfAbsent(sourceId,
                        id -> new HashMap<>()))
                        : new Node(sourceId, origin, aim));
            }
            // Starting nodes count toward the spawn cap that child enforces.
            this.spawned = nodes.size();
        }

        @Override
        public boolean tick() {
            if (caster.isRemoved() || caster.level() != level) {
                return true;
            }
            // age is compared before it grows, so a non-wall chain does work on at most 100 calls
            // and a wall chain on at most 160.
            if (age++ >= (wall ? 160 : 100)) {
                return true;
            }
            for (Node node : nodes) {
                if (node.ended) {
                    continue;
                }
                // The detonated flag is set by detonate, possibly from another chain; such a node
                // is counted and finished without moving this tick.
                if (node.detonated) {
                    detonations++;
                    finish(node);
                    continue;
                }
                double radius = node.radius();
                Vec3 before = node.at;
                // speed is in blocks per second, split over 20 ticks; a speed of 10 moves the node
                // 0.5 blocks per tick.
                Vec3 after = before.add(node.direction.scale(
                        node.number("speed") / 20.0));
                boolean stopped = false;
                // Unless the row sets penetrateMap, the step is cut short at the first collision,
                // and the node then finishes after this tick.
                if (!node.source.get("penetrateMap").getAsBoolean()) {
                    double fraction = wallFraction(before, after, radius);
                    if (fraction < 1.0) {
                        after = before.lerp(after, fraction);
                        stopped = true;
                    }
                }
                // Damage uses the shortened segment, so a stopped node does not hit past the
                // block.
                hit(node, before, after, radius);
                node.at = after;
                if (node.source.get("field").getAsBoolean()) {
                    detonate(node, radius);
                }
                draw(node, radius);
                node.age++;
                // A child spawns whenever age is a multiple of intervalTicks and still below
                // ticks; with ticks 10 and interval 3 that is at ages 3, 6 and 9.
                int interval = node.source.get("intervalTicks").getAsInt();
                if (interval > 0 && node.age < node.ticks()
                        && node.age % interval == 0) {
                    child(node, node.source.get("intervalChild").getAsInt());
                }
                if (stopped || node.age >= node.ticks()) {
                    finish(node);
                }
            }
            // The list changes only after the loop, which keeps the iteration over nodes valid
            // while child adds to pending.
            nodes.removeIf(node -> node.ended);
            nodes.addAll(pending);
            pending.clear();
            return nodes.isEmpty();
        }

        /**
         * Inflating each block box by the radius lets the sphere be tested as a point; returns 0
         * if the start already overlaps, 1 if the path is clear, otherwise the hit fraction less
         * 0.001 blocks, so a hit 0.3 blocks along a 0.5 step gives 0.6 - 0.002 = 0.598.
         */
        private double wallFraction(Vec3 before, Vec3 after, double radius) {
            double full = before.distanceTo(after);
            double nearest = 1.0;
            for (VoxelShape shape : level.getBlockCollisions(caster,
                    new AABB(before, after).inflate(radius))) {
                for (AABB box : shape.toAabbs()) {
                    AABB expanded = box.inflate(radius);
                    if (expanded.contains(before)) {
                        return 0.0;
                    }
                    var hit = expanded.clip(before, after);
                    // The length check avoids dividing by zero when the node does not move.
                    if (hit.isPresent() && full > 1.0E-8) {
                        nearest = Math.min(nearest, Math.max(0.0,
                                before.distanceTo(hit.get()) / full - 0.001 / full));
                    }
                }
            }
            return nearest;
        }

        /**
         * Scans every active effect, this chain included, for chains on the same level with the
         * same caster, preview and wall flags, and marks their remote nodes whose spheres overlap
         * this one; a marked node is handled when its chain's loop next reaches it.
         */
        private void detonate(Node source, double radius) {
            for (TickingEffect active : EffectTicker.snapshot()) {
                if (active instanceof Chain chain && chain.level == level
                        && chain.caster == caster && chain.preview == preview
                        && chain.wall == wall) {
                    for (Node node : chain.nodes) {
                        if (!node.ended && !node.detonated
                                && node.source.get("remote").getAsBoolean()
                                && node.at.distanceToSqr(source.at) <= Math.pow(
                                radius + node.radius(), 2.0)) {
                            node.detonated = true;
                        }
                    }
                }
            }
        }

        private void hit(Node node, Vec3 before, Vec3 after, double radius) {
            float ratio = (float) node.number("healthScale");
            // Nothing is hit in preview, with zero damage, or when the row's healthScale is zero
            // or less.
            if (preview || damage <= 0.0F || ratio <= 0.0F) {
                return;
            }
            long now = level.getGameTime();
            EffectCombatProfile profile =
                    profiles.get(node.source.get("profile").getAsString());
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(before, after).inflate(radius),
                    entity -> eligible(entity)
                            && now >= node.next.getOrDefault(entity.getUUID(), 0L))) {
                AABB box = target.getBoundingBox().inflate(radius);
                var hit = box.clip(before, after);
                // Keeps only targets whose radius-inflated box the segment starts inside or passes
                // through.
                if (!box.contains(before) && hit.isEmpty()) {
                    continue;
                }
                Vec3 point = box.contains(before) ? before : hit.get();
                // A block between the contact point and the target's centre stops the hit.
                if (level.clip(new ClipContext(point, target.getBoundingBox().getCenter(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
                        .getType() != HitResult.Type.MISS) {
                    continue;
                }
                // The cooldown is set before hurt is called, so it holds even when the damage is
                // refused.
                node.next.put(target.getUUID(),
                        now + node.source.get("hitTicks").getAsInt());
                DamageSource source = caster instanceof Player player
                        ? caster.damageSources().playerAttack(player)
                        : caster.damageSources().mobAttack(caster);
                Vec3 velocity = target.getDeltaMovement();
                try {
                    profile.run(() -> {
                        if (target.hurt(source, damage * ratio)) {
                            hits++;
                            profile.hit(target, caster, point);
                            if (payload != null) {
                                MistBuildup.apply(target, caster, payload,
                                        (float) node.number("statusScale"));
                            }
                        }
                    });
                } finally {
                    // Restore the target's velocity so the hit causes no knockback.
                    target.setDeltaMovement(velocity);
                    // Marking the entity makes the restored velocity get sent to clients.
                    target.hurtMarked = true;
                }
            }
        }

        /**
         * Excludes the caster, dead or spectating entities, invulnerable ones, allies in either
         * direction, players in creative-style instabuild mode, and players the shooting player
         * may not harm.
         */
        private boolean eligible(LivingEntity entity) {
            return entity != caster && entity.isAlive() && !entity.isSpectator()
                    && !entity.isInvulnerable() && !entity.isAlliedTo(caster)
                    && !caster.isAlliedTo(entity)
                    && (!(entity instanceof Player target)
                    || !target.getAbilities().instabuild)
                    && (!(caster instanceof Player shooter)
                    || !(entity instanceof Player victim)
                    || shooter.canHarmPlayer(victim));
        }

        private void child(Node parent, int id) {
            // A negative child id means the row has no child.
            if (id < 0) {
                return;
            }
            spawned++;
            // spawned counts starting and child nodes together, so a chain can hold at most 32
            // nodes over its life, or 64 for walls, before this throws.
            if (spawned > (wall ? 64 : 32)) {
                throw new IllegalStateException("Rolling Sparks exceeded its finite source graph");
            }
            // Children start at the parent's current position and keep its direction.
            pending.add(wall
                    ? new Node(id, parent.at, parent.direction,
                    shared.computeIfAbsent(id, key -> new HashMap<>()))
                    : new Node(id, parent.at, parent.direction));
        }

        private void finish(Node node) {
            // The ended check makes finish run once per node, so each node spawns its finish child
            // at most once.
            if (node.ended) {
                return;
            }
            node.ended = true;
            child(node, node.source.get("child").getAsInt());
        }

        private void draw(Node node, double radius) {
            int visualType = node.source.get("visual").getAsInt();
            if (visualType == 0) {
                return;
            }
            // The explosion sound plays once per chain, on the first tick of the first node whose
            // visual type is 2.
            if (visualType == 2 && node.age == 0 && !impactSound) {
                ReviewedIgnitionSounds.play(level, node.at, visual.school(), "explosion");
                impactSound = true;
            }
            // Packets go out only on even ages; only type 1 gets a small drift velocity, and the
            // packet lifetime is capped by the ticks left, so ticks 10 at age 8 gives 2.
            if ((node.age & 1) == 0) {
                FlightPacket.send(level, new FlightPacket(FlightPacket.Kind.SOURCE_ART,
                        visual, node.at,
                        node.direction.scale(visualType == 1 ? 0.015 : 0.0),
                        0, 6.0F, (float) radius,
                        Math.min(visualType == 2 ? 5 : 6, node.ticks() - node.age), visualType));
            }
        }
    }
}
