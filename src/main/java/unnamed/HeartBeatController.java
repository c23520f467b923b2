/*
 * Decides which kind of heartbeat is due for a given SDK name by asking HeartBeatInfoStorage
 * whether an SDK heartbeat and a global heartbeat should be sent at the current time. getComponent
 * registers it with the Firebase component system as the SourceResolver, requiring a Context and a
 * set of HeartBeatConsumer. Its factory uses the Context constructor, which wraps
 * HeartBeatInfoStorage.getInstance in a Lazy provider and builds a single-worker executor before
 * delegating to the main constructor.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartBeatController
  implements SourceResolver
{
  public static final ThreadFactory threadFactory = new ThreadFactory() {
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, "heartbeat-information-executor");
    }
  };
  /**
   * In the Context path this is a Lazy, so HeartBeatInfoStorage.getInstance runs on the first
   * get() rather than during construction.
   */
  public Provider<HeartBeatInfoStorage> heartBeatInfoProvider;

  public HeartBeatController(Provider<HeartBeatInfoStorage> provider, Set<HeartBeatConsumer> consumers, Executor executor)
  {
    this.heartBeatInfoProvider = provider;
  }

  public HeartBeatController(final Context context, Set<HeartBeatConsumer> consumers)
  {
    // ThreadPoolExecutor(0, 1, 30s): no core threads and at most one worker, which ends after 30
    // idle seconds, with tasks waiting in an unbounded LinkedBlockingQueue.
    this(new Lazy(new Provider()
    {
      public HeartBeatInfoStorage get() {
        return HeartBeatInfoStorage.getInstance(context);
      }
    }), consumers, new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory));
  }

  public static Component<SourceResolver> getComponent()
  {
    // The container must supply a Context and the set of HeartBeatConsumer; the factory passes
    // both to the Context constructor.
    return Component.builder(SourceResolver.class).add(Dependency.required(Context.class)).add(Dependency.setOf(HeartBeatConsumer.class)).factory(new ComponentFactory()
    {
      public HeartBeatController create(ComponentContainer container)
      {
          HeartBeatController curHeartBeat = new HeartBeatController(container.get(Context.class), container.setOf(HeartBeatConsumer.class));
          return curHeartBeat;
      }
    })
    .build();
  }

  @Override
  public SourceResolver.SourceKind resolveSource(String sdkName)
  {
    long now = System.currentTimeMillis();
    SourceResolver.SourceKind sourceKind;
    // Both checks get the same timestamp, so they judge one instant.
    boolean sdkHeartBeat = this.heartBeatInfoProvider.get().shouldSendSdkHeartBeat(sdkName, now);
    boolean globalHeartBeat = this.heartBeatInfoProvider.get().shouldSendGlobalHeartBeat(now);
    // Both due gives COMBINED, only global gives GLOBAL, only the SDK gives SDK, and neither gives
    // NONE.
    if ((sdkHeartBeat) && (globalHeartBeat))
      sourceKind = SourceResolver.SourceKind.COMBINED;
    else if (globalHeartBeat)
      sourceKind = SourceResolver.SourceKind.GLOBAL;
    else if (sdkHeartBeat)
      sourceKind = SourceResolver.SourceKind.SDK;
    else
      sourceKind = SourceResolver.SourceKind.NONE;
    return sourceKind;
  }
}
