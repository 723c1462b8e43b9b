// Stand-in for Epic Fight (the per-entity hooks of yesman.epicfight.api.event.EpicFightEventHooks): a kind of
// event fired on one entity's listener (see EntityEventListener).
package yesman.epicfight.api.event;

public final class EntityEventHook<E> {
    private final String name;

    public EntityEventHook(String name) { this.name = name; }

    @Override public String toString() { return "EntityEventHook[" + name + "]"; }
}
