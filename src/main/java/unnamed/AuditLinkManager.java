/*
 * Links audits to tickets in the database that DatabaseManager hands out. addLink and removeLink
 * each read the ticket, edit copies of its property map and nested collections, and pass the whole
 * map to save. A missing ticket makes either call do nothing.
 */
package unnamed;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Links audits to tickets of the open project: the audit id in the ticket's "audits" list, the audit's informed people among the ticket's. */
public class AuditLinkManager {
    private static final AuditLinkManager instance = new AuditLinkManager();

    public static AuditLinkManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void addLink(String ticketId, String auditId, List<String> informedEmails) {
        Document ticket = DatabaseManager.getInstance().getExistingDocument(ticketId, DatabaseManager.getInstance().getDatabase());
        if (ticket == null) {
            return;
        }
        // putProperties replaces the document's whole property set, so every existing property is
        // copied first; the copy also leaves the map from getProperties untouched.
        Map<String, Object> props = new HashMap<>(ticket.getProperties());
        // A missing or non-list "audits" value starts a new list, and the contains check keeps
        // each audit id once.
        List<String> audits = props.get("audits") instanceof List ? new ArrayList<>((List<String>) props.get("audits")) : new ArrayList<>();
        if (!audits.contains(auditId)) {
            audits.add(auditId);
        }
        props.put("audits", audits);
        Map<String, Object> participants = props.get("participants") instanceof Map ? new HashMap<>((Map<String, Object>) props.get("participants")) : new HashMap<>();
        List<Object> informed = participants.get("informed") instanceof List ? new ArrayList<>((List<Object>) participants.get("informed")) : new ArrayList<>();
        // A null list adds no one but still saves the audit id. The informed list is rebuilt for
        // the check on each pass, so emails added earlier in this loop are included.
        for (String email : informedEmails == null ? new ArrayList<String>() : informedEmails) {
            if (!AppHelper.getInstance().extractEmails(new HashMap<>(Map.of("informed", informed))).contains(email)) {
                informed.add(new HashMap<>(Map.of("email", email)));
            }
        }
        participants.put("informed", informed);
        props.put("participants", participants);
        save(ticket, props);
    }

    @SuppressWarnings("unchecked")
    public void removeLink(String ticketId, String auditId) {
        Document ticket = DatabaseManager.getInstance().getExistingDocument(ticketId, DatabaseManager.getInstance().getDatabase());
        if (ticket == null || !(ticket.getProperty("audits") instanceof List)) {
            return;
        }
        Map<String, Object> props = new HashMap<>(ticket.getProperties());
        List<String> audits = new ArrayList<>((List<String>) props.get("audits"));
        // Only the audit id is dropped; informed participants added by addLink stay on the ticket.
        audits.remove(auditId);
        props.put("audits", audits);
        save(ticket, props);
    }

    /**
     * A failed write is only printed, and the caller gets no signal.
     */
    private void save(Document ticket, Map<String, Object> props) {
        try {
            ticket.putProperties(props);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }
}
