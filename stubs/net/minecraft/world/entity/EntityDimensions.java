// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.EntityDimensions): an entity type's box size.
package net.minecraft.world.entity;

/**
 * Has no attachments component, unlike Minecraft's record.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, false); }
    public EntityDimensions withEyeHeight(float eyeHeight) { return new EntityDimensions(width, height, eyeHeight, fixed); }
}
