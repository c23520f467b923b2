package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of an Observable; each is held once, and a dispatch reaches them in the order
 * they were added.
 */
public class ListenerList {
    /**
     * Copy-on-write: a dispatch walks a snapshot, so listeners added or removed during it don't
     * change that dispatch.
     */
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public void add(Listener listener) {
        // Adding the same listener twice keeps one entry, so it is called once.
        listeners.addIfAbsent(listener);
    }

    public void remove(Listener listener) {
        listeners.remove(listener);
    }

    public void dispatch(Observable sender, int code, Object arg) {
        for (Listener listener : listeners) {
            listener.onChanged(sender, code);
        }
    }
}
