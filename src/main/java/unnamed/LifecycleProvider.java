package unnamed;

import androidx.lifecycle.Lifecycle;

/**
 * Something that exposes a {@link Lifecycle}.
 */
public interface LifecycleProvider {
    /**
     * Returns the Lifecycle that observers of this object attach to.
     */
    Lifecycle getLifecycle();
}
