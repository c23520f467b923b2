// Stand-in for the sync server (a Couchbase Sync Gateway) that the app's replications talk to:
// a com.sun.net.httpserver handler serving, under "/sync/<db>/", the documents of each project
// database: GET _changes (since a sequence; filter ED_Filters/RolesFilterTicketsAndAudits_V5_0
// with an email, or _doc_ids with doc_ids) and POST _bulk_docs (pushed revisions). Every request
// needs "Authorization: Bearer <token>". This is the protocol of stubs/com/couchbase/lite's
// Replication, not the real gateway's.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SyncEndpoints implements HttpHandler {
    private static final String ROLES_FILTER = "ED_Filters/RolesFilterTicketsAndAudits_V5_0";

    /** One project database: its documents (with _rev) and the sequence of each one's last change. */
    private static final class Db {
        final Map<String, JsonObject> docs = new LinkedHashMap<>();
        final Map<String, Long> seqs = new HashMap<>();
        long seq;

        void store(JsonObject doc) {
            String id = doc.get("_id").getAsString();
            docs.put(id, doc);
            seqs.put(id, ++seq);
        }
    }

    private final Map<String, Db> dbs = new HashMap<>();
    private final Gson gson = new Gson();

    /** databases: db name -> JSON array of documents, each with "_id". */
    public SyncEndpoints(JsonObject databases) {
        for (Map.Entry<String, JsonElement> e : databases.entrySet()) {
            Db db = new Db();
            for (JsonElement d : e.getValue().getAsJsonArray()) {
                JsonObject doc = d.getAsJsonObject().deepCopy();
                if (!doc.has("_rev")) doc.addProperty("_rev", "1-" + md5(doc.toString()));
                db.store(doc);
            }
            dbs.put(e.getKey(), db);
        }
    }

    /** The documents a database holds now: its seed and what was pushed since. */
    public JsonArray docs(String name) {
        JsonArray out = new JsonArray();
        Db db = dbs.getOrDefault(name, new Db());
        synchronized (db) {
            db.docs.values().forEach(out::add);
        }
        return out;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String[] parts = ex.getRequestURI().getPath().split("/");   // "", "sync", db, op
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.matches("Bearer \\S+") || auth.equals("Bearer null")) {
                send(ex, 401, error("unauthorized", "a Bearer token is needed"));
                return;
            }
            Db db = parts.length == 4 ? dbs.get(parts[2]) : null;
            if (db == null) {
                send(ex, 404, error("not_found", "no such database or endpoint"));
                return;
            }
            synchronized (db) {
                if (parts[3].equals("_changes") && ex.getRequestMethod().equals("GET")) {
                    changes(ex, db, query(ex.getRequestURI().getRawQuery()));
                } else if (parts[3].equals("_bulk_docs") && ex.getRequestMethod().equals("POST")) {
                    JsonObject body = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    send(ex, 201, bulkDocs(db, body.getAsJsonArray("docs")));
                } else {
                    send(ex, 404, error("not_found", "no such endpoint"));
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, error("bad_request", String.valueOf(e.getMessage())));
        }
    }

    private void changes(HttpExchange ex, Db db, Map<String, String> q) throws IOException {
        long since = Long.parseLong(q.getOrDefault("since", "0"));
        String filter = q.get("filter");
        List<String> docIds = null;
        if ("_doc_ids".equals(filter)) {
            docIds = new ArrayList<>();
            for (JsonElement id : JsonParser.parseString(q.get("doc_ids")).getAsJsonArray()) docIds.add(id.getAsString());
        } else if (filter != null && !filter.equals(ROLES_FILTER)) {
            send(ex, 400, error("bad_request", "unknown filter: " + filter));
            return;
        }
        List<Map.Entry<String, Long>> changed = new ArrayList<>(db.seqs.entrySet());
        changed.removeIf(e -> e.getValue() <= since);
        changed.sort(Map.Entry.comparingByValue());
        JsonArray results = new JsonArray();
        for (Map.Entry<String, Long> e : changed) {
            JsonObject doc = db.docs.get(e.getKey());
            if (docIds != null ? !docIds.contains(e.getKey()) : filter != null && q.get("email") != null && !visibleTo(doc, q.get("email"))) continue;
            JsonObject row = new JsonObject();
            row.addProperty("seq", e.getValue());
            row.addProperty("id", e.getKey());
            row.add("doc", doc);
            results.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.addProperty("last_seq", db.seq);
        send(ex, 200, out);
    }

    /**
     * The roles filter: tickets and audits only where the email takes part (any role, or as
     * author), map documents never (the app pulls those it needs by id), everything else and
     * deletions always.
     */
    private static boolean visibleTo(JsonObject doc, String email) {
        if (doc.has("_deleted")) return true;
        String type = doc.has("type") && doc.get("type").isJsonPrimitive() ? doc.get("type").getAsString() : "";
        if (type.equals("IB.EdBundle.Document.Map")) return false;
        if (!type.equals("IB.EdBundle.Document.Ticket") && !type.equals("IB.EdBundle.Document.Audit")) return true;
        String needle = "\"email\":\"" + email.toLowerCase(Locale.ROOT) + "\"";
        JsonElement people = doc.get("participants");
        JsonElement author = doc.has("author") ? doc.get("author") : doc.has("content") && doc.get("content").isJsonObject() ? doc.getAsJsonObject("content").get("author") : null;
        return people != null && people.toString().toLowerCase(Locale.ROOT).contains(needle)
                || author != null && author.toString().toLowerCase(Locale.ROOT).contains(needle);
    }

    /** Stores each pushed revision unless the server's revision of that document wins. */
    private JsonArray bulkDocs(Db db, JsonArray docs) {
        JsonArray out = new JsonArray();
        for (JsonElement d : docs) {
            JsonObject doc = d.getAsJsonObject();
            JsonObject r = new JsonObject();
            String id = doc.has("_id") ? doc.get("_id").getAsString() : null;
            String rev = doc.has("_rev") ? doc.get("_rev").getAsString() : null;
            r.addProperty("id", id);
            JsonObject old = id == null ? null : db.docs.get(id);
            String missing = missingAttachment(doc);
            if (id == null || rev == null || !rev.matches("\\d+-\\w+")) {
                r.addProperty("error", "bad_request");
                r.addProperty("reason", "_id and _rev are needed");
            } else if (missing != null) {
                r.addProperty("error", "missing_attachment");
                r.addProperty("reason", missing);
            } else {
                if (old == null || wins(rev, old.get("_rev").getAsString())) db.store(doc);
                r.addProperty("rev", rev);
            }
            out.add(r);
        }
        return out;
    }

    private static String missingAttachment(JsonObject doc) {
        if (!doc.has("_attachments")) return null;
        for (Map.Entry<String, JsonElement> a : doc.getAsJsonObject("_attachments").entrySet()) {
            if (!a.getValue().getAsJsonObject().has("data")) return a.getKey();
        }
        return null;
    }

    private static boolean wins(String a, String b) {
        int ga = Integer.parseInt(a.substring(0, a.indexOf('-'))), gb = Integer.parseInt(b.substring(0, b.indexOf('-')));
        return ga != gb ? ga > gb : a.compareTo(b) > 0;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject error(String error, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("reason", reason);
        return o;
    }

    private void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
