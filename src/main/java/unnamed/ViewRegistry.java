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
}
