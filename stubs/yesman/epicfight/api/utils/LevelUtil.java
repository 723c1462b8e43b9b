// Stand-in for Epic Fight (yesman.epicfight.api.utils.LevelUtil): level effects of Epic Fight attacks. The
// host draws no blocks: the ground a slam fractures is recorded in FRACTURES.
package yesman.epicfight.api.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

public final class LevelUtil {
    /** One fractured ground block: where, what, how high it was thrown (blocks), by whom and when. */
    public record Fracture(BlockPos pos, BlockState state, double lift, LivingEntity caster, long gameTime) {}

    /** Every block a slam fractured (a test may clear it). */
    public static final List<Fracture> FRACTURES = Collections.synchronizedList(new ArrayList<>());

    private LevelUtil() {}

    /**
     * Fractures the ground in a circle: every solid block of the top surface at or below the center's height
     * whose column lies within the radius, thrown the higher the nearer the center. Unless noSound, the slam
     * sounds there; with hurtEntities, the living entities standing on the circle (the caster excepted) take the
     * caster's Epic Fight damage with a long stun. Returns whether any block fractured.
     */
    public static boolean circleSlamFracture(LivingEntity caster, Level level, Vec3 center, double radius, boolean noSound,
            boolean noParticle, boolean hurtEntities) {
        // noParticle is never read in this stub, so the call shows no particles either way; in
        // Epic Fight the flag switches off the slam's particle effects.
        if (level == null || center == null || radius <= 0.0) return false;
        int r = (int) Math.ceil(radius);
        BlockPos middle = BlockPos.containing(center);
        boolean any = false;
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance > radius) continue;
                BlockPos top = surface(level, middle.offset(dx, 0, dz));
                if (top == null) continue;
                FRACTURES.add(new Fracture(top, level.getBlockState(top), (1.0 - distance / (radius + 1.0)) * radius * 0.5, caster, level.getGameTime()));
                any = true;
            }
        }
        if (any && !noSound) level.playSound(null, center.x, center.y, center.z, EpicFightSounds.GROUND_SLAM.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        if (any && hurtEntities && caster != null) {
            AABB area = new AABB(center.x - radius, center.y - 1.0, center.z - radius, center.x + radius, center.y + 2.0, center.z + radius);
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, e -> e != caster && e.isAlive())) {
                double dx = target.getX() - center.x, dz = target.getZ() - center.z;
                if (dx * dx + dz * dz > radius * radius) continue;
                EpicFightDamageSource source = EpicFightDamageSource.of(caster, null).setStunType(StunType.LONG);
                AttributeInstance damage = caster.getAttribute(Attributes.ATTACK_DAMAGE);
                target.hurt(source, damage == null ? 1.0F : (float) damage.getValue());
            }
        }
        return any;
    }

    /** The highest solid block at or below the position (down to 8 blocks), or null. */
    private static BlockPos surface(Level level, BlockPos from) {
        BlockPos pos = from;
        for (int i = 0; i < 8; i++, pos = pos.below()) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.isSolid() && level.getBlockState(pos.above()).isAir()) return pos;
        }
        return null;
    }
}
