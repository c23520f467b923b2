/*
 * Describes a named content source: a stream to read, plus its load-mode event builder.
 */
package unnamed;

import java.io.InputStream;

public interface ContentSource {
    InputStream openStream();

    String getName();

    SourceLoader.Event.EventBuilder getLoadMode();
}
