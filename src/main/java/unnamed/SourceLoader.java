package unnamed;

/**
 * The payload an archive entry loads: a file name and its (gzipped) contents.
 */
public final class SourceLoader {
    /**
     * The fields are public and stay null until assigned. contents holds the bytes as given.
     */
    public static final class Event {
        public static class EventBuilder {
            public String fileName;
            public byte[] contents;
        }
    }
}
