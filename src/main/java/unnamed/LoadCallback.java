package unnamed;

import com.dradenia.model.ticket.EDMapGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Receives the map groups TicketMapLoader built, with tag -> group id -> map ids.
 */
public interface LoadCallback {
    /**
     * Each tag maps group ids to the map ids carrying that tag.
     */
    void onLoaded(ArrayList<EDMapGroup> groups, Map<String, HashMap<String, Set<String>>> tagGroups);
}
