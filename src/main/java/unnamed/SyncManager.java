/*
 * Rewrites a ticket's revision properties map in place from an edited TicketRecord: the archive
 * stamp, content, state, dates, participants, plan and tags. Nested maps read from the input are
 * copied into new HashMaps, changed, then put back, so the original nested map objects are never
 * modified. Each person becomes an email-plus-type map built by person. One shared instance is
 * reached through getInstance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes an edited ticket's state into the properties of its next revision, the way the sync
 * server stores a ticket (content, state, dates, participants, plan, tags, archived).
 */
public class SyncManager {
    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    /** The revision is dated serverUpdatedAt and names the current user as its last modifier. */
    public void applyChanges(Map<String, Object> content, String serverUpdatedAt, TicketRecord ticket) {
        Object archived = content.get("archived");
        // An archived ticket keeps its existing archive stamp, or takes serverUpdatedAt when it
        // has none, and an unarchived ticket gets null. For example, an archived ticket with no
        // stamp and serverUpdatedAt T stores T.
        content.put("archived", ticket.isArchived() ? (archived != null ? archived : serverUpdatedAt) : null);

        // The content, dates and participants maps must be present in the input, since copying a
        // null map throws here.
        HashMap<String, Object> body = new HashMap<>((Map<String, Object>) content.get("content"));
        body.put("title", ticket.getTitle());
        body.put("body", ticket.getDescription());
        body.put("lastmodifier", person(AttachmentStore.getUserEmail()));
        content.put("content", body);

        HashMap<String, Object> state = new HashMap<>();
        state.put("state", ticket.getState().toLowerCase());
        state.put("type", "IB.EdBundle.Document.State");
        content.put("state", state);

        HashMap<String, Object> dates = new HashMap<>((Map<String, Object>) content.get("dates"));
        dates.put("lastModifiedDate", serverUpdatedAt);
        content.put("dates", dates);

        HashMap<String, Object> participants = new HashMap<>((Map<String, Object>) content.get("participants"));
        participants.put("consulted", people(ticket.getConsultedRecipients()));
        participants.put("informed", people(ticket.getInformedEmails()));
        String responsible = ticket.getResponsibleEmail();
        // A missing or empty responsible email removes the key instead of writing a person without
        // an email.
        if (responsible == null || responsible.isEmpty())
            participants.remove("responsible");
        else
            participants.put("responsible", person(responsible));
        content.put("participants", participants);

        HashMap<String, Object> plan = new HashMap<>();
        plan.put("dueDate", ticket.getDueDate());
        plan.put("type", "IB.EdBundle.Document.Plan");
        content.put("plan", plan);

        content.put("tags", ticket.getTags());
    }

    private static HashMap<String, String> person(String email) {
        HashMap<String, String> person = new HashMap<>();
        person.put("email", email == null ? null : email.toLowerCase(Locale.ROOT).trim());
        person.put("type", "IB.EdBundle.Document.Person");
        return person;
    }

    private static List<Map<String, String>> people(List<String> emails) {
        List<Map<String, String>> people = new ArrayList<>();
        // An empty list gives an empty list, and a null list throws here.
        for (String email : emails)
            people.add(person(email));
        return people;
    }
}
