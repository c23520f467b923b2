// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.util.IOUtils.
package com.couchbase.lite.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
    public static byte[] toByteArray(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
