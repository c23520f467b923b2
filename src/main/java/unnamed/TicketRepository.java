/*
 * Gathers ticket, audit, file and contact queries and edits over Couchbase Lite databases, mostly
 * the current project's database reached through AppConfig, or a ProjectSync passed in. Most list
 * methods run a design-document view under "ed", take one element from each row's key or value,
 * then deduplicate and sort it for pickers and filters. The title and description lists keep their
 * raw values in the public titles and descriptions sets after the first load, so later calls reuse
 * that load whichever ProjectSync they are given. Role checks read boolean flags from the project
 * presenter or participant maps in a ticket document and compare stored emails with the current
 * user's email. The write paths (toggleArchive, clearArchived, addContact) copy a document's
 * properties into a new map, change it and save it with putProperties.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.View;
import com.couchbase.lite.support.LazyJsonArray;
import com.dradenia.edcontrols.AppController;
import com.dradenia.model.UserContactInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used as a lazily created singleton; the title and description caches live on that instance, so
 * every caller going through getInstance shares them.
 */
public class TicketRepository {

    /**
     * Null until getTitleList or getTitleListFor first runs; afterwards it holds the capitalized
     * titles, and setting it back to null makes the next call query the view again.
     */
    public Set<String> titles;
    /**
     * Same caching rule as titles, filled by getDescriptionList or getDescriptionListFor from
     * value element 1 of the title-and-description view.
     */
    public Set<String> descriptions;
    public static TicketRepository instance;

    /**
     * The first call creates the instance; the check-then-assign has no locking, so it relies on
     * callers reaching it from one thread.
     */
    public static TicketRepository getInstance() {
        if (instance == null) {
            instance = new TicketRepository();
        }
        return instance;
    }


    public void sendAttachments(String docId, Handler handler) {
        Document doc = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(docId);
        // Returns without posting any message when no document comes back.
        if (doc == null) {
            return;
        }
        HashMap<String, Object> contentMap = (HashMap<String, Object>) doc.getCurrentRevision().getProperty("content");
        ArrayList<String> attachmentNames = (ArrayList<String>) contentMap.get("attachments");
        Attachment fileAtchmt1 = null;
        Attachment fileAtchmt2 = null;
        try {
            // An empty name list makes get(0) in the last branch throw; the outer catch swallows
            // it, so no message is posted at all.
            if (attachmentNames.size() > 2) {
                String fileName = AppUtils.getInstance().getThumbnailName(attachmentNames.get(1));
                fileAtchmt1 = doc.getCurrentRevision().getAttachment(fileName);
                fileName = AppUtils.getInstance().getThumbnailName(attachmentNames.get(2));
                fileAtchmt2 = doc.getCurrentRevision().getAttachment(fileName);
            } else if (attachmentNames.size() == 2) {
                String fileName = AppUtils.getInstance().getThumbnailName(attachmentNames.get(1));
                fileAtchmt1 = doc.getCurrentRevision().getAttachment(fileName);
                fileName = AppUtils.getInstance().getThumbnailName(attachmentNames.get(0));
                fileAtchmt2 = doc.getCurrentRevision().getAttachment(fileName);
            } else {
                String fileName = AppUtils.getInstance().getThumbnailName(attachmentNames.get(0));
                fileAtchmt1 = doc.getCurrentRevision().getAttachment(fileName);
            }

            // Each message is still posted when its attachment is absent: a null attachment or a
            // failing getContent sends null as the message object. With a single name, fileAtchmt2
            // stays null, so message 2 always carries null.
            try {
                handler.sendMessage(handler.obtainMessage(1, fileAtchmt1.getContent()));
            } catch (Exception e) {
                handler.sendMessage(handler.obtainMessage(1, null));
            }
            try {
                handler.sendMessage(handler.obtainMessage(2, fileAtchmt2.getContent()));
            } catch (Exception e1) {
                handler.sendMessage(handler.obtainMessage(2, null));
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Returns 1 when the accountable or support flag is true, otherwise 2; for example {"support":
     * true} gives 1 and {"accountable": false, "reporter": true} gives 2. A key stored with a null
     * value throws NullPointerException when its Boolean is unboxed.
     */
    public int getRoleLevel(HashMap<String, Boolean> roles) {
        int result = 2;
        if ((roles.containsKey("accountable") && roles.get("accountable")) || (roles.containsKey("support") && roles.get("support"))) {
            result = 1;
        }
        return result;
    }

    /**
     * Collects the trimmed key element 1 of every row in the ticketIdsForEmailProjects view whose
     * key element 2 trims to "responsible". The HashSet drops duplicates and the result is sorted
     * in natural string order. Any exception, such as a key element that is not a String, ends the
     * scan, and whatever was collected so far is still returned sorted.
     */
    public ArrayList<String> getResponsibleTicketIds(ProjectSync sync) {
        Set<String> emailArray = new HashSet<>();
        View views = sync.getDatabase().getView(String.format("%s/%s", "ed", "ticketIdsForEmailProjects"));
        // The live query is used for a single result: run returns the enumerator and stop is
        // called straight after, before the rows are iterated.
        LiveQuery query = views.createQuery().toLiveQuery();
        try {
            QueryEnumerator result = query.run();
            query.stop();
            if (result != null) {
                for (Iterator<QueryRow> it = result; it.hasNext();) {
                    QueryRow row = it.next();
                    LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();

                    if (((String)complexKeyArray.get(2)).trim().equals("responsible")){
                        emailArray.add(((String)complexKeyArray.get(1)).trim());
                    }
                }
            }
        } catch (Exception e) {
        }
        ArrayList<String>arrayList = new ArrayList<>();
        arrayList.addAll(emailArray);
        Collections.sort(arrayList);
        return arrayList;
    }

    /**
     * Loads titles from value element 0 of the AllTicketsTitleAndDecription view only while the
     * cache is null, so the given sync is read on the first load alone. It then splits the cached
     * titles into symbol, number and letter groups, each sorted.
     */
    public List<String> getTitleListFor(ProjectSync sync) {
        if (titles == null) {
            titles = new HashSet<>();
            titles.clear();
            View views = sync.getDatabase().getView(String.format("%s/%s", "ed", "AllTicketsTitleAndDecription"));
            LiveQuery query = views.createQuery().toLiveQuery();
            try {
                QueryEnumerator result = query.run();
                query.stop();
                if (result != null) {
                    for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                        QueryRow row = it.next();
                        LazyJsonArray<Object> formArray = (LazyJsonArray<Object>) row.getValue();
                        titles.add(TicketRepository.getInstance().capitalize((String) formArray.get(0)));
                    }
                }
            } catch (CouchbaseLiteException | NullPointerException e) {

            }
        }
        // Remove N/A and empty entries

        List<String> copy1 = new ArrayList<>(titles);
        Collections.sort(copy1);
        titles.addAll(copy1);
        if (copy1.contains("N/A") || copy1.contains("n/a") || copy1.contains("N/a")) {
            copy1.remove("N/A");
        }
        if (copy1.contains("") || copy1.contains(" ")) {
            copy1.remove("");
        }

        ArrayList<String> symbol = new ArrayList<>();
        ArrayList<String> number = new ArrayList<>();
        ArrayList<String> character = new ArrayList<>();

        List<String> TitleList = new ArrayList<>();
        // Only the exact string "N/A" is skipped; "n/a" and "N/a" fall into the letter group.
        for (String s : titles) {
            if (s.equals("N/A")) {
                continue;
            }
            // Values added by the loading loop pass through capitalize, which trims, so a
            // non-empty entry has a non-space first character and charAt(0) after trim cannot
            // fail.
            if (s.length() > 0) {
                char firstCharacter = s.trim().charAt(0);

                // Character.isDigit and isLetter accept any Unicode digit or letter, so "É" goes
                // to the letter group, while "#" or "(" go to symbol.
                if (Character.isDigit(firstCharacter)) {
                    number.add(s);
                } else if (!Character.isLetter(firstCharacter)) {
                    symbol.add(s);
                } else {
                    character.add(s);
                }
            }
        }

        Collections.sort(symbol);
        Collections.sort(number);
        Collections.sort(character);

        // Symbols come first, then numbers, then letters, each group in natural case-sensitive
        // order. For {"Wall", "#3 door", "12 pipes", "Apple"} the result is ["#3 door", "12
        // pipes", "Apple", "Wall"].
        TitleList.addAll(symbol);
        TitleList.addAll(number);
        TitleList.addAll(character);
        return TitleList;
    }

    /**
     * A document counts as archived when its "archived" property is present and non-null;
     * toggleArchive writes a timestamp there and clearArchived writes null, which reads as not
     * archived.
     */
    public boolean isArchived(String documentId) {
        // The "EDGeomapMapID" id returns false without looking up the database.
        if (documentId.equals("EDGeomapMapID")) {
            return false;
        }
        Document document = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(documentId);
        return (document.getProperties() != null &&
                document.getProperties().containsKey("archived") &&
                document.getProperties().get("archived") != null);
    }

    /**
     * Both checks go through SessionManager, and the second is negated: when hasAccessFor returns
     * true for the presenter's project id, the result is false even if hasAccountableRole returns
     * true.
     */
    public boolean canEditTicket(ProjectSync sync) {
        ProjectInfo presenter = sync.getPresenter();
        HashMap<String, Boolean> hashMap = presenter.getRoles();
        return SessionManager.getInstance().hasAccountableRole(hashMap) && !SessionManager.getInstance().hasAccessFor(presenter.getProjectId());
    }


    /**
     * Reads the presenter's role flags: an accountable or support flag that is true gives false,
     * otherwise the reporter flag decides. For example {"reporter": true, "support": true} gives
     * false, {"reporter": true} gives true and an empty map gives false.
     */
    public boolean isReporterOnly(ProjectSync sync) {
        ProjectInfo projectInfo = sync.getPresenter();
        HashMap<String, Boolean> responsible = projectInfo.getRoles();

        if ((responsible.containsKey("accountable") && responsible.get("accountable")) ||
                (responsible.containsKey("support") && responsible.get("support"))) {
            return false;
        } else {
            return (responsible.containsKey("reporter") && responsible.get("reporter"));
        }
    }

    /**
     * Collects key element 1 of each row in the TicketsPerProjectPaginationResponsable view of the
     * current project. Duplicates are dropped with list.contains, which scans the list once per
     * row, and the list is sorted before it is returned. A null enumerator gives the empty list.
     */
    public List<String> getResponsibleProjectIds() {
        View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "TicketsPerProjectPaginationResponsable"));
        Query viewQuery = views.createQuery();
        List<String> list = new ArrayList<>();
        QueryEnumerator result = null;
        try {
            result = viewQuery.run();
            if (result == null) {
                return list;
            }
        } catch (CouchbaseLiteException e) {
        }
        for (Iterator<QueryRow> it = result; it.hasNext(); ) {
            QueryRow row = it.next();
            LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();
            if (!list.contains(complexKeyArray.get(1))) {
                list.add((String) complexKeyArray.get(1));
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Same load, grouping and ordering as getTitleListFor, but against the current project's
     * database. Both methods fill the one titles cache, so whichever runs first decides the
     * content for both.
     */
    public List<String> getTitleList() {
        if (titles == null) {
            titles = new HashSet<>();
            titles.clear();
            View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "AllTicketsTitleAndDecription"));
            LiveQuery query = views.createQuery().toLiveQuery();
            try {
                QueryEnumerator result = query.run();
                query.stop();
                if (result != null) {
                    for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                        QueryRow row = it.next();
                        LazyJsonArray<Object> formArray = (LazyJsonArray<Object>) row.getValue();
                        titles.add(TicketRepository.getInstance().capitalize((String) formArray.get(0)));
                    }
                }
            } catch (CouchbaseLiteException | NullPointerException e) {

            }
        }
        // Remove N/A and empty entries

        List<String> copy1 = new ArrayList<>(titles);
        Collections.sort(copy1);
        titles.addAll(copy1);
        if (copy1.contains("N/A") || copy1.contains("n/a") || copy1.contains("N/a")) {
            copy1.remove("N/A");
        }
        if (copy1.contains("") || copy1.contains(" ")) {
            copy1.remove("");
        }

        ArrayList<String> symbol = new ArrayList<>();
        ArrayList<String> number = new ArrayList<>();
        ArrayList<String> character = new ArrayList<>();

        List<String> TitleList = new ArrayList<>();
        for (String s : titles) {
            if (s.equals("N/A")) {
                continue;
            }
            if (s.length() > 0) {
                char firstCharacter = s.trim().charAt(0);

                if (Character.isDigit(firstCharacter)) {
                    number.add(s);
                } else if (!Character.isLetter(firstCharacter)) {
                    symbol.add(s);
                } else {
                    character.add(s);
                }
            }
        }

        Collections.sort(symbol);
        Collections.sort(number);
        Collections.sort(character);

        TitleList.addAll(symbol);
        TitleList.addAll(number);
        TitleList.addAll(character);
        return TitleList;
    }

    /**
     * Builds the tag list from value element 2 of each row, a list of tag strings, with no
     * caching, so every call runs the view again. Tags are not capitalized.
     */
    public List<String> getTags() {
        Set<String> tagSet = new HashSet<>();
        List<String> TagList = new ArrayList<>();

        View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "AllTicketsTitleAndDecription"));
        LiveQuery query = views.createQuery().toLiveQuery();
        try {
            QueryEnumerator result = query.run();
            query.stop();
            if (result != null) {
                for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                    QueryRow row = it.next();
                    LazyJsonArray<Object> formArray = (LazyJsonArray<Object>) row.getValue();
                    // A row whose tag list is null makes addAll throw NullPointerException, which
                    // is caught below. Because TagList is filled only after the whole scan, that
                    // failure returns an empty list, not a partial one.
                    tagSet.addAll((ArrayList<String>) formArray.get(2));
                }
            }
            ArrayList<String> symbol = new ArrayList<>();
            ArrayList<String> number = new ArrayList<>();
            ArrayList<String> character = new ArrayList<>();

            Set<String> copy = new HashSet<>();
            copy.addAll(tagSet);
            for (String s : copy) {
                if (s.length() > 0) {
                    char firstCharacter = s.trim().charAt(0);

                    if (Character.isDigit(firstCharacter)) {
                        number.add(s);
                    } else if (!Character.isLetter(firstCharacter)) {
                        symbol.add(s);
                    } else {
                        character.add(s);
                    }
                }
            }

            Collections.sort(symbol);
            Collections.sort(number);
            // Unlike the title and description lists, letter tags sort case-insensitively:
            // {"beta", "Alpha", "#x", "2nd"} gives ["#x", "2nd", "Alpha", "beta"].
            Collections.sort(character, String.CASE_INSENSITIVE_ORDER);
            TagList.addAll(symbol);
            TagList.addAll(number);
            TagList.addAll(character);
        } catch (CouchbaseLiteException | NullPointerException e1) {

        }
        return TagList;
    }

    /**
     * Uses value element 1 of each row and the descriptions cache; loading, failure handling,
     * grouping and ordering follow getTitleList.
     */
    public List<String> getDescriptionList() {
        if (descriptions == null) {
            descriptions = new HashSet<>();
            descriptions.clear();
            View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "AllTicketsTitleAndDecription"));
            LiveQuery query = views.createQuery().toLiveQuery();
            try {
                QueryEnumerator result = query.run();
                query.stop();
                if (result != null) {
                    for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                        QueryRow row = it.next();
                        LazyJsonArray<Object> formArray = (LazyJsonArray<Object>) row.getValue();
                        descriptions.add(TicketRepository.getInstance().capitalize((String) formArray.get(1)));
                    }
                }
            } catch (CouchbaseLiteException | NullPointerException e) {

            }
        }
        // Remove N/A and empty entries

        List<String> copy1 = new ArrayList<>(descriptions);
        Collections.sort(copy1);
        descriptions.addAll(copy1);
        if (copy1.contains("N/A") || copy1.contains("n/a") || copy1.contains("N/a")) {
            copy1.remove("N/A");
        }
        if (copy1.contains("") || copy1.contains(" ")) {
            copy1.remove("");
        }
        ArrayList<String> symbol = new ArrayList<>();
        ArrayList<String> number = new ArrayList<>();
        ArrayList<String> character = new ArrayList<>();

        List<String> DescriptionList = new ArrayList<>();
        for (String s : descriptions) {
            if (s.equals("N/A")) {
                continue;
            }
            if (s.length() > 0) {
                char firstCharacter = s.trim().charAt(0);

                if (Character.isDigit(firstCharacter)) {
                    number.add(s);
                } else if (!Character.isLetter(firstCharacter)) {
                    symbol.add(s);
                } else {
                    character.add(s);
                }
            }
        }

        Collections.sort(symbol);
        Collections.sort(number);
        Collections.sort(character);

        DescriptionList.addAll(symbol);
        DescriptionList.addAll(number);
        DescriptionList.addAll(character);

        return DescriptionList;
    }


    /**
     * Same rule as isReporterOnly, applied to the presenter of AppConfig's current project.
     */
    public boolean isCurrentUserReporterOnly() {
        ProjectSync sync = AppConfig.getInstance().getCurrentProject();
        ProjectInfo projectInfo = sync.getPresenter();
        HashMap<String, Boolean> responsible = projectInfo.getRoles();

        if ((responsible.containsKey("accountable") && responsible.get("accountable")) ||
                (responsible.containsKey("support") && responsible.get("support"))) {
            return false;
        }
        return (responsible.containsKey("reporter") && responsible.get("reporter"));
    }

    /**
     * Expects participants.reporter to be a list of maps and returns true on the first entry whose
     * email equals AttachmentStore.getCurrentUserEmail() exactly, with case counted.
     * getCurrentUserRole reads reporter as a single map and ignores case.
     */
    public boolean isCurrentUserReporter(String documentID) {
        boolean retVal = false;
        Document document = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(documentID);
        // A document without participants, or without a reporter entry, gives false.
        HashMap<String, Object> rolesMap = (HashMap<String, Object>) document.getProperty("participants");
        if (rolesMap != null && rolesMap.containsKey("reporter")) {
            List<HashMap<String, String>> accountableRole = (List<HashMap<String, String>>) rolesMap.get("reporter");
            if (accountableRole != null && !accountableRole.isEmpty()) {
                for (HashMap<String, String> contentMap : accountableRole) {
                    if (contentMap.containsKey("email") && contentMap.get("email").equals(AttachmentStore.getCurrentUserEmail())) {
                        return true;
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * True only when the rci flag is present and false and the user is reporter-only. For example
     * {"rci": false, "reporter": true} gives true, while a map with no rci key gives false
     * whatever the other flags are.
     */
    public boolean isRciRestricted() {
        ProjectSync sync = AppConfig.getInstance().getCurrentProject();
        ProjectInfo projectInfo = sync.getPresenter();
        HashMap<String, Boolean> responsible = projectInfo.getRoles();

        return (responsible.containsKey("rci") && !responsible.get("rci")) && TicketRepository.getInstance().isCurrentUserReporterOnly();
    }

    /**
     * Returns str unchanged at role level 1 (an accountable or support flag that is true),
     * otherwise the current user's email. For example, with only the reporter flag set, any str
     * comes back as that email.
     */
    public String getVisibleValue(String str) {

        HashMap<String, Boolean> rolesMap = AppConfig.getInstance().getCurrentProject().getPresenter().getRoles();

        return (TicketRepository.getInstance().getRoleLevel(rolesMap) == 1) ? str : AttachmentStore.getCurrentUserEmail();
    }

    /**
     * Description counterpart of getTitleListFor: only the first load of the shared descriptions
     * cache reads projectSync's database.
     */
    public List<String> getDescriptionListFor(ProjectSync projectSync) {
        if (descriptions == null) {
            descriptions = new HashSet<>();
            descriptions.clear();
            View views = projectSync.getDatabase().getView(String.format("%s/%s", "ed", "AllTicketsTitleAndDecription"));
            LiveQuery query = views.createQuery().toLiveQuery();
            try {
                QueryEnumerator result = query.run();
                query.stop();
                if (result != null) {
                    for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                        QueryRow row = it.next();
                        LazyJsonArray<Object> formArray = (LazyJsonArray<Object>) row.getValue();
                        descriptions.add(TicketRepository.getInstance().capitalize((String) formArray.get(1)));
                    }
                }
            } catch (CouchbaseLiteException | NullPointerException e) {

            }
        }
        // Remove N/A and empty entries

        List<String> copy1 = new ArrayList<>(descriptions);
        Collections.sort(copy1);
        descriptions.addAll(copy1);
        if (copy1.contains("N/A") || copy1.contains("n/a") || copy1.contains("N/a")) {
            copy1.remove("N/A");
        }
        if (copy1.contains("") || copy1.contains(" ")) {
            copy1.remove("");
        }
        ArrayList<String> symbol = new ArrayList<>();
        ArrayList<String> number = new ArrayList<>();
        ArrayList<String> character = new ArrayList<>();

        List<String> DescriptionList = new ArrayList<>();
        for (String s : descriptions) {
            if (s.equals("N/A")) {
                continue;
            }
            if (s.length() > 0) {
                char firstCharacter = s.trim().charAt(0);

                if (Character.isDigit(firstCharacter)) {
                    number.add(s);
                } else if (!Character.isLetter(firstCharacter)) {
                    symbol.add(s);
                } else {
                    character.add(s);
                }
            }
        }

        Collections.sort(symbol);
        Collections.sort(number);
        Collections.sort(character);

        DescriptionList.addAll(symbol);
        DescriptionList.addAll(number);
        DescriptionList.addAll(character);

        return DescriptionList;
    }

    /**
     * Same scan as getResponsibleTicketIds over ticketIdsForEmailProjects, keeping key element 1
     * where key element 2 trims to "informed".
     */
    public ArrayList<String> getInformedTicketIds(ProjectSync projectSync) {
        Set<String> emailArray = new HashSet<>();
        View views = projectSync.getDatabase().getView(String.format("%s/%s", "ed", "ticketIdsForEmailProjects"));
        LiveQuery query = views.createQuery().toLiveQuery();
        try {
            QueryEnumerator result = query.run();
            query.stop();
            if (result != null) {
                for (Iterator<QueryRow> it = result; it.hasNext();) {
                    QueryRow row = it.next();
                    LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();

                    if (((String)complexKeyArray.get(2)).trim().equals("informed")){
                        emailArray.add(((String)complexKeyArray.get(1)).trim());
                    }
                }
            }
        } catch (Exception e) {
        }
        ArrayList<String>arrayList = new ArrayList<>();
        arrayList.addAll(emailArray);
        Collections.sort(arrayList);
        return arrayList;
    }

    /**
     * Collects distinct key element 1 values from the AuditPerProjectPaginationAsPerLastModifier
     * view, sorted, using the contains-based deduplication of getResponsibleProjectIds.
     */
    public List<String> getAuditLastModifiers() {
        View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "AuditPerProjectPaginationAsPerLastModifier"));
        Query viewQuery = views.createQuery();
        List<String> list = new ArrayList<>();
        QueryEnumerator result = null;
        try {
            result = viewQuery.run();
            if (result == null) {
                return list;
            }
        } catch (CouchbaseLiteException e) {
        }
        for (Iterator<QueryRow> it = result; it.hasNext(); ) {
            QueryRow row = it.next();
            LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();
            if (!list.contains(complexKeyArray.get(1))) {
                list.add((String) complexKeyArray.get(1));
            }

        }
        Collections.sort(list);
        return list;
    }

    /**
     * Same collection over the TicketsPerProjectPaginationAsPerLastModifier view.
     */
    public List<String> getTicketLastModifiers() {
        View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "TicketsPerProjectPaginationAsPerLastModifier"));
        Query viewQuery = views.createQuery();
        List<String> list = new ArrayList<>();
        QueryEnumerator result = null;
        try {
            result = viewQuery.run();
            if (result == null) {
                return list;
            }
        } catch (CouchbaseLiteException e) {
        }
        for (Iterator<QueryRow> it = result; it.hasNext(); ) {
            QueryRow row = it.next();
            LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();
            if (!list.contains(complexKeyArray.get(1))) {
                list.add((String) complexKeyArray.get(1));
            }

        }
        Collections.sort(list);
        return list;
    }

    /**
     * Builds a display label for an email. The first contact whose email equals it exactly gives
     * "Name(domain)", for example name "Site Crew" with "crew@host" gives "Site Crew(host)".
     * Contacts from the contactDetails document come before device contacts, so a project entry
     * wins.
     */
    public String getContactLabel(String email) {
        List<UserContactInfoModel> list = getContacts();
        for (UserContactInfoModel model : list) {
            if (model.getEmail().equals(email)) {
                if (model.getEmail().length()!=0&&model.getEmail().contains("@")){
                    return  model.getName()+"("+model.getEmail().substring(model.getEmail().indexOf("@")+1)+")";
                }
            }
        }
        // With no matching contact, the text before "@" replaces the name: "user@host" gives
        // "user(host)". An empty email, or one without "@", gives null.
        if (email.length()!=0&&email.contains("@")){
            return  email.substring(0,email.indexOf("@"))+"("+email.substring(email.indexOf("@")+1)+")";
        }
        return null;
    }

    /**
     * Returns the first role the current user holds, checked in the order accountable, support,
     * responsible, consulted, informed, reporter, and compared ignoring case. A user in both the
     * support and informed lists gets 1. Accountable, responsible and reporter are read as single
     * maps, and the others as lists of maps.
     */
    public int getCurrentUserRole(HashMap<String, Object> participants) {
        //(0)accountable,(1)support,(2)responsible,(3)consulted,(4)informed,(5)reporter,(6)none
        if (participants != null) {
            //Accountable
            if (participants.containsKey("accountable")) {
                HashMap<String, String> hashMap = (HashMap<String, String>) participants.get("accountable");
                if (hashMap.containsKey("email") && hashMap.get("email").equalsIgnoreCase(AttachmentStore.getCurrentUserEmail())) {
                    return 0;
                }
            }
            //Support
            if (participants.containsKey("support")) {
                ArrayList<HashMap<String, String>> contact = (ArrayList<HashMap<String, String>>)participants.get("support");
                for (HashMap<String, String> hashMap :contact){
                    if (hashMap.containsKey("email") && hashMap.get("email").equalsIgnoreCase(AttachmentStore.getCurrentUserEmail())) {
                        return 1;
                    }
                }
            }
            //Responsible
            if (participants.containsKey("responsible")) {
                HashMap<String, String> hashMap = (HashMap<String, String>) participants.get("responsible");
                if (hashMap.containsKey("email") && hashMap.get("email").equalsIgnoreCase(AttachmentStore.getCurrentUserEmail())) {
                    return 2;
                }
            }
            //Consulted
            if (participants.containsKey("consulted")) {
                ArrayList<HashMap<String, String>> contact = (ArrayList<HashMap<String, String>>)participants.get("consulted");
                for (HashMap<String, String> hashMap :contact){
                    if (hashMap.containsKey("email") && hashMap.get("email").equalsIgnoreCase(AttachmentStore.getCurrentUserEmail())) {
                        return 3;
                    }
                }
            }
            //Informed
            if (participants.containsKey("informed")) {
                ArrayList<HashMap<String, String>> contact = (ArrayList<HashMap<String, String>>)participants.get("informed");
                for (HashMap<String, String> hashMap :contact){
                    if (hashMap.containsKey("email") && hashMap.get("email").equalsIgnoreCase(AttachmentStore.getCurrentUserEmail())) {
                        return 4;
                    }
                }
            }
            //Reporter
            if (participants.containsKey("reporter")) {
                HashMap<String, String> hashMap = (HashMap<String, String>) participants.get("reporter");
                if (hashMap.containsKey("email") && hashMap.get("email").equalsIgnoreCase(AttachmentStore.getCurrentUserEmail())) {
                    return 5;
                }
            }
        }
        // Reached for a null participants map or when no entry's email matches.
        return 6;
    }

    /**
     * Same collection over the FilesPerProjectPaginationAsPerLastModifier view.
     */
    public List<String> getFileLastModifiers() {
        View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "FilesPerProjectPaginationAsPerLastModifier"));
        Query viewQuery = views.createQuery();
        List<String> list = new ArrayList<>();
        QueryEnumerator result = null;
        try {
            result = viewQuery.run();
            if (result == null) {
                return list;
            }
        } catch (CouchbaseLiteException e) {
        }
        for (Iterator<QueryRow> it = result; it.hasNext(); ) {
            QueryRow row = it.next();
            LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();
            if (!list.contains(complexKeyArray.get(1))) {
                list.add((String) complexKeyArray.get(1));
            }

        }
        Collections.sort(list);
        return list;
    }


    /**
     * Takes key element 0, not 1, from the FilesPerProjectPaginationAsPerTag view. Every exception
     * is caught inside the loop, so a failure keeps the tags read so far, and they are still
     * sorted.
     */
    public List<String> getFileTags() {
        View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "FilesPerProjectPaginationAsPerTag"));
        Query query = views.createQuery();
        QueryEnumerator enumerator;
        List<String> list = new ArrayList<>();
        try {
            enumerator = query.run();
            if (enumerator == null) {
                return list;
            }
            for (Iterator<QueryRow> it = enumerator; it.hasNext(); ) {
                QueryRow row = it.next();
                LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();
                if (!list.contains(complexKeyArray.get(0))) {
                    list.add((String) complexKeyArray.get(0));
                }
            }
        } catch (Exception ignored) {

        }
        Collections.sort(list);
        return list;
    }

    /**
     * Copies all properties, sets "archived" to null and saves, so isArchived then returns false.
     * Returns false when putProperties throws and true otherwise. The mContext argument is not
     * read.
     */
    public Boolean clearArchived(String docId, Context mContext) {
        Document doc = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(docId);
        Map<String, Object> properties = new HashMap<>();
        properties.putAll(doc.getProperties());
        properties.put("archived", null);
        try {
            doc.putProperties(properties);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * A null result from getExistingDocument means false; any document found means true.
     */
    public boolean documentExists(String documentID) {
        return AppConfig.getInstance().getCurrentProject().getDatabase().getExistingDocument(documentID) != null;
    }

    /**
     * Same collection over the TicketsPerProjectPaginationAuthor view.
     */
    public List<String> getTicketAuthors() {
        View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "TicketsPerProjectPaginationAuthor"));
        Query viewQuery = views.createQuery();
        List<String> list = new ArrayList<>();
        QueryEnumerator result = null;
        try {
            result = viewQuery.run();
            if (result == null) {
                return list;
            }
        } catch (CouchbaseLiteException e) {
        }
        for (Iterator<QueryRow> it = result; it.hasNext(); ) {
            QueryRow row = it.next();
            LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();
            if (!list.contains(complexKeyArray.get(1))) {
                list.add((String) complexKeyArray.get(1));
            }

        }
        Collections.sort(list);
        return list;
    }

    /**
     * Same collection over the AuditPerProjectPaginationAsCreator view.
     */
    public List<String> getAuditCreators() {
        View views = AppConfig.getInstance().getCurrentProject().getDatabase().getView(String.format("%s/%s", "ed", "AuditPerProjectPaginationAsCreator"));
        Query viewQuery = views.createQuery();
        List<String> list = new ArrayList<>();
        QueryEnumerator result = null;
        try {
            result = viewQuery.run();
            if (result == null) {
                return list;
            }
        } catch (CouchbaseLiteException e) {
        }
        for (Iterator<QueryRow> it = result; it.hasNext(); ) {
            QueryRow row = it.next();
            LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();
            if (!list.contains(complexKeyArray.get(1))) {
                list.add((String) complexKeyArray.get(1));
            }

        }
        Collections.sort(list);
        String str = "" + list;
        return list;
    }

    /**
     * Flips the record's archived flag and writes the change into the ticket: a timeline
     * transition, an operation entry naming "archived", the lastmodifier in content,
     * dates.lastModifiedDate and the archived value itself. All of these share the one
     * archiveTime. It returns the record's new archived state.
     */
    public Boolean toggleArchive(TicketRecord record, String lastModBy) {
        String archiveTime = AppUtils.getInstance().getUtcTimestamp();
        Document document = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(record.getDocumentId());

        // The history builder receives the current revision's string form and lastModBy; it
        // produces the timeline transition entries below.
        HistoryEntryBuilder builder = new HistoryEntryBuilder(document.getCurrentRevision().toString(), lastModBy);

        List<Map<String, Object>> timeline = new ArrayList<>();
        // The document must already hold a timeline list, or addAll throws before the record is
        // changed. The copy gets the new entry and is written back under "timeline".
        timeline.addAll((ArrayList<Map<String, Object>>) document.getCurrentRevision().getProperty("timeline"));

        List<Map<String, Object>> operation = new ArrayList<>();
        // Operation history is optional: with no "operation" key the list starts empty and gets
        // just this entry.
        if (document.getProperties().containsKey("operation")) {
            operation.addAll((ArrayList<Map<String, Object>>) document.getCurrentRevision().getProperty("operation"));
        }

        Map<String, Object> operationMap = new HashMap<>();
        operationMap.put("author", SessionManager.getInstance().getCurrentUser().getEmail());
        operationMap.put("time", archiveTime);
        operationMap.put("summary", "user added following fields");
        operationMap.put("actionType", "updated");
        // The operation entry names one changed property, "archived", with one old value and one
        // new value added by the branch below. The author here comes from SessionManager's current
        // user, while the lastmodifier further down uses AttachmentStore's email.
        List<String> list = new ArrayList<>(Arrays.asList("archived"));
        operationMap.put("changedProperties", list);
        operationMap.put("oldValues", new ArrayList<String>());
        operationMap.put("newValues", new ArrayList<String>());
        Map<String, Object> platform = new HashMap<>();
        platform.put("interface", "android");
        platform.put("version", "6.78");
        operationMap.put("platform", platform);

        String text = "start";
        // Archiving: the state is compared ignoring case, and a transition from the state to its
        // "_on_archived" text is added only for created, started or completed. A ticket in any
        // other state gets the operation entry but no timeline entry.
        if (!record.isArchived()) {
            record.setArchived(true);
            if (record.getState().equalsIgnoreCase("created")) {
                text = "create_on_archived";
                timeline.add((Map) builder.buildTransition(record.getState(), text, archiveTime));
            } else {
                if (record.getState().equalsIgnoreCase("started")) {
                    text = "start_on_archived";
                    timeline.add((Map) builder.buildTransition(record.getState(), text, archiveTime));
                } else if (record.getState().equalsIgnoreCase("completed")) {
                    text = "complete_on_archived";
                    timeline.add((Map) builder.buildTransition(record.getState(), text, archiveTime));
                }

            }
            // These are the same list objects put into operationMap above, so adding here fills
            // the entry. Archiving records null as the old value and the timestamp as the new
            // value.
            ArrayList<Object> oldValues = (ArrayList<Object>) operationMap.get("oldValues");
            oldValues.add(null);
            ArrayList<Object> newValues = (ArrayList<Object>) operationMap.get("newValues");
            newValues.add(archiveTime);
            operation.add(operationMap);
        } else {
            //unarchiving
            record.setArchived(false);

            // Unarchiving picks the archived text from the state; any state other than created or
            // started maps to "complete_on_archived". The timeline entry is added only for the
            // three known states, going back from that text to the lowercase state.
            if (record.getState().equalsIgnoreCase("created")) {
                text = "create_on_archived";
            } else if (record.getState().equalsIgnoreCase("started")) {
                text = "start_on_archived";
            } else {
                text = "complete_on_archived";
            }
            if (record.getState().equalsIgnoreCase("created")) {
                timeline.add((Map) builder.buildTransition(text, "created", archiveTime));
            } else if (record.getState().equalsIgnoreCase("started")) {
                timeline.add((Map) builder.buildTransition(text, "started", archiveTime));
            } else if (record.getState().equalsIgnoreCase("completed")) {
                timeline.add((Map) builder.buildTransition(text, "completed", archiveTime));
            }
            // The old value is the timestamp stored by the earlier archive. For example, archiving
            // a started ticket at T and unarchiving it at T2 records oldValues [T] and newValues
            // [null], plus the transition ("start_on_archived", "started", T2).
            ArrayList<Object> oldValues = (ArrayList<Object>) operationMap.get("oldValues");
            oldValues.add(document.getProperty("archived"));
            ArrayList<Object> newValues = (ArrayList<Object>) operationMap.get("newValues");
            newValues.add(null);
            operation.add(operationMap);
        }
        record.setLastModified(archiveTime);

        Map<String, Object> properties = new HashMap<>();
        properties.putAll(document.getProperties());
        // Written from the flipped record: the timestamp when now archived, null when unarchived,
        // matching the test in isArchived.
        properties.put("archived", record.isArchived() ? archiveTime : null);
        properties.put("timeline", timeline);
        properties.put("operation", operation);

        // The content map must exist, or put throws NullPointerException before anything is saved.
        // Its lastmodifier is replaced by a person map carrying role accountable and the current
        // user's email.
        HashMap<String, Object> content = (HashMap<String, Object>) document.getProperty("content");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("role", "accountable");
        hashMap.put("type", "IB.EdBundle.Document.Person");
        hashMap.put("email", AttachmentStore.getCurrentUserEmail());
        content.put("lastmodifier", hashMap);
        properties.put("content", content);

        // The dates map must exist for the same reason; only lastModifiedDate changes.
        HashMap<String, String> datesMap = (HashMap<String, String>) document.getProperty("dates");
        datesMap.put("lastModifiedDate", archiveTime);
        properties.put("dates", datesMap);
        // A failing save is ignored: the record keeps its flipped flag and last-modified time, and
        // that flag is still returned.
        try {
            document.putProperties(properties);
        } catch (Exception e) {
        }
        return record.isArchived();
    }

    /**
     * Uppercases the first character, then removes every double space entirely and trims the ends.
     * Examples: "abc" gives "Abc", and "ab  cd" gives "Abcd". An empty string is returned as is.
     */
    public String capitalize(String str) {
        // Callers pass view values cast to String; a null value throws NullPointerException here,
        // which the title and description loaders catch, ending the load at that row.
        if (str.isEmpty()) {
            return str;
        }
        // replaceAll takes a regex, and two spaces match pairs left to right, so three spaces
        // shrink to one and four to none. For example "a   b" gives "A b".
        return (str.substring(0, 1).toUpperCase() + str.substring(1)).replaceAll("  ", "").trim();
    }

    /**
     * Same scan as getResponsibleTicketIds, keeping key element 1 where key element 2 trims to
     * "consulted".
     */
    public ArrayList<String> getConsultedTicketIds(ProjectSync projectSync) {
        Set<String> emailArray = new HashSet<>();
        View views = projectSync.getDatabase().getView(String.format("%s/%s", "ed", "ticketIdsForEmailProjects"));
        LiveQuery query = views.createQuery().toLiveQuery();
        try {
            QueryEnumerator result = query.run();
            query.stop();
            if (result != null) {
                for (Iterator<QueryRow> it = result; it.hasNext();) {
                    QueryRow row = it.next();
                    LazyJsonArray<Object> complexKeyArray = (LazyJsonArray<Object>) row.getKey();

                    if (((String)complexKeyArray.get(2)).trim().equals("consulted")){
                        emailArray.add(((String)complexKeyArray.get(1)).trim());
                    }
                }
            }
        } catch (Exception e) {
        }
        ArrayList<String>arrayList = new ArrayList<>();
        arrayList.addAll(emailArray);
        Collections.sort(arrayList);
        return arrayList;
    }

    /**
     * Returns contacts from two sources in order. First come the entries stored for the current
     * project id under "projects" in the user's contactDetails document. Then, only when the
     * user's contactsEnabled setting is true, the device's email contacts follow. Any exception
     * ends the work and returns the contacts gathered so far.
     */
    public List<UserContactInfoModel> getContacts() {
        List<UserContactInfoModel> listContact = new ArrayList<>();
        try {
            SessionManager sessionManager = SessionManager.getInstance();

            Document docContactDetails = sessionManager.getCurrentUser().getDatabase().getDocument("contactDetails");
            if (docContactDetails != null && docContactDetails.getProperties() != null &&
                    docContactDetails.getProperties().containsKey("projects") &&
                    docContactDetails.getProperties().get("projects") != null) {
                HashMap<String, ArrayList<HashMap<String, String>>> arrHashMap = (HashMap<String, ArrayList<HashMap<String, String>>>) docContactDetails.getProperty("projects");
                String projectID = AppConfig.getInstance().getCurrentProject().getProjectId();
                if (arrHashMap.containsKey(projectID) && arrHashMap.get(projectID) != null) {
                    ArrayList<HashMap<String, String>> arrTemp = arrHashMap.get(projectID);
                    for (HashMap<String, String> hashMap : arrTemp) {
                        UserContactInfoModel model = new UserContactInfoModel();
                        // Each stored entry needs email, firstName and lastName; a missing one
                        // throws on toString, which also skips the device contacts. The name is
                        // "first last", so an entry with an empty lastName ends in a space.
                        model.setEmail(hashMap.get("email").toString());
                        model.setName(hashMap.get("firstName").toString() + " " + hashMap.get("lastName").toString());
                        listContact.add(model);
                    }
                }
            }

            HashMap hashMap = sessionManager.getCurrentUser().getSettings();
            boolean isContactsAvailable = false;
            if (hashMap != null && hashMap.containsKey("contactsEnabled")) {
                // A contactsEnabled value that is null fails on unboxing and is caught like the
                // other failures, giving only the stored contacts.
                isContactsAvailable = (Boolean) hashMap.get("contactsEnabled");
            }
            if (isContactsAvailable) {
                HashSet<String> fetchedEmails = new HashSet<>();
                Context context = AppController.getInstance().getApplicationContext();
                ContentResolver resolver = context.getContentResolver();

                // Only index 1 (display name) and index 3 (email address) are read from each row.
                String columns[] = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Email.DATA,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

                // Rows whose display name has no "@" sort first (1 before 2), then by display
                // name, then by email ignoring case, so a contact named "user@host" comes after
                // "Bob".
                String order =
                        "CASE WHEN "
                                + ContactsContract.Contacts.DISPLAY_NAME
                                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                                + ContactsContract.Contacts.DISPLAY_NAME
                                + ", "
                                + ContactsContract.CommonDataKinds.Email.DATA
                                + " COLLATE NOCASE";

                // Leaves out rows whose email data is the empty string.
                String filter =
                        ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
                Cursor cur = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        columns, filter, null, order);

                if (cur.moveToFirst()) {
                    do {
                        String name = cur.getString(1);
                        String emailId = cur.getString(3);
                        // Keeps only values that match the Android email pattern. fetchedEmails
                        // deduplicates ignoring case, so of "A@h" and "a@h" only the first row in
                        // sort order is kept. It holds device emails alone, so a device contact
                        // matching a stored project contact is still added.
                        if (!TextUtils.isEmpty(emailId) && emailId != null && Patterns
                                .EMAIL_ADDRESS.matcher(emailId).matches()) {
                            if (fetchedEmails.add(emailId.toLowerCase())) {
                                UserContactInfoModel model = new UserContactInfoModel();
                                model.setEmail(emailId);
                                model.setName(name);
                                model.setIsContactsAvailable("true");
                                listContact.add(model);
                            }

                        }
                    } while (cur.moveToNext());
                }


                cur.close();
            }
        } catch (Exception e) {

        }

        return listContact;
    }

    /**
     * Appends the contact to the current project's list in contactDetails and saves it. The whole
     * name goes into firstName and lastName is empty, so getContacts later reads "Sam Roe" back as
     * "Sam Roe " with a trailing space. Nothing is saved when the document has no projects map or
     * no list for this project, and any exception is swallowed.
     */
    public void addContact(UserContactInfoModel userContact) {
        try {
            SessionManager sessionManager = SessionManager.getInstance();

            Document docContactDetails = sessionManager.getCurrentUser().getDatabase().getDocument("contactDetails");
            if (docContactDetails != null && docContactDetails.getProperties() != null) {
                Map<String, Object> properties = new HashMap<>();
                properties.putAll(docContactDetails.getProperties());
                if (properties.containsKey("projects") &&
                        properties.get("projects") != null) {
                    HashMap<String, ArrayList<HashMap<String, String>>> arrHashMap = (HashMap<String, ArrayList<HashMap<String, String>>>)
                            docContactDetails.getProperty("projects");
                    String projectID = AppConfig.getInstance().getCurrentProject().getProjectId();
                    if (arrHashMap.containsKey(projectID) && arrHashMap.get(projectID) != null) {
                        // The list read from the document is extended in place and put back under
                        // the same key before the copied properties are saved.
                        ArrayList<HashMap<String, String>> arrTemp = arrHashMap.get(projectID);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("email", userContact.getEmail());
                        hashMap.put("firstName", userContact.getName());
                        hashMap.put("lastName", "");
                        arrTemp.add(hashMap);
                        arrHashMap.put(projectID, arrTemp);
                        properties.put("projects", arrHashMap);
                        docContactDetails.putProperties(properties);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /** True when the user is only a reporter in the open project. */
    public boolean isReporterMode() {
        return AppConfig.getInstance().getCurrentProject().getPresenter().isReporter();
    }

    /** True when the map document lists the user among its reporters. */
    public boolean canAccessMap(String mapKey) {
        // A missing document, a participants value that is not a map, or a reporter value that is
        // not a list all give false instead of throwing. Emails are compared exactly against
        // AttachmentStore.getUserEmail(), a different getter from the getCurrentUserEmail used by
        // the other checks.
        Document map = AppConfig.getInstance().getCurrentProject().getDatabase().getExistingDocument(mapKey);
        Object participants = map == null ? null : map.getProperty("participants");
        Object reporters = participants instanceof Map ? ((Map) participants).get("reporter") : null;
        if (reporters instanceof List) {
            for (Object reporter : (List) reporters) {
                if (reporter instanceof Map && AttachmentStore.getUserEmail().equals(((Map) reporter).get("email"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A project without a contract can't be read-only, so its read-only icon stays hidden. */
    public boolean shouldHideReadOnly() {
        return AppConfig.getInstance().getCurrentProject().getPresenter().getContract() == null;
    }

    /** Nothing to show in the project info: no location and no end date. */
    public boolean shouldHideProjectInfo() {
        ProjectInfo info = AppConfig.getInstance().getCurrentProject().getPresenter();
        // Both values must be null to hide the info; a location with no end date keeps it shown.
        return info.getLocation() == null && info.getEndDate() == null;
    }
}
