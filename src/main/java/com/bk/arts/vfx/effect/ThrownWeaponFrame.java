/*
 * Records where a thrown weapon sits at a given time of an Epic Fight animation on the server and
 * stores it in an NBT tag. capture checks that the animation is still playing and poses the
 * armature at the requested time. It then turns the tool frame so the blade points along the
 * flight velocity and returns the tag with a world-space origin. read later rebuilds a per-joint
 * matrix array from that tag: the tool joint gets the hand frame and every other joint gets the
 * parent frame.
 */
package com.bk.arts.vfx.effect;

import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class ThrownWeaponFrame {
    public record Release(net.minecraft.world.phys.Vec3 origin,
            net.minecraft.nbt.CompoundTag frame) {}

    /**
     * Entity id of the caster at capture time.
     */
    public final int owner;
    /**
     * One entry per armature joint, indexed by joint id.
     */
    public final OpenMatrix4f[] matrices;
    public OpenMatrix4f itemCorrection;

    private ThrownWeaponFrame(net.minecraft.nbt.CompoundTag tag) {
        owner = tag.getInt("owner");
        int count = tag.getInt("count");
        int tool = tag.getInt("tool");
        // Rejects a joint count outside 1 to 256 and a tool index outside the array.
        if (count < 1 || count > 256 || tool < 0 || tool >= count) {
            throw new IllegalArgumentException("Invalid released weapon joints");
        }
        matrices = new OpenMatrix4f[count];
        // decode runs only once here, so every non-tool slot holds the same matrix instance;
        // changing one changes all of them.
        Arrays.fill(matrices, decode(tag.getIntArray("parent")));
        matrices[tool] = decode(tag.getIntArray("hand"));
    }

    public static ThrownWeaponFrame read(net.minecraft.nbt.CompoundTag tag) {
        // An empty tag yields null instead of a frame.
        return tag.isEmpty() ? null : new ThrownWeaponFrame(tag);
    }

    public static Release capture(LivingEntity caster, StaticAnimation animation,
            float time, net.minecraft.world.phys.Vec3 velocity) {
        LivingEntityPatch patch = EpicFightCapabilities.getEntityPatch(
                caster, LivingEntityPatch.class);
        if (patch == null || patch.getArmature() == null
                || patch.getServerAnimator() == null) {
            throw new IllegalStateException("No released weapon pose");
        }
        AnimationPlayer player = patch.getServerAnimator().getPlayerFor(null);
        // Refuses the capture if the main animation player no longer runs this exact animation.
        if (player == null || player.getRealAnimation() == null
                || player.getRealAnimation().get() != animation) {
            throw new IllegalStateException(
                    "Weapon release no longer owns its source animation");
        }
        // Interpolation fraction for time, taken between the player's previous and current elapsed
        // times; it is reused for the pose, the model matrix and the entity position.
        float fraction = WeaponPathSample.frameFraction(time,
                player.getPrevElapsedTime(), player.getElapsedTime());
        var armature = patch.getArmature();
        Joint tool = armature.searchJointByName("Tool_R");
        Joint hand = patch.getParentJointOfHand(InteractionHand.MAIN_HAND);
        Pose pose = animation.getPoseByTime(patch, time, fraction);
        // Model matrix turned 180 degrees about Y; both joint transforms are mapped through it.
        OpenMatrix4f world = new OpenMatrix4f().rotateDeg(
                180F, Vec3f.Y_AXIS).mulBack(patch.getModelMatrix(fraction));
        OpenMatrix4f handMatrix = armature.getBoundTransformFor(pose, tool)
                .mulFront(world);
        OpenMatrix4f parentMatrix = armature.getBoundTransformFor(pose, hand)
                .mulFront(world);
        // Tool joint origin relative to the entity position; it becomes a world position at the
        // end.
        net.minecraft.world.phys.Vec3 origin = OpenMatrix4f.transform(
                handMatrix, net.minecraft.world.phys.Vec3.ZERO);
        // Unit direction from the tool origin to the verified blade tip.
        net.minecraft.world.phys.Vec3 source = OpenMatrix4f.transform(handMatrix,
                WeaponDirection.verifiedTip(patch, InteractionHand.MAIN_HAND))
                .subtract(origin).normalize();
        // A tip direction that does not normalise to unit length, or a zero or non-finite
        // velocity, cannot define an alignment.
        if (source.lengthSqr() < .99D || !Double.isFinite(velocity.lengthSqr())
                || velocity.lengthSqr() < 1e-8D) {
            throw new IllegalArgumentException("Invalid released weapon direction");
        }
        net.minecraft.world.phys.Vec3 target = velocity.normalize();
        OpenMatrix4f align = alignment(source, target);
        // Move the frames to the tool origin before rotating the blade onto the flight direction.
        handMatrix.m30 -= origin.x; handMatrix.m31 -= origin.y; handMatrix.m32 -= origin.z;
        parentMatrix.m30 -= origin.x; parentMatrix.m31 -= origin.y; parentMatrix.m32 -= origin.z;
        // Both frames get the same rotation, so the hand and parent frames stay consistent with
        // each other.
        handMatrix = OpenMatrix4f.mul(align, handMatrix, null);
        parentMatrix = OpenMatrix4f.mul(align, parentMatrix, null);
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putInt("owner", caster.getId());
        // The stored count and tool id are what the constructor checks when the tag is read back.
        tag.putInt("count", armature.getJointNumber());
        tag.putInt("tool", tool.getId());
        tag.putIntArray("hand", encode(handMatrix));
        tag.putIntArray("parent", encode(parentMatrix));
        net.minecraft.world.phys.Vec3 previous = new net.minecraft.world.phys.Vec3(
                patch.getXOld(), patch.getYOld(), patch.getZOld());
        // World origin is the entity position, interpolated by the same fraction, plus the
        // relative tool origin.
        origin = previous.lerp(caster.position(), fraction).add(origin);
        return new Release(origin, tag);
    }

    private static OpenMatrix4f alignment(net.minecraft.world.phys.Vec3 source,
            net.minecraft.world.phys.Vec3 target) {
        return OpenMatrix4f.fromQuaternion(new org.joml.Quaternionf().rotationTo(
                new org.joml.Vector3f((float) source.x, (float) source.y,
                        (float) source.z),
                new org.joml.Vector3f((float) target.x, (float) target.y,
                        (float) target.z)).conjugate());
    }

    /**
     * Stores each float as its raw bits so the matrix survives the int array exactly; non-finite
     * values are rejected.
     */
    private static int[] encode(OpenMatrix4f matrix) {
        FloatBuffer values = FloatBuffer.allocate(16);
        matrix.store(values);
        int[] encoded = new int[16];
        for (int i = 0; i < 16; ++i) {
            float value = values.get(i);
            if (!Float.isFinite(value)) {
                throw new IllegalArgumentException("Nonfinite released weapon frame");
            }
            encoded[i] = Float.floatToIntBits(value);
        }
        return encoded;
    }

    /**
     * Requires exactly 16 entries and finite values, matching what encode writes.
     */
    private static OpenMatrix4f decode(int[] encoded) {
        if (encoded.length != 16) {
            throw new IllegalArgumentException("Incomplete released weapon frame");
        }
        float[] values = new float[16];
        for (int i = 0; i < 16; ++i) {
            values[i] = Float.intBitsToFloat(encoded[i]);
            if (!Float.isFinite(values[i])) {
                throw new IllegalArgumentException("Nonfinite weapon frame");
            }
        }
        return new OpenMatrix4f().load(FloatBuffer.wrap(values));
    }
}
