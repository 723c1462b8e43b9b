// Stand-in for Epic Fight (yesman.epicfight.api.event.IdentifierProvider): the owner id listeners are
// registered under, so that they can be removed together.
package yesman.epicfight.api.event;

public interface IdentifierProvider {
    /** An id equal to every other constant of the same text. */
    static IdentifierProvider constant(String id) { return new Constant(id); }

    record Constant(String identifier) implements IdentifierProvider {}
}
