/*
 * Hands out a Provider whose delegate can be filled in later and lets observers be told when that
 * happens. An instance from empty() holds EMPTY_PROVIDER until setDelegate installs the real one.
 * It then calls every listener chained by subscribe, exactly once. Reads go through the volatile
 * delegate, and listener swaps happen under the instance lock.
 */
package unnamed;

/**
 * Wrapper for {@link Provider} that can be called back later to set the delegate.
 */
public class DeferredProvider<T> implements Provider<T>, Subscribable<T> {

  public static final Subscribable.Observer<Object> EMPTY_LISTENER = event -> {};
  public static final Provider<Object> EMPTY_PROVIDER = () -> null;

  public Subscribable.Observer<T> listener; // accessed from a locked region
  public volatile Provider<T> delegate;

  public DeferredProvider(Subscribable.Observer<T> listener, Provider<T> delegate) {
    this.listener = listener;
    this.delegate = delegate;
  }

  public static <T> DeferredProvider<T> empty() {
    return new DeferredProvider<>(
        (Subscribable.Observer<T>) EMPTY_LISTENER, (Provider<T>) EMPTY_PROVIDER);
  }

  public static <T> DeferredProvider<T> ofProvider(Provider<T> delegate) {
    return new DeferredProvider<>(null, delegate);
  }

  @Override
  public T get() {
    return this.delegate.get();
  }

  public void setDelegate(Provider<T> delegate) {
    // Only an instance still holding EMPTY_PROVIDER may be set, so a second call, or a call on an
    // ofProvider instance, throws.
    if (this.delegate != EMPTY_PROVIDER) {
      throw new IllegalStateException("provide() can be called only once.");
    }

    Subscribable.Observer<T> listener;
    synchronized (this) {
      listener = this.listener;
      this.listener = null;
      this.delegate = delegate;
    }
    // The captured listener chain runs outside the lock, so observers may call back into this
    // object without deadlocking.
    listener.onEmit(delegate);
  }

  @Override
  public void subscribe(final Subscribable.Observer<T> observer) {
    // Lock-free fast path: once a delegate is set, the observer is notified immediately.
    Provider<T> delegate = this.delegate;
    if (delegate != EMPTY_PROVIDER) {
      observer.onEmit(delegate);
      return;
    }

    boolean notify = false;
    synchronized (this) {
      // Re-checks under the lock, because setDelegate may have run between the volatile read and
      // acquiring the lock.
      delegate = this.delegate;
      if (delegate != EMPTY_PROVIDER) {
        notify = true;
      } else {
        final Subscribable.Observer<T> prev = this.listener;
        // Chains the new observer after the previous listeners, so setDelegate notifies them all
        // in subscription order.
        this.listener = event -> {
          prev.onEmit(event);
          observer.onEmit(event);
        };
      }
    }

    if (notify) {
      // Late notification happens outside the lock, like in setDelegate.
      observer.onEmit(delegate);
    }
  }
}
