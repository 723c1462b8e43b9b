// Stand-in for Minecraft 1.21.1 (net.minecraft.world.damagesource.DamageTypes): the vanilla damage type
// keys, and the bootstrap of the damage type registry (vanilla types, then the data/<ns>/damage_type/*.json
// files on the classpath).
package net.minecraft.world.damagesource;

import java.io.IOException;
import java.io.Reader;

import org.slf4j.LoggerFactory;

import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> IN_WALL = key("in_wall");
    ResourceKey<DamageType> DROWN = key("drown");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("out_of_world");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = key("mob_attack_no_aggro");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> TRIDENT = key("trident");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> THORNS = key("thorns");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills a fresh damage type registry. */
    static void bootstrap(Registry<DamageType> registry) {
        Object[][] vanilla = {
                {IN_FIRE, "inFire", 0.1F}, {ON_FIRE, "onFire", 0.0F}, {LAVA, "lava", 0.1F}, {IN_WALL, "inWall", 0.0F},
                {DROWN, "drown", 0.0F}, {STARVE, "starve", 0.0F}, {FALL, "fall", 0.0F}, {GENERIC, "generic", 0.0F},
                {GENERIC_KILL, "genericKill", 0.0F}, {FELL_OUT_OF_WORLD, "outOfWorld", 0.0F}, {MAGIC, "magic", 0.0F},
                {INDIRECT_MAGIC, "indirectMagic", 0.0F}, {MOB_ATTACK, "mob", 0.1F}, {MOB_ATTACK_NO_AGGRO, "mob", 0.1F},
                {PLAYER_ATTACK, "player", 0.1F}, {ARROW, "arrow", 0.1F}, {TRIDENT, "trident", 0.1F},
                {EXPLOSION, "explosion", 0.1F}, {PLAYER_EXPLOSION, "explosion.player", 0.1F}, {THORNS, "thorns", 0.1F}};
        for (Object[] v : vanilla) {
            @SuppressWarnings("unchecked") ResourceKey<DamageType> key = (ResourceKey<DamageType>) v[0];
            Registry.register(registry, key, new DamageType((String) v[1], (Float) v[2]));
        }
        String folder = "damage_type";
        ResourceManager.classpath().listResources(folder, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring(folder.length() + 1, file.getPath().length() - ".json".length());
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            // An id already registered is skipped, so a file cannot replace a vanilla type as a
            // data pack can in Minecraft.
            if (registry.containsKey(id)) return;
            try (Reader reader = resource.openAsReader()) {
                Registry.register(registry, id, DamageType.fromJson(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                // A bad file is logged and left out; Minecraft fails the whole registry load.
                LoggerFactory.getLogger(DamageTypes.class).error("Couldn't read damage type {}", id, e);
            }
        });
    }
}
