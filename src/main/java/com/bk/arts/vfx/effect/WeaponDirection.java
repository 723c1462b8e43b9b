/*
 * Gives effects a caster's facing and the blade tip offset for the weapon in a hand. The facing
 * comes from the Epic Fight model matrix when the entity has a patch, and from its own yaw
 * otherwise. run opens a per-thread scope: the owner's frame is read when the scope opens and any
 * other caster's on first request, and frame, bodyYaw, bodyForward and planar all read through
 * that scope until it closes. Outside a scope each call reads the facing anew. verifiedTip picks
 * the tip length from the held item's weapon category.
 */
package com.bk.arts.vfx.effect;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/**
 * Where a caster's body and blade face. Epic Fight turns the model away from the head while it
 * attacks, so effects aim along the model's facing, read from the same armature-to-world matrix
 * the pose samplers use. Inside {@link #run} the facing of each caster is taken once and kept, so
 * every effect of one source event shares it even if one of them turns the caster.
 */
public final class WeaponDirection {
    /** Facing in degrees, Minecraft convention: yaw 0 faces +Z, pitch positive looks down. */
    public record Frame(float yaw, float pitch) {}

    /**
     * Blade tip distance from the hand joint along its -Z axis, per Epic Fight weapon category,
     * matching the far end of that category's default weapon collider.
     */
    private static final Map<String, Double> TIPS = Map.ofEntries(
            Map.entry("SWORD", 1.7), Map.entry("LONGSWORD", 1.9), Map.entry("TACHI", 1.9),
            Map.entry("UCHIGATANA", 1.8), Map.entry("GREATSWORD", 2.5), Map.entry("SPEAR", 2.7),
            Map.entry("TRIDENT", 2.5), Map.entry("DAGGER", 0.9), Map.entry("AXE", 1.3),
            Map.entry("HOE", 1.3), Map.entry("PICKAXE", 1.3), Map.entry("SHOVEL", 1.3));
    /** Categories that hold no blade: a tip is refused for them. */
    private static final Set<String> BLADELESS = Set.of("NOT_WEAPON", "FIST", "SHIELD", "RANGED");
    /** Other categories without an own entry reach as far as a sword. */
    private static final double DEFAULT_TIP = 1.7;
    /** Frames fixed by the runs open on this thread. */
    private static final ThreadLocal<Map<LivingEntity, Frame>> SCOPE = new ThreadLocal<>();

    private WeaponDirection() {}

    /** Runs the action with each caster's facing fixed at its first use; nested runs share the outer scope. */
    public static void run(LivingEntity owner, Runnable action) {
        // A nested run reuses the outer map, so an owner first seen inside it is added lazily
        // rather than fixed when the nested run starts.
        if (SCOPE.get() != null) {
            action.run();
            return;
        }
        // Keyed by identity, so each entity object gets its own frame regardless of equals.
        Map<LivingEntity, Frame> frames = new IdentityHashMap<>();
        // The owner is read before the action runs, so its facing is the one at the source event
        // even if the action turns it first.
        frames.put(owner, live(owner));
        SCOPE.set(frames);
        try {
            action.run();
        } finally {
            // Removed even when the action throws, so a later call on this thread does not read
            // frames from a finished run.
            SCOPE.remove();
        }
    }

    /** The body (model) yaw in degrees. */
    public static float bodyYaw(LivingEntity caster) {
        return frame(caster).yaw();
    }

    /** The body yaw with the caster's look pitch. */
    public static Frame frame(LivingEntity caster) {
        Map<LivingEntity, Frame> frames = SCOPE.get();
        // Inside a scope the first read of a caster is stored, and every later read returns that
        // stored frame.
        return frames == null ? live(caster) : frames.computeIfAbsent(caster, WeaponDirection::live);
    }

    /** The level unit vector the body faces. */
    public static Vec3 bodyForward(LivingEntity caster) {
        // Pitch 0 keeps the vector level; yaw 0 gives +Z.
        return Vec3.directionFromRotation(0.0F, bodyYaw(caster));
    }

    /** The aim laid flat and normalized; a vertical or empty aim gives the body's facing. */
    public static Vec3 planar(LivingEntity caster, Vec3 aim) {
        Vec3 flat = aim == null ? Vec3.ZERO : new Vec3(aim.x, 0.0, aim.z);
        // A squared length below 1.0E-8, that is a length below 1.0E-4, counts as empty. Example:
        // aim (0, 1, 0) flattens to zero and falls back to the body's facing; aim (3, 2, 4) gives
        // (0.6, 0, 0.8).
        return flat.lengthSqr() < 1.0E-8 ? bodyForward(caster) : flat.normalize();
    }

    /** The registry key of the item in that hand (minecraft:air for an empty hand). */
    public static ResourceLocation itemKey(LivingEntity entity, InteractionHand hand) {
        return BuiltInRegistries.ITEM.getKey(entity.getItemInHand(hand).getItem());
    }

    /** The error thrown when a weapon pose cannot be read for the item; the caller throws it. */
    public static RuntimeException unavailable(ResourceLocation item, Throwable cause) {
        // The cause's message is appended only when there is one, and the cause itself is kept as
        // the exception's cause.
        return new IllegalStateException("Weapon direction unavailable for " + item
                + (cause == null || cause.getMessage() == null ? "" : ": " + cause.getMessage()), cause);
    }

    /**
     * The blade tip in the hand joint's space (the weapon lies along the joint's -Z axis). Only a
     * held weapon has one: an empty hand, a fist or a non-weapon item throws.
     */
    public static Vec3 verifiedTip(LivingEntityPatch<?> patch, InteractionHand hand) {
        ItemStack stack = patch.getOriginal().getItemInHand(hand);
        if (stack.isEmpty()) throw new IllegalStateException("Empty " + hand.name().toLowerCase(Locale.ROOT));
        CapabilityItem capability = EpicFightCapabilities.getItemStackCapability(stack);
        var category = capability == null ? null : capability.getWeaponCategory();
        // String.valueOf turns a null category into text first; the null check then comes on the
        // next line.
        String name = String.valueOf(category).toUpperCase(Locale.ROOT);
        if (category == null || BLADELESS.contains(name)) throw new IllegalStateException("No weapon blade on " + stack.getItem());
        // A category that is neither bladeless nor in TIPS gets DEFAULT_TIP. Example: a SPEAR
        // gives (0, 0, -2.7).
        return new Vec3(0.0, 0.0, -TIPS.getOrDefault(name, DEFAULT_TIP));
    }

    /** Reads the facing now: the model's forward axis, or the entity's own yaw without a patch. */
    private static Frame live(LivingEntity caster) {
        float yaw = caster.getYRot();
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        if (patch != null) {
            // The same 180 degree turn plus model matrix that maps armature space to the world in
            // WeaponPathSample; the armature faces -Z.
            OpenMatrix4f toWorld = new OpenMatrix4f().rotateDeg(180.0F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(1.0F));
            // Transforming a point and the origin and then subtracting them cancels the matrix's
            // translation, leaving only the rotated -Z axis.
            Vec3 forward = OpenMatrix4f.transform(toWorld, new Vec3(0.0, 0.0, -1.0))
                    .subtract(OpenMatrix4f.transform(toWorld, Vec3.ZERO));
            // A forward axis that is nearly vertical has no usable heading, so the entity's own
            // yaw stays.
            if (forward.x * forward.x + forward.z * forward.z > 1.0E-8) {
                // atan2(-x, z) gives the Minecraft yaw: forward (0, 0, 1) gives 0, and forward
                // (-1, 0, 0) gives 90.
                yaw = (float) Math.toDegrees(Math.atan2(-forward.x, forward.z));
            }
        }
        // Pitch is always the entity's look pitch, even when the yaw comes from the model.
        return new Frame(yaw, caster.getXRot());
    }
}
