package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an attachment's content into the bytes the attachment models hold (EDDocAttachment
 * content goes back into a revision as it is, so it stays raw).
 */
public final class Base64Encoder {
    private Base64Encoder() {
    }

    public static byte[] encode(InputStream content) throws IOException {
        // Closes the caller's stream too, even when the read fails; the whole content is held in
        // memory.
        try (InputStream in = content) {
            return in.readAllBytes();
        }
    }
}
