package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A switchable set of Cancelables that can all be cancelled together. Subclasses define execute().
 */
public abstract class CancelableGroup {

    public boolean enabled;
    /**
     * Copy-on-write lets cancel() iterate while other threads add or remove entries, without an
     * exception.
     */
    public CopyOnWriteArrayList<Cancellable> cancelables = new CopyOnWriteArrayList<>();

    /**
     * Constructor
     * @param enabled true for an enabled group, false for a disabled group.
     */
    public CancelableGroup(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets whether this group is enabled.
     * @param enabled true to enable the group, false otherwise.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Queries whether this group is enabled.
     * @return true if the group is enabled, false otherwise.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Cancels all cancelables in this group.
     */
    public final void cancel() {
        for (Cancellable c: cancelables) {
            c.cancel();
        }
    }

    /**
     * Adds a cancelable to this group.
     * @param cancelable the cancelable to add.
     */
    public void add(Cancellable cancelable) {
        cancelables.add(cancelable);
    }

    /**
     * Removes a cancelable from this group.
     * @param cancelable the cancelable to remove.
     */
    public void remove(Cancellable cancelable) {
        cancelables.remove(cancelable);
    }

    public abstract void execute();
}
