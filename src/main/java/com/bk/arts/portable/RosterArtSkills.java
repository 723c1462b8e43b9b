/*
 * Builds an ordered table of skill entries from the roster timeline when the class loads, and
 * registers each entry through a worker as a cooldown-based, one-shot skill. Every art gets an
 * entry that starts at its entry stage. Arts without a control profile also get one entry for each
 * stage that is neither the entry nor the target of any route.
 */
package com.bk.arts.portable;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterArtControls;
import com.bk.arts.art.RosterTimeline;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.skill.Skill;

/** One skill per roster art, plus one per timeline stage that no route leads to, for arts without a control profile. */
public final class RosterArtSkills {
    public record Entry(String id, String art, String entryStage) {}

    private static final Map<String, Entry> ENTRIES = entries();

    private RosterArtSkills() {}

    private static Map<String, Entry> entries() {
        Map<String, Entry> entries = new LinkedHashMap<>();
        for (RosterTimeline.Art art : RosterAnimations.timeline().arts().values()) {
            entries.put(art.id(), new Entry(art.id(), art.id(), art.entry()));
            for (var stage : art.stages().entrySet()) {
                // A stage is skipped when the art has a control profile, when it is the entry, or
                // when some route leads to it, so only unreachable stages of unprofiled arts
                // become skills.
                if (RosterArtControls.profile(art.id()) != null
                        || stage.getKey().equals(art.entry())
                        || art.connections().stream()
                                .anyMatch(route -> route.to().equals(stage.getKey())))
                    continue;
                // A leading attack1_ is dropped from the id, so art x with stage attack1_spin
                // gives x_spin. A second stage named spin would also give x_spin, and the
                // duplicate check below then fails class initialisation.
                String suffix = stage.getKey().startsWith("attack1_")
                        ? stage.getKey().substring("attack1_".length()) : stage.getKey();
                String id = art.id() + "_" + suffix;
                if (entries.putIfAbsent(id, new Entry(id, art.id(), stage.getKey())) != null)
                    throw new IllegalStateException("Duplicate roster skill " + id);
            }
        }
        return Collections.unmodifiableMap(entries);
    }

    public static List<Entry> all() {
        return List.copyOf(ENTRIES.values());
    }

    static void build(PortableArts.Worker worker) {
        for (Entry entry : all()) {
            worker.build(entry.id(), b -> new RosterArtSkill(b, entry), builder -> {
                builder.setResource(Skill.Resource.COOLDOWN);
                builder.setActivateType(Skill.ActivateType.ONE_SHOT);
            });
        }
    }
}
