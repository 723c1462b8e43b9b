// Stand-in for Epic Fight (yesman.epicfight.api.animation.property.AnimationEvent): code an animation runs
// on one side when it begins, ends, or when its time reaches a moment.
package yesman.epicfight.api.animation.property;

import yesman.epicfight.api.animation.AnimationParameters;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class AnimationEvent {
    /** Where an event runs: on the logical client, the logical server, or both. */
    public enum Side {
        CLIENT, SERVER, BOTH;

        public boolean matches(boolean logicalClient) {
            return this == BOTH || (this == CLIENT) == logicalClient;
        }
    }

    /** An event that takes no parameters. */
    @FunctionalInterface
    public interface E0 {
        void fire(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation, AnimationParameters params);
    }

    /** An event handed one parameter (params.first()): an end event gets whether the animation ran to its end. */
    @FunctionalInterface
    public interface E1 {
        void fire(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation, AnimationParameters params);
    }

    protected final Side side;
    private final E1 handler;

    protected AnimationEvent(E1 handler, Side side) {
        this.handler = handler;
        this.side = side == null ? Side.BOTH : side;
    }

    /** Whether the event runs for this entity's side. */
    public boolean executable(LivingEntityPatch<?> entitypatch) {
        return side.matches(entitypatch != null && entitypatch.isLogicalClient());
    }

    public void execute(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends StaticAnimation> animation, AnimationParameters params) {
        handler.fire(entitypatch, animation, params == null ? AnimationParameters.EMPTY : params);
    }

    /** An event with no time of its own: run when its animation begins or ends. */
    public static class SimpleEvent extends AnimationEvent {
        protected SimpleEvent(E1 handler, Side side) { super(handler, side); }

        public static SimpleEvent create(E1 event, Side side) { return new SimpleEvent(event, side); }
    }

    /** An event run once when the animation's time passes its moment (seconds). */
    public static class InTimeEvent extends AnimationEvent implements Comparable<InTimeEvent> {
        protected final float time;

        protected InTimeEvent(float time, E1 handler, Side side) {
            super(handler, side);
            this.time = time;
        }

        public static InTimeEvent create(float time, E0 event, Side side) { return new InTimeEvent(time, event::fire, side); }

        public float getTime() { return time; }

        /** Whether the moment lies in [from, to). */
        public boolean inTime(float from, float to) { return from <= time && time < to; }

        @Override public int compareTo(InTimeEvent other) { return Float.compare(time, other.time); }
        @Override public String toString() { return "InTimeEvent[" + time + ", " + side + "]"; }
    }
}
