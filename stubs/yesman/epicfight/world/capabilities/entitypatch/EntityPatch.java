// Stand-in for Epic Fight (yesman.epicfight.world.capabilities.entitypatch.EntityPatch): Epic Fight's
// state attached to one entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

public abstract class EntityPatch<T extends Entity> {
    protected final T original;

    protected EntityPatch(T original) { this.original = original; }

    public T getOriginal() { return original; }

    /** Whether the entity is in a client level. */
    public boolean isLogicalClient() { return original != null && original.level() != null && original.level().isClientSide(); }

    /** One game tick of the patch. */
    public void tick() {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + original + "]"; }
}
