// Stand-in for Couchbase Lite 1.4's com.couchbase.lite.replicator.RemoteRequest: one JSON HTTP
// request of a replication. Keeps the build's own statics the app reads: the ids of documents
// the server refused on push, and the last error message.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteRequest {
    public static Set<String> failedIds = ConcurrentHashMap.newKeySet();
    public static String errorMessage;

    /** Sends the request (body as JSON when not null) and returns the decoded JSON answer. */
    static Object send(String method, URL url, Map<String, Object> headers, Object body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        c.setRequestProperty("Accept", "application/json");
        if (headers != null) {
            for (Map.Entry<String, Object> h : headers.entrySet()) c.setRequestProperty(h.getKey(), String.valueOf(h.getValue()));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(Json.encode(body));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 300 ? c.getInputStream() : c.getErrorStream()) {
            byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
            if (code >= 300) throw new IOException(method + " " + url.getPath() + ": " + code + " " + new String(bytes, "UTF-8"));
            return Json.decode(bytes);
        } finally {
            c.disconnect();
        }
    }
}
