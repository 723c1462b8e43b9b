// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.EpicFightCapabilities): the patch of each
// entity (made on first use and kept while the entity lives, in a weak map) and the capability of each item.
package yesman.epicfight.world.capabilities;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.ItemCapabilityProvider;

public final class EpicFightCapabilities {
    private static final Map<Entity, EntityPatch<?>> PATCHES = Collections.synchronizedMap(new WeakHashMap<>());

    private EpicFightCapabilities() {}

    /** The entity's patch if it is of the type, else null (null also for entities that have no patch). */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T extends EntityPatch> T getEntityPatch(Entity entity, Class<T> type) {
        EntityPatch<?> patch = getUnparameterizedEntityPatch(entity);
        return type.isInstance(patch) ? (T) patch : null;
    }

    /** The entity's patch, made on first use: server players, the local player, other players and living
     *  entities each get their kind; other entities have none. */
    public static EntityPatch<?> getUnparameterizedEntityPatch(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return null;
        synchronized (PATCHES) {
            EntityPatch<?> patch = PATCHES.get(entity);
            if (patch == null) {
                patch = create(living);
                PATCHES.put(entity, patch);
            }
            return patch;
        }
    }

    private static EntityPatch<?> create(LivingEntity entity) {
        if (entity instanceof ServerPlayer player) return new ServerPlayerPatch(player);
        if (entity instanceof LocalPlayer player) return new LocalPlayerPatch(player);
        if (entity instanceof Player player) return new PlayerPatch<>(player);
        return new LivingEntityPatch<>(entity);
    }

    /** The item's capability; CapabilityItem.EMPTY for an empty stack or an item with none. */
    public static CapabilityItem getItemStackCapability(ItemStack stack) { return ItemCapabilityProvider.get(stack); }

    /**
     * The game tick of an entity's patch, for the host to call once per tick for every living entity (after
     * the entity's own tick; on the client for its entities too): the animator advances by 1/20 s times the play
     * speed and fires the animations' events, then the entity state, skills and stamina are updated.
     */
    public static void tickEntity(Entity entity) {
        EntityPatch<?> patch = getUnparameterizedEntityPatch(entity);
        if (patch != null && !entity.isRemoved()) patch.tick();
    }
}
