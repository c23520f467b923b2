/*
 * Turns an object into a string or writes it to a Writer.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public interface Serializer {
    String encode(Object obj);

    void writeTo(Object obj, Writer writer) throws IOException;
}
