// Stand-in for Epic Fight (the base of its hook events, yesman.epicfight.api.event): an event that
// listeners may cancel.
package yesman.epicfight.api.event;

public abstract class EpicFightEvent {
    private boolean canceled;

    public void cancel() { canceled = true; }
    public boolean isCanceled() { return canceled; }
}
