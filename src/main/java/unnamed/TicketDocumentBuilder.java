/*
 * Writes an EDTicketInfo's data into a ticket document map, filling the caller's map in place and
 * returning it. buildDocument stores the ticket and the map in fields, and each build method reads
 * those fields, so they only work after buildDocument has set them. A non-null "_rev" marks a
 * document already stored: author, attachments, location, a stored reporter and audits are then
 * copied from the map instead of rebuilt. putGroupId and buildLocation read the document's "map"
 * value and, unless it is "EDGeomapMapID", look up the map document through AppConfig's database.
 */
package unnamed;

import com.dradenia.model.ticket.EDTicketInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills a ticket document map with the ticket's data
 */

public class TicketDocumentBuilder {
    /**
     * Inputs of the current buildDocument call, replaced on every call of the shared instance.
     */
    public Map<String, Object> document;
    public EDTicketInfo ticket;
    public static TicketDocumentBuilder instance;

    /**
     * Returns an instance of {@link TicketDocumentBuilder}
     * @return a {@link TicketDocumentBuilder}
     */
    public static TicketDocumentBuilder getInstance() {
        // Created lazily on first use, without locking.
        if (instance==null){
            instance=new TicketDocumentBuilder();
        }

        return instance;
    }

    /**
     * Builds a document from the ticket
     * @param document the document
     * @param ticket the ticket
     * @return the document
     */
    public Map<String, Object> buildDocument(Map<String, Object> document, EDTicketInfo ticket){
        // Set before any build step, since those read this.ticket and this.document rather than
        // parameters.
        this.ticket = ticket;
        this.document = document;
        document.put("archived", ticket.getTicketArchived());
        // buildContent runs before this put, so it still sees the stored "content" of the existing
        // document.
        document.put("content",this.buildContent());
        document.put("dates",this.buildDates());
        document.put("participants", this.buildParticipants());
        document.put("plan",this.buildPlan());
        document.put("location",this.buildLocation());
        document.put("audits",this.buildAudits());
        document.put("tags",ticket.getTags());
        // the ticket screen adds each save's entries to the stored timeline list
        document.putIfAbsent("timeline", new ArrayList<>());

        // putGroupId calls equals on the value of "map", which this method never sets, so the
        // caller must have put a non-null "map".
        this.putState(document);
        this.putGroupId();
        return document;
    }

    /**
     * Builds ticket title, body, attachments and author
     * @return the ticket content subsection
     */
    public final HashMap<String, Object> buildContent() {
        HashMap<String, Object> content = new HashMap<>();
        HashMap<String, String> lastModifier = new HashMap<>();
        HashMap<String, String> author = new HashMap<>();
        try {
            content.put("type", "IB.EdBundle.Document.Note");
            content.put("title", ticket.getTicketTitle());
            content.put("body", ticket.getTicketDescription());
            lastModifier.put("type", "IB.EdBundle.Document.Person");
            lastModifier.put("email", AttachmentStore.getUserEmail());
            content.put("lastmodifier", lastModifier);

            // For a stored document the old author and attachments are kept; the stored "content"
            // must be a HashMap or the cast throws, which the catch does not handle.
            if (this.document.get("_rev") != null) {
                content.put("author", ((HashMap) this.document.get("content")).get("author"));
                content.put("attachments",((HashMap) this.document.get("content")).get("attachments"));

            } else {
                // A new document makes the current user the author and takes attachment names from
                // the ticket.
                author.put("type", "IB.EdBundle.Document.Person");
                author.put("email", AttachmentStore.getUserEmail());
                content.put("author", author);
                content.put("attachments", this.ticket.getAttachmentNameList());
            }
        }
        // missing data leaves the content partially filled
        catch (NullPointerException e) {

        }
        // After a NullPointerException, whatever keys were put before it are returned.
        return content;

    }

    /**
     * Builds creation date and last modified date
     * @return the ticket dates subsection
     */
    public final HashMap<String, String> buildDates(){
        HashMap<String, String> dates = new HashMap<>();
        dates.put("creationDate", ticket.getTicketCreationDate());
        dates.put("lastModifiedDate", ticket.getTicketLastModifiedDate());
        //creationDate, lastModifiedDate
        return dates;
    }

    public final void putGroupId(){
        // The geomap map always gets "EDGeomapGroupID" without a database lookup.
        if (this.document.get("map").equals("EDGeomapMapID")){
            document.put("groupId", "EDGeomapGroupID");
        }
        else{
            // Other maps copy "groupId" from their map document when it has one, and otherwise
            // fall back to "EDGeomapGroupID".
            if(AppConfig.getInstance().getDatabaseManager().getDatabase().getDocument(ticket.getTicketMapID()).getProperties().containsKey("groupId")){
                this.document.put("groupId", AppConfig.getInstance().getDatabaseManager().getDatabase().getDocument(ticket.getTicketMapID()).getProperties().get("groupId"));
            }else {
                document.put("groupId", "EDGeomapGroupID");
            }
        }
    }

    /**
     * Builds locationX, locationY, map zoom level
     * @return the location subsection
     */
    public final HashMap<String, Object> buildLocation(){
        HashMap<String, Object> location = new HashMap<>();
        // an existing document keeps its stored location
        if (this.document.get("_rev") != null){
            // Returns the stored location object itself, so nothing from the ticket, including a
            // new position, is applied.
            return (HashMap<String, Object>) this.document.get("location");
        }
        location.put("x",ticket.getLocationX());
        location.put("y",ticket.getLocationY());
        // The zoom level is stored as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        location.put("zoom",Integer.parseInt(ticket.getMapZoomLevel()));
        location.put("type", "IB.EdBundle.Document.Location");
        location.put("latitude", ticket.getLatitude());
        location.put("longitude", ticket.getLongitude());
        // set revision dependent on map
        if(this.document.get("map").toString().equals("EDGeomapMapID")){
            location.put("rev","0");
        }else {
            location.put("rev", AppConfig.getInstance().getDatabaseManager().getDatabase().getDocument(ticket.getTicketMapID()).getCurrentRevisionId());
        }
        return location;
    }

    /**
     * Builds consulted, informed, responsible and reporter
     * @return the participants subsection
     */
    public final HashMap<String, Object> buildParticipants(){
        HashMap<String, Object> participants = new HashMap<>();
        participants.put("type", "IB.EdBundle.Document.Participants");
        /*
        * Consulted people emails
        * */
        ArrayList<Map<String, String>> consulted = new ArrayList<>();
        for(int i = 0; i < this.ticket.getConsultedEmailsList().size(); i++){
            Map<String, String> p = new HashMap<>();
            p.put("email", this.ticket.getConsultedEmailsList().get(i).toLowerCase().trim());
            p.put("type", "IB.EdBundle.Document.Person");
            consulted.add(p);
        }

        participants.put("consulted", consulted);
        /*
         * Informed people emails
         * */
        ArrayList<Map<String, String>> informed = new ArrayList<>();
        for(int i = 0; i < this.ticket.getInformedEmailsList().size(); i++){
            Map<String, String> p = new HashMap<>();
            p.put("email", this.ticket.getInformedEmailsList().get(i).toLowerCase().trim());
            p.put("type", "IB.EdBundle.Document.Person");
            informed.add(p);
        }

        participants.put("informed", informed);
        /*
         * Responsible person
         * */
        Map<String, String> responsible = new HashMap<>();
        // The responsible key is written only when the status is not exactly "created", a
        // case-sensitive match.
        if(!(this.ticket.getTicketStatusIcon().equals("created"))) {
            responsible.put("email", this.ticket.getTicketResponsibleEmailId().toLowerCase().trim());
            responsible.put("type", "IB.EdBundle.Document.Person");
            participants.put("responsible", responsible);
        }
        /*
        * Reporter
        */
        if(this.document.get("_rev") != null && (((HashMap)this.document.get("participants")).containsKey("reporter"))){
            participants.put("reporter", ((HashMap)this.document.get("participants")).get("reporter"));
        }else if (TicketRepository.getInstance().isCurrentUserReporterOnly()) {
            Map<String, String> reporter = new HashMap<>();
            reporter.put("email", AttachmentStore.getUserEmail());
            reporter.put("type", "IB.EdBundle.Document.Person");
            participants.put("reporter", reporter);
        }
        return participants;
    }

    /**
     * Builds dueDate
     * @return the plan subsection
     */
    public final HashMap<String,Object> buildPlan(){
        HashMap<String, Object> plan = new HashMap<>();
        // a set due date gets a midnight UTC time suffix
        if (this.ticket.getTicketDueDate().length()!=0 && !this.ticket.getTicketDueDate().equals("N/A")) {
            plan.put("dueDate", this.ticket.getTicketDueDate() + "T00:00:00.000Z");
        }else{
            // An empty or "N/A" due date stores an empty string and also sets the ticket's due
            // date to "N/A".
            plan.put("dueDate", "");
            this.ticket.setTicketDueDate("N/A");
        }
        plan.put("type", "IB.EdBundle.Document.Plan");
        return plan;
    }

    public final void putState(Map<String,Object> document){
        HashMap<String, String> state = new HashMap<>();
        // The status is stored lowercased, so "Created" becomes "created".
        state.put("state", this.ticket.getTicketStatusIcon().toLowerCase());
        state.put("type", "IB.EdBundle.Document.State");
        document.put("state", state);
    }

    public final List<String> buildAudits(){
        // Stored audits are returned as the same list; a new document, or one without audits, gets
        // an empty list.
        if (this.document.get("_rev") != null && this.document.containsKey("audits")){
            return (List<String>) this.document.get("audits");
        }
        return new ArrayList<>();
    }
}
