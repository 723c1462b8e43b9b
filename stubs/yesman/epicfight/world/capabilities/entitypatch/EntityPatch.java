// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.entitypatch.EntityPatch): Epic Fight's
// state attached to one entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

public abstract class EntityPatch<T extends Entity> {
    protected final T original;

    protected EntityPatch(T original) { this.original = original; }

    public T getOriginal() { return original; }
}
