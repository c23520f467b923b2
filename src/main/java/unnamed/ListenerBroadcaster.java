/*
 * Registers listeners and broadcasts an int code to them through a ListenerList that the first
 * addListener creates.
 */
package unnamed;

public class ListenerBroadcaster implements Observable {
    /**
     * Marked transient, so this list is left out if the object is serialized.
     */
    public transient ListenerList listeners;

    @Override
    public void addListener(Listener listener) {
        synchronized (this) {
            if (listeners == null) {
                listeners = new ListenerList();
            }
        }

        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        synchronized (this) {
            if (listeners == null) {
                return;
            }
        }

        listeners.remove(listener);
    }

    /**
     * This broadcaster goes out as the source and null as the extra argument; before any listener
     * is added, the call does nothing.
     */
    public void notifyListeners(int code) {
        synchronized (this) {
            if (listeners == null) {
                return;
            }
        }

        listeners.dispatch(this, code, null);
    }
}
