package unnamed;

/**
 * An SDK that consumes heartbeat information.
 */
public interface HeartBeatConsumer {
}
