package unnamed;

import com.couchbase.lite.Database;
import com.couchbase.lite.Mapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The sorted ticket list views of a project database, one per sort field. Each row is keyed
 * [project, archived, sort value] and carries [members, groupId, map, ticket id, responsible,
 * last modifier, creation date, last modified date, due date].
 */
public final class ViewRegistry {
    static final String[] SORT_FIELDS = {"title", "author", "dueDate", "creationDate", "lastModifiedDate"};

    private ViewRegistry() {
    }

    /** Defines the views on the database of the project with that id. */
    public static void register(Database database, String projectId) {
        for (String field : SORT_FIELDS) {
            database.getView("tickets/" + field).setMap(mapperFor(field), "1." + projectId);
        }
        database.getView("tickets/default").setMap(mapperFor("lastModifiedDate"), "1." + projectId);
    }

    @SuppressWarnings("unchecked")
    private static Mapper mapperFor(String field) {
        return (rec, emitter) -> {
            if (!"IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
                return;
            }
            Map<String, Object> content = map(rec.get("content"));
            Map<String, Object> dates = map(rec.get("dates"));
            HashMap<String, Object> participants = (HashMap<String, Object>) rec.get("participants");
            Object sortValue;
            switch (field) {
                case "title": sortValue = content.get("title"); break;
                case "author": sortValue = map(content.get("author")).get("email"); break;
                case "dueDate": sortValue = map(rec.get("plan")).get("dueDate"); break;
                default: sortValue = dates.get(field);
            }
            emitter.emit(Arrays.asList(rec.get("project"), rec.get("archived") != null, sortValue == null ? "" : sortValue.toString()),
                    Arrays.asList(AppHelper.getInstance().extractEmails(participants), rec.get("groupId"), rec.get("map"), rec.get("_id"),
                            participants == null ? null : map(participants.get("responsible")).get("email"),
                            map(content.get("lastmodifier")).get("email"), dates.get("creationDate"), dates.get("lastModifiedDate"),
                            map(rec.get("plan")).get("dueDate")));
        };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    /**
     * The sorted audit list views, as TaskLoader reads them: rows keyed [project, archived, sort
     * value] carrying [members, groupId, template, status, responsible, creator, last modifier,
     * informed]. The default view serves the text search: [members, tags, name, short id].
     */
    public static com.couchbase.lite.View defaultView(Database db) { return auditView(db, "search"); }
    public static com.couchbase.lite.View lastModifiedDateView(Database db) { return auditView(db, "lastModifiedDate"); }
    public static com.couchbase.lite.View authorView(Database db) { return auditView(db, "author"); }
    public static com.couchbase.lite.View titleView(Database db) { return auditView(db, "title"); }
    public static com.couchbase.lite.View completionDateView(Database db) { return auditView(db, "completionDate"); }
    public static com.couchbase.lite.View creationDateView(Database db) { return auditView(db, "creationDate"); }
    public static com.couchbase.lite.View dueDateView(Database db) { return auditView(db, "dueDate"); }

    @SuppressWarnings("unchecked")
    private static com.couchbase.lite.View auditView(Database db, String field) {
        com.couchbase.lite.View view = db.getView("audits/" + field);
        view.setMap((rec, emitter) -> {
            if (!"IB.EdBundle.Document.Audit".equals(rec.get("type"))) {
                return;
            }
            HashMap<String, Object> participants = (HashMap<String, Object>) rec.get("participants");
            java.util.ArrayList<String> members = AppHelper.getInstance().extractEmails(participants);
            if (field.equals("search")) {
                Object tags = rec.get("tags");
                emitter.emit(Arrays.asList(members, tags instanceof java.util.List ? tags : new java.util.ArrayList<>(),
                        String.valueOf(rec.get("name")), IdUtils.shortId(rec.get("_id").toString(), 6)), null);
                return;
            }
            Map<String, Object> dates = map(rec.get("dates"));
            Object sortValue = field.equals("title") ? rec.get("name") : field.equals("author") ? map(rec.get("author")).get("email") : dates.get(field);
            java.util.ArrayList<String> informed = new java.util.ArrayList<>();
            if (participants != null && participants.get("informed") instanceof java.util.List) {
                for (Object person : (java.util.List<Object>) participants.get("informed")) {
                    informed.add(String.valueOf(map(person).get("email")));
                }
            }
            emitter.emit(Arrays.asList(rec.get("project"), rec.get("archived") != null, sortValue == null ? "" : sortValue.toString()),
                    Arrays.asList(members, rec.get("groupId"), rec.get("template"), rec.get("status"),
                            participants == null ? null : map(participants.get("responsible")).get("email"),
                            map(rec.get("author")).get("email"), map(rec.get("lastmodifier")).get("email"), informed));
        }, "1");
        return view;
    }
}
