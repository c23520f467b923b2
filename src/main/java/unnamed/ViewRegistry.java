package unnamed;

import com.couchbase.lite.Database;
import com.couchbase.lite.Mapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The sorted ticket list views of a project database, one per sort field, as TicketQuery reads
 * them. Each row is keyed [project, archived, sort value] and carries [members, groupId, map,
 * state, responsible, last modifier, the dates other than the sort field (creation, last
 * modified, due; on the creationDate view due, then last modified), tags, consulted, reporter,
 * informed]. The default view serves the text search:
 * [members, reversed id, title, body, responsible].
 */
public final class ViewRegistry {
    /**
     * Each name becomes the view "tickets/<name>"; "default" names the search view, not a sort
     * field.
     */
    static final String[] SORT_FIELDS = {"title", "author", "dueDate", "creationDate", "lastModifiedDate", "default"};

    private ViewRegistry() {
    }

    /** Defines the views on the database of the project with that id. */
    public static void register(Database database, String projectId) {
        // Only the ticket views are defined here; each audit view is defined when its getter is
        // first called.
        for (String field : SORT_FIELDS) {
            ticketView(database, field);
        }
    }

    /** The ticket view sorted by that field ("default" for the search view). */
    public static com.couchbase.lite.View ticketView(Database database, String field) {
        com.couchbase.lite.View view = database.getView("tickets/" + field);
        // Raise "2" whenever the emitted key or value changes; while the version stays the same,
        // rows indexed by the earlier mapper are kept.
        view.setMap(mapperFor(field), "2");
        return view;
    }

    @SuppressWarnings("unchecked")
    private static Mapper mapperFor(String field) {
        return (rec, emitter) -> {
            // Only ticket documents enter these views; every other type emits nothing.
            if (!"IB.EdBundle.Document.Ticket".equals(rec.get("type"))) {
                return;
            }
            Map<String, Object> content = map(rec.get("content"));
            Map<String, Object> dates = map(rec.get("dates"));
            // Only a HashMap counts as participants; anything else reads as no participants.
            HashMap<String, Object> participants = rec.get("participants") instanceof HashMap ? (HashMap<String, Object>) rec.get("participants") : new HashMap<>();
            String title = text(content.get("title")), creation = text(dates.get("creationDate")), due = text(map(rec.get("plan")).get("dueDate"));
            // Without a lastModifiedDate the creation date is used, so a ticket never edited sorts
            // by its creation.
            String modified = dates.containsKey("lastModifiedDate") ? text(dates.get("lastModifiedDate")) : creation;
            String responsible = text(map(participants.get("responsible")).get("email"));
            // Arrays.asList of the single member list makes it one element, so the positions after
            // it stay fixed whatever the member count.
            java.util.ArrayList<Object> value = new java.util.ArrayList<>(Arrays.asList(AppHelper.getInstance().extractEmails(participants)));
            Object sortValue;
            switch (field) {
                case "default":
                    // The id is stored reversed ("tkt-101" becomes "101-tkt"); search rows sort by
                    // last modification.
                    value.addAll(Arrays.asList(new StringBuilder(text(rec.get("_id"))).reverse().toString(), title, text(content.get("body")), responsible));
                    // archived is true whenever the property exists, whatever its value.
                    emitter.emit(Arrays.asList(rec.get("project"), rec.get("archived") != null, modified), value);
                    return;
                case "title": sortValue = title; break;
                case "author": sortValue = text(map(content.get("author")).get("email")); break;
                case "dueDate": sortValue = due; break;
                case "creationDate": sortValue = creation; break;
                // "lastModifiedDate", and any name not listed, sorts by the modified date.
                default: sortValue = modified;
            }
            value.addAll(Arrays.asList(rec.get("groupId"), rec.get("map"), text(map(rec.get("state")).get("state")), responsible,
                    text(map(content.get("lastmodifier")).get("email"))));
            // the sort field's own date is the key, so the value holds only the other dates
            value.addAll(field.equals("dueDate") ? Arrays.asList(creation, modified) : field.equals("creationDate") ? Arrays.asList(due, modified)
                    : field.equals("lastModifiedDate") ? Arrays.asList(creation, due) : Arrays.asList(creation, modified, due));
            // tags are copied only when they form a List; consulted and informed become email
            // lists, with "" for a person without an email.
            value.addAll(Arrays.asList(rec.get("tags") instanceof java.util.List ? new java.util.ArrayList<>((java.util.List<Object>) rec.get("tags")) : new java.util.ArrayList<>(),
                    emails(participants.get("consulted")), text(map(participants.get("reporter")).get("email")), emails(participants.get("informed"))));
            emitter.emit(Arrays.asList(rec.get("project"), rec.get("archived") != null, sortValue), value);
        };
    }

    /**
     * Missing fields emit "" rather than null.
     */
    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static java.util.ArrayList<String> emails(Object people) {
        java.util.ArrayList<String> emails = new java.util.ArrayList<>();
        if (people instanceof java.util.List) {
            for (Object person : (java.util.List<?>) people) {
                emails.add(text(map(person).get("email")));
            }
        }
        return emails;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        // Anything not a Map, null included, reads as an empty map, so chained lookups never
        // throw.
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
        // Each call sets the map again under version "1"; rows indexed earlier stay while that
        // version holds.
        com.couchbase.lite.View view = db.getView("audits/" + field);
        view.setMap((rec, emitter) -> {
            if (!"IB.EdBundle.Document.Audit".equals(rec.get("type"))) {
                return;
            }
            HashMap<String, Object> participants = (HashMap<String, Object>) rec.get("participants");
            java.util.ArrayList<String> members = AppHelper.getInstance().extractEmails(participants);
            if (field.equals("search")) {
                Object tags = rec.get("tags");
                // Search rows carry no value and their key starts with the members, not the
                // project.
                emitter.emit(Arrays.asList(members, tags instanceof java.util.List ? tags : new java.util.ArrayList<>(),
                        String.valueOf(rec.get("name")), IdUtils.shortId(rec.get("_id").toString(), 6)), null);
                return;
            }
            Map<String, Object> dates = map(rec.get("dates"));
            // title sorts by name and author by the author's email; every other field by that
            // entry in dates.
            Object sortValue = field.equals("title") ? rec.get("name") : field.equals("author") ? map(rec.get("author")).get("email") : dates.get(field);
            java.util.ArrayList<String> informed = new java.util.ArrayList<>();
            // informed stays empty when participants is missing or holds no list of people.
            if (participants != null && participants.get("informed") instanceof java.util.List) {
                for (Object person : (java.util.List<Object>) participants.get("informed")) {
                    informed.add(String.valueOf(map(person).get("email")));
                }
            }
            // A missing sort value is keyed as "", never null.
            emitter.emit(Arrays.asList(rec.get("project"), rec.get("archived") != null, sortValue == null ? "" : sortValue.toString()),
                    Arrays.asList(members, rec.get("groupId"), rec.get("template"), rec.get("status"),
                            participants == null ? null : map(participants.get("responsible")).get("email"),
                            map(rec.get("author")).get("email"), map(rec.get("lastmodifier")).get("email"), informed));
        }, "1");
        return view;
    }
}
