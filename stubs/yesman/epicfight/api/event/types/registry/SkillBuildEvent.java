// Stand-in for Epic Fight (the skill build event, yesman.epicfight.api.event.types.registry): posted on the
// mod bus at loading; each mod builds its skills through a registry worker of its namespace.
package yesman.epicfight.api.event.types.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.skill.Skill;

public class SkillBuildEvent extends Event implements IModBusEvent {
    private final List<Skill> built = new ArrayList<>();

    public SkillBuildEvent() {}

    public ModRegistryWorker createRegistryWorker(String modid) { return new ModRegistryWorker(modid); }

    /** Posts the event on the mod bus (what Epic Fight does at loading); the skills built by an earlier post are
     *  dropped first, and the new ones are then in SkillReloadListener. */
    public static SkillBuildEvent post(IEventBus modBus) {
        SkillReloadListener.clear();
        SkillBuildEvent event = new SkillBuildEvent();
        modBus.post(event);
        return event;
    }

    public final class ModRegistryWorker {
        private final String modid;

        private ModRegistryWorker(String modid) { this.modid = modid; }

        /** Names the builder "modid:name", makes the skill from it and registers it. */
        public <B extends Skill.Builder<?>, T extends Skill> T build(String name, Function<? super B, ? extends T> constructor, B builder) {
            builder.setRegistryName(ResourceLocation.fromNamespaceAndPath(modid, name));
            T skill = constructor.apply(builder);
            SkillReloadListener.register(skill);
            built.add(skill);
            return skill;
        }
    }
}
