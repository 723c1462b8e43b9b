// Stand-in for Epic Fight (yesman.epicfight.network.EpicFightNetworkManager): what Epic Fight's packets do
// between the logical server and the client of the same game: the client's copy of an entity (same id and
// UUID in the client level) is told what the server's did.
package yesman.epicfight.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class EpicFightNetworkManager {
    private EpicFightNetworkManager() {}

    /** The client's copy of a server entity, or null (no client level, or no copy in it). */
    public static LivingEntity clientCopy(Entity serverEntity) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no client level in this process, as on a dedicated server, nothing is delivered,
        // whereas Epic Fight sends packets to remote clients.
        if (level == null || serverEntity == null || serverEntity.level() == level || serverEntity.level().isClientSide()) return null;
        Entity copy = level.getEntity(serverEntity.getId());
        if (copy == null || !copy.getUUID().equals(serverEntity.getUUID())) {
            copy = null;
            for (Entity e : level.getAllEntities()) {
                if (e.getUUID().equals(serverEntity.getUUID())) {
                    copy = e;
                    break;
                }
            }
        }
        return copy instanceof LivingEntity living ? living : null;
    }

    /** Runs the action on the patch of the client's copy of the server entity, if there is one. */
    public static void sendToClientCopy(Entity serverEntity, Consumer<LivingEntityPatch<?>> action) {
        LivingEntity copy = clientCopy(serverEntity);
        if (copy == null) return;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(copy, LivingEntityPatch.class);
        if (patch != null) action.accept(patch);
    }
}
