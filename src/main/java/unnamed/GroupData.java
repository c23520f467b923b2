package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A group of maps (or of audit templates): its id, its name, its maps and their ticket count. */
public class GroupData {
    private final String groupId;
    private final String groupName;
    /**
     * Starts empty and is filled through getSubGroups, which returns this list, not a copy.
     */
    private final List<SubGroup> subGroups = new ArrayList<>();
    private double ticketCount;

    public GroupData(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * getId and getName return the same fields as getGroupId and getGroupName.
     */
    public String getId() {
        return groupId;
    }

    public String getName() {
        return groupName;
    }

    public List<SubGroup> getSubGroups() {
        return subGroups;
    }

    public void setTicketCount(double ticketCount) {
        this.ticketCount = ticketCount;
    }
}
