// Stand-in for Epic Fight (yesman.epicfight.api.data.reloader.SkillReloadListener): the built skills by
// registry name (filled when the skill build event is posted at loading).
package yesman.epicfight.api.data.reloader;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.Skill;

public final class SkillReloadListener {
    private static final Map<ResourceLocation, Skill> SKILLS = new LinkedHashMap<>();

    private SkillReloadListener() {}

    /** Adds a built skill under its registry name (a second one of the same name is refused). */
    public static synchronized void register(Skill skill) {
        if (skill == null || skill.getRegistryName() == null) throw new IllegalArgumentException("A skill needs a registry name: " + skill);
        if (SKILLS.putIfAbsent(skill.getRegistryName(), skill) != null) throw new IllegalStateException("Skill " + skill.getRegistryName() + " built twice");
    }

    /** The skill named "namespace:path" (a bare path is in the epicfight namespace), or null. */
    public static synchronized Skill getSkill(String name) {
        if (name == null || name.isBlank()) return null;
        ResourceLocation id = ResourceLocation.tryParse(name.indexOf(':') < 0 ? "epicfight:" + name : name);
        return id == null ? null : SKILLS.get(id);
    }

    public static synchronized Skill getSkill(ResourceLocation id) { return SKILLS.get(id); }

    public static synchronized Collection<Skill> getSkills() { return Collections.unmodifiableCollection(new java.util.ArrayList<>(SKILLS.values())); }

    /** Forgets every skill (before they are built again). */
    public static synchronized void clear() { SKILLS.clear(); }
}
