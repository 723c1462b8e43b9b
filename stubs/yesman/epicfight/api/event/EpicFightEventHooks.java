// Stand-in for Epic Fight (yesman.epicfight.api.event.EpicFightEventHooks): the event kinds of Epic Fight's
// hook API: global registry hooks, and per-player hooks fired on the player's EntityEventListener.
package yesman.epicfight.api.event;

import yesman.epicfight.api.event.types.player.ComboAttackEvent;
import yesman.epicfight.api.event.types.player.SkillCastEvent;
import yesman.epicfight.api.event.types.registry.WeaponCapabilityPresetRegistryEvent;

public final class EpicFightEventHooks {
    private EpicFightEventHooks() {}

    public static final class Registry {
        private Registry() {}

        /** Fired once at loading with the weapon capability presets (see WeaponCapabilityPresets). */
        public static final EventHook<WeaponCapabilityPresetRegistryEvent> WEAPON_CAPABILITY_PRESET = new EventHook<>("weapon_capability_preset");
    }

    public static final class Player {
        private Player() {}

        /** Before a player's basic attack; cancelling it stops the attack. */
        public static final EntityEventHook<ComboAttackEvent> COMBO_ATTACK = new EntityEventHook<>("combo_attack");
        /** Before a skill is cast; cancelling it stops the cast. */
        public static final EntityEventHook<SkillCastEvent> CAST_SKILL = new EntityEventHook<>("cast_skill");
    }
}
