// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.Level): a flat world with solid ground up to
// y=64, its entities, its game time, and its sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("dimension"),
            ResourceLocation.withDefaultNamespace("overworld"));
    public static final int GROUND_Y = 64;

    public final RandomSource random = RandomSource.create(0L);
    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean isClientSide() { return clientSide; }
    public ResourceKey<Level> dimension() { return OVERWORLD; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public void advanceTime() { gameTime++; }

    /** The top of the solid ground under (x, z). */
    public double groundHeight(double x, double z) { return GROUND_Y; }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }
    public void removeEntity(Entity entity) { entities.remove(entity); }
    /** A copy, so that ticking entities may add or remove others. */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities); }
    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public abstract List<? extends Player> players();

    public abstract void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);
}
