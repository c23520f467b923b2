/*
 * Fills a crash-report attachment's contents and file name through chained setters on one
 * EventBuilder, which build returns.
 */
package unnamed;

/**
 * Crash-report parts: an attached file's payload and its builder.
 */
public final class Crashes {
    public static final class Event {
        public static final class EventBuilder extends SourceLoader.Event.EventBuilder {
            /**
             * Each call starts a fresh builder with its own new EventBuilder.
             */
            public static EventAttachmentBuilder builder() {
                return new EventAttachmentBuilder();
            }

            public static final class EventAttachmentBuilder {
                public final EventBuilder event = new EventBuilder();

                public EventAttachmentBuilder setContents(byte[] contents) {
                    event.contents = contents;
                    return this;
                }

                public EventAttachmentBuilder setFileName(String fileName) {
                    event.fileName = fileName;
                    return this;
                }

                /**
                 * Returns the builder's own event, so setter calls after build still change what
                 * the caller holds.
                 */
                public EventBuilder build() {
                    return event;
                }
            }
        }
    }
}
