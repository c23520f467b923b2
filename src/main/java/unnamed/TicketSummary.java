/*
 * Plain bean for one audit linked to a ticket: id, name and status strings plus an archived flag,
 * each with a getter and setter and no checks. The strings start null and the flag starts false
 * until set.
 */
package unnamed;

/** An audit linked to a ticket, as the ticket screen lists it. */
public class TicketSummary {
    private String id;
    private String name;
    private String status;
    private boolean archived;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
