package unnamed;

/**
 * A ContentSource whose payload is a crash-report attachment.
 */
public interface ArchiveEntry extends ContentSource {
    /**
     * Narrows ContentSource's getLoadMode return type to the crash-event builder.
     */
    @Override
    Crashes.Event.EventBuilder getLoadMode();
}
