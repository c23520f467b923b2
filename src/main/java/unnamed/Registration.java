package unnamed;

/**
 * Registration of an installation with the messaging backend.
 */
public final class Registration {
    /**
     * Declaration order fixes each state's ordinal.
     */
    public enum State {
        ATTEMPT_MIGRATION,
        NOT_GENERATED,
        UNREGISTERED,
        REGISTERED,
        REGISTER_ERROR
    }
}
