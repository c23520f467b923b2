/*
 * Turns the stored operation log of one ticket or audit document into a list of display timeline
 * entries. initialize picks the project database by ticket id and loads the document.
 * buildTimelines then resolves the current user's role and walks the document's operation list
 * from the last stored operation to the first. For each changed property it appends entries, with
 * text taken from localized templates, to the shared timelines list that getTimelines returns.
 * Status changes go to buildStatusTimeline, and comment changes go to buildCommentTimeline, which
 * also loads attachment content and drops notes the user may not see. initialize must run before
 * the other methods, and buildTimelines only appends, so a second call on the same loader adds
 * every entry again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;
import com.dradenia.model.EDTimeline;
import com.dradenia.model.ticket.EDDocAttachment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three TimelineSource overrides are the entry points. resolveRole, buildStatusTimeline and
 * buildCommentTimeline are public but are driven from buildTimelines, and they read the same
 * context, document and role fields that it relies on.
 */
public class TicketTimelineLoader implements TimelineSource {

    /**
     * Source of every localized template and label used below; it is set only by initialize.
     */
    public Context context;
    /**
     * Database helper chosen by ticket id in initialize. Its getDatabase supplies both the ticket
     * document and, in resolveRole, the project document.
     */
    public ProjectSync project;
    public String ticketId;
    /**
     * Holds the operation and comments lists and the attachment files. Reads go to its current
     * properties or current revision, so entries reflect the document as it stands when
     * buildTimelines runs.
     */
    public Document document;
    /**
     * Output list shared by all builders. Entries are appended with the last stored operation
     * first and, within one operation, in changedProperties order. getTimelines returns this same
     * list object.
     */
    public List<EDTimeline> timelines = new ArrayList<>();

    // role of the current user on this document
    public String role;

    /**
     * Sets nothing, so context, project, ticket id, document and role all stay null until
     * initialize and resolveRole run.
     */
    public TicketTimelineLoader(TimelineCallback callback){

    }

    /**
     * Must run before any other method here. The ticket id picks the database helper, and the
     * document id is then looked up in that helper's database, so the document has to exist in the
     * database that the ticket id selects.
     */
    @Override
    public void initialize(String documentId, String id, Context context) {
        this.context = context;
        this.ticketId = id;
        // The ticket id, not the document id, selects the helper, and therefore the database that
        // both the ticket and the project document are read from.
        this.project = AppConfig.getInstance().getDatabaseHelper(ticketId);
        document = this.project.getDatabase().getDocument(documentId);
    }

    /**
     * Sets role from two participants maps. The project document is checked first: a role number
     * of 1 or less there makes the user accountable, and the ticket is not checked at all.
     * Otherwise the ticket's own participants map is read and mapped by the switch below. Example:
     * project value 3 with ticket value 2 gives responsible, while project value 0 gives
     * accountable whatever the ticket holds.
     */
    public final void resolveRole(){
        // The helper lookup by ticket id is repeated only to read the project id, which is also
        // the id of the document holding the project-wide participants.
        Document ledger = project.getDatabase().getDocument(AppConfig.getInstance().getDatabaseHelper(ticketId).getProjectId());
        // Both participants maps are passed as raw HashMaps. getCurrentUserRole reduces a map to
        // one int for the current user, and only that int is used here.
        HashMap<String,HashMap> ledgerIndex = (HashMap<String,HashMap>)ledger.getProperty("participants");
        int pmRef = TicketRepository.getInstance().getCurrentUserRole((HashMap) ledgerIndex);
        if(pmRef<=1){
            role = "accountable";
        }
        else{
            HashMap<String,HashMap> participants = (HashMap<String,HashMap>)document.getProperty("participants");
            int ptRef = TicketRepository.getInstance().getCurrentUserRole((HashMap) participants) ;
            // Only the values 2 to 5 are mapped. Any other value leaves role as it was, which is
            // null on a fresh loader. buildCommentTimeline treats a null role as not accountable.
            switch (ptRef){
                case 5: role = "reporter";
                    break;
                case 4 : role = "informed";
                    break;
                case 3 : role = "consulted";
                    break;
                case 2 : role = "responsible";
                    break;
            }
        }
    }

    /**
     * Null until resolveRole assigns one of its five role names; buildCommentTimeline compares the
     * result with accountable, ignoring case.
     */
    public String getRole(){
        return role;
    }


    /**
     * Works in two passes over the current revision. The first pass reverses the operation list
     * into two parallel lists: a JSONArray for field access, and the raw list, so that index i
     * names the same operation in both. The second pass visits every operation and every changed
     * property in it. With isListener true, only consulted, comment and tags changes still produce
     * entries, and every other property kind is skipped.
     */
    @Override
    public void buildTimelines(boolean isListener) {
        // The role has to be set before any comment is built, because buildCommentTimeline reads
        // it through getRole to decide whether a restricted note is kept.
        this.resolveRole();
        ArrayList operation  = null;
        ArrayList comments = null;
        // Both lists come from the current revision. Each operation element is used as a map
        // carrying author, time, changedProperties, newValues and oldValues. Each comments element
        // is used as a map carrying time and, optionally, attachments, public and allowedUsers.
        operation  = (ArrayList) document.getCurrentRevision().getProperty("operation");
        comments = (ArrayList) document.getCurrentRevision().getProperty("comments");
        // reverse the operation list, skipping empty entries
        JSONArray operations = new JSONArray(operation);
        JSONArray operationsSorted = new JSONArray();
        ArrayList<Object> operationsSortedRaw = new ArrayList<>();
        // Walking from the last index down puts the last stored operation first. Example: stored
        // [A, "", B] gives sorted [B, A], and index 0 of both sorted lists then refers to B. Each
        // element is added to both lists or to neither, which keeps the two lists the same length.
        for(int i=operations.length() -1;i>=0 ;i-- ){
            try {
                if(!operations.get(i).equals("")) {
                    if ((operations.get(i) != null)) {
                        operationsSorted.put(operations.get(i));
                        operationsSortedRaw.add(operation.get(i));
                    }
                }
            }
            catch (JSONException jsonExp){jsonExp.printStackTrace();}
        }
        new JSONArray(comments);
        // One iteration per operation. A JSONException while reading the header fields, for
        // example a missing author, time, changedProperties, newValues or oldValues, is caught at
        // the end of the iteration, so that operation adds nothing and the next one is read.
        for(int i=0 ;i<operationsSorted.length() ;i++){
            try {
                JSONObject operation1 = operationsSorted.getJSONObject(i);
                String peopleLabel = (String)operation1.get("author");
                // The same raw time string feeds four values: a display date, a clock time, a
                // weekday, and the unformatted utcTime. Only the title and description entries
                // store utcTime as their time zone.
                String date = AppHelper.getInstance().formatDisplayDate(operation1.get("time").toString());
                String utcTime = operation1.get("time").toString();
                String time = AppHelper.getInstance().formatTimeIst(operation1.get("time").toString());
                String week = AppHelper.getInstance().getDayOfWeek(operation1.get("time").toString());
                // The three arrays are parallel: index j of newValues and oldValues holds the
                // after and before values of the property named at index j of changedProperties.
                // Every entry built for this operation takes its author, date, time and weekday
                // from the values read above.
                JSONArray changedProperties = operation1.getJSONArray("changedProperties");
                JSONArray newValues = operation1.getJSONArray("newValues");
                JSONArray oldValues = operation1.getJSONArray("oldValues");
                // text of the latest entry, shared by all changed properties of this operation
                String timelineText = "";
                for(int j=0;j<changedProperties.length();j++){
                    // Each property has its own try. An exception part way through, such as a
                    // failed cast to String or getJSONArray on a value of another type, ends work
                    // on that property only. Entries it already appended stay in the list, and the
                    // loop continues with the next j.
                    try{
                        String propertyName = ((String)changedProperties.get(j)).trim();
                        // The responsible role holds one contact id, so a change becomes an assign
                        // entry, a revoke entry or, for a replacement, one of each. The branches
                        // are tested in order and the first match wins. Names are compared after
                        // trim and ignoring case, and a name that matches no branch in this chain
                        // adds nothing.
                        if(propertyName.equalsIgnoreCase("responsible")) {
                            if (!isListener) {
                                EDTimeline roleTimeline = new EDTimeline();
                                String personLabel;
                                String roleTemplate;
                                String roleType;
                                // Values taken from a JSONArray represent JSON null as
                                // JSONObject.NULL, whose equals returns true for null. So
                                // equals(null) here and below is the JSON-null test, while a plain
                                // string never equals null. This branch covers an empty old value
                                // with a new id, and the next branch covers a JSON-null old value
                                // with a new id. Both produce an assign entry, and the label falls
                                // back to the raw id when the contact lookup returns null.
                                if (oldValues.get(j).equals("") && (!newValues.get(j).equals("") && !newValues.get(j).equals(null))) {
                                    personLabel = TicketRepository.getInstance().getContactLabel("" + newValues.get(j));
                                    if (personLabel == null) {
                                        personLabel = "" + newValues.get(j);
                                    }
                                    String roleVariation = newValues.get(j) + "   " + personLabel;
                                    roleTemplate = context.getString(R.string.m_txt_timeline_assignrole);
                                    roleType = "assign";
                                }
                                else if (oldValues.get(j).equals(null) && (!newValues.get(j).equals("") && !newValues.get(j).equals(null))) {
                                    personLabel = TicketRepository.getInstance().getContactLabel("" + newValues.get(j));
                                    if (personLabel == null) {
                                        personLabel = "" + newValues.get(j);
                                    }
                                    String roleVariation = newValues.get(j) + "   " + personLabel;
                                    roleTemplate = context.getString(R.string.m_txt_timeline_assignrole);
                                    roleType = "assign";
                                }
                                else if (newValues.get(j).equals("") && (!oldValues.get(j).equals("") && !oldValues.get(j).equals(null))) {
                                    personLabel = TicketRepository.getInstance().getContactLabel("" + oldValues.get(j));
                                    if (personLabel == null) {
                                        personLabel = "" + oldValues.get(j);
                                    }
                                    roleTemplate = context.getString(R.string.m_txt_timeline_revokerole);
                                    roleType = "revoke";
                                }
                                else if (!newValues.get(j).equals(null) || oldValues.get(j).equals("") || oldValues.get(j).equals(null)) {
                                    if (TicketRepository.getInstance().getContactLabel("" + oldValues.get(j)) == null) {
                                        String oldPerson = "" + oldValues.get(j);
                                    }
                                    roleTemplate = context.getString(R.string.m_txt_timeline_revokerole);
                                    EDTimeline assignTimeline = new EDTimeline();
                                    personLabel = TicketRepository.getInstance().getContactLabel("" + oldValues.get(j));
                                    if (personLabel == null) {
                                        personLabel = "" + oldValues.get(j);
                                    }
                                    String newPerson = TicketRepository.getInstance().getContactLabel("" + newValues.get(j));
                                    if (newPerson == null) {
                                        newPerson = "" + newValues.get(j);
                                    }
                                    timelineText = context.getString(R.string.m_txt_timeline_assignrole).replace("__PERSON_1__", "").replace("__PERSON_2__", newPerson).replace("__ROLE__", context.getString(R.string.m_lbl_resp)).trim();
                                    assignTimeline.setTimeLine(timelineText);
                                    assignTimeline.setOnNote(false);
                                    assignTimeline.setEmail(peopleLabel);
                                    assignTimeline.setDate(date);
                                    assignTimeline.setTime(time);
                                    assignTimeline.setWeek(week);
                                    if (!newValues.get(j).equals("") && !newValues.get(j).equals(null))
                                        timelines.add(assignTimeline);
                                    roleType = "revoke";
                                }
                                else {
                                    personLabel = TicketRepository.getInstance().getContactLabel("" + oldValues.get(j));
                                    if (personLabel == null) {
                                        personLabel = "" + oldValues.get(j);
                                    }
                                    roleTemplate = context.getString(R.string.m_txt_timeline_revokerole);
                                    roleType = "revoke";
                                }
                                // Shared text for this branch. __PERSON_1__ is replaced by nothing
                                // while the author goes into the email field, __PERSON_2__ takes
                                // the contact label, and __ROLE__ takes the localized responsible
                                // label. trim removes any space left at either end.
                                timelineText = roleTemplate.replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_resp)).trim();
                                roleTimeline.setTimeLine(timelineText);
                                roleTimeline.setOnNote(false);
                                roleTimeline.setEmail(peopleLabel);
                                roleTimeline.setDate(date);
                                roleTimeline.setTime(time);
                                roleTimeline.setWeek(week);
                                // Every branch above sets roleType to assign or revoke, so this
                                // entry is always appended once the branch chain completes.
                                if (!roleType.equals(""))
                                    timelines.add(roleTimeline);
                            }
                        }
                        else if (propertyName.equalsIgnoreCase("informed")) {
                            if (!isListener) {
                                ArrayList<String> newValuesList = new ArrayList<>();
                                // The JSON-null tests come first, and && stops at the first false,
                                // so getJSONArray is never called on a JSON-null value in this
                                // condition.
                                if(!newValues.get(j).equals(null) && !oldValues.get(j).equals(null)  &&  newValues.getJSONArray(j).length()>0 && oldValues.getJSONArray(j).length() > 0) {
                                    for (int k = 0; k < newValues.getJSONArray(j).length(); k++) {
                                        newValuesList.add( (String) newValues.getJSONArray(j).get(k) );
                                    }
                                    ArrayList<String> oldValuesList = new ArrayList<String>();
                                    for (int k = 0; k < oldValues.getJSONArray(j).length(); k++) {
                                        oldValuesList.add( (String) oldValues.getJSONArray(j).get(k));
                                    }
                                    for (String value : newValuesList) {
                                        // contains compares by equals, so each duplicate in the
                                        // new list gets its own entry: new [c3, c3] against old
                                        // [c1] assigns c3 twice.
                                        if (!oldValuesList.contains(value)) {
                                            EDTimeline commentTimeline = new EDTimeline();
                                            String personLabel = TicketRepository.getInstance().getContactLabel(value);
                                            personLabel = (personLabel != null) ? personLabel: value;
                                            timelineText = context.getString(R.string.m_txt_timeline_assignrole).replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_info)).trim();
                                            commentTimeline.setTimeLine(timelineText);
                                            commentTimeline.setOnNote(false);
                                            commentTimeline.setEmail(peopleLabel);
                                            commentTimeline.setDate(date);
                                            commentTimeline.setTime(time);
                                            commentTimeline.setWeek(week);
                                            timelines.add(commentTimeline);
                                        }
                                    }
                                    for(String value : oldValuesList){
                                        if (!newValuesList.contains(value)) {
                                            EDTimeline commentTimeline = new EDTimeline();
                                            String personLabel = TicketRepository.getInstance().getContactLabel(value);
                                            personLabel = (personLabel != null) ? personLabel: value;
                                            timelineText = context.getString(R.string.m_txt_timeline_revokerole).replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_info)).trim();
                                            commentTimeline.setTimeLine(timelineText);
                                            commentTimeline.setOnNote(false);
                                            commentTimeline.setEmail(peopleLabel);
                                            commentTimeline.setDate(date);
                                            commentTimeline.setTime(time);
                                            commentTimeline.setWeek(week);
                                            timelines.add(commentTimeline);
                                        }
                                    }
                                }
                                else if ((!newValues.get(j).equals(null)) && ( newValues.getJSONArray(j).length()!=0)) {
                                    for (int k = 0; k < newValues.getJSONArray(j).length(); k++) {
                                        newValuesList.add((String) newValues.getJSONArray(j).get(k));
                                    }
                                    for(String value : newValuesList) {
                                        EDTimeline commentTimeline = new EDTimeline();
                                        String personLabel = TicketRepository.getInstance().getContactLabel(value);
                                        personLabel = (personLabel != null) ? personLabel : value;
                                        timelineText = context.getString(R.string.m_txt_timeline_assignrole).replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_info)).trim();
                                        commentTimeline.setTimeLine(timelineText);
                                        commentTimeline.setOnNote(false);
                                        commentTimeline.setEmail(peopleLabel);
                                        commentTimeline.setDate(date);
                                        commentTimeline.setTime(time);
                                        commentTimeline.setWeek(week);
                                        timelines.add(commentTimeline);
                                    }
                                }
                                else {
                                    ArrayList<String> oldValuesList = new ArrayList<>();
                                    for (int k = 0; k < oldValues.getJSONArray(j).length(); k++) {
                                        oldValuesList.add( (String) oldValues.getJSONArray(j).get(k));
                                    }
                                    for(String value:oldValuesList) {
                                        EDTimeline commentTimeline = new EDTimeline();
                                        String personLabel = TicketRepository.getInstance().getContactLabel(value);
                                        personLabel = (personLabel != null) ? personLabel : value;
                                        timelineText = context.getString(R.string.m_txt_timeline_revokerole).replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_info)).trim();
                                        commentTimeline.setTimeLine(timelineText);
                                        commentTimeline.setOnNote(false);
                                        commentTimeline.setEmail(peopleLabel);
                                        commentTimeline.setDate(date);
                                        commentTimeline.setTime(time);
                                        commentTimeline.setWeek(week);
                                        timelines.add(commentTimeline);
                                    }
                                }
                            }
                        }
                        else if (propertyName.equalsIgnoreCase("consulted")) {
                            ArrayList<String> newValuesList = new ArrayList<>();
                            if(!newValues.get(j).equals(null) && !oldValues.get(j).equals(null) && newValues.getJSONArray(j).length()>0 && oldValues.getJSONArray(j).length() > 0){
                                for(int k=0;k<newValues.getJSONArray(j).length();k++){
                                    newValuesList.add( (String) newValues.getJSONArray(j).get(k));
                                }
                                ArrayList<String> oldValuesList = new ArrayList<String>();
                                for(int k=0;k<oldValues.getJSONArray(j).length();k++){
                                    oldValuesList.add( (String) oldValues.getJSONArray(j).get(k));
                                }
                                for(String value : newValuesList){
                                    if (!oldValuesList.contains(value)) {
                                        EDTimeline commentTimeline = new EDTimeline();
                                        String personLabel = TicketRepository.getInstance().getContactLabel(value);
                                        personLabel = (personLabel != null) ? personLabel: value;
                                        String roleVariation = value + "   " + personLabel;
                                        timelineText = context.getString(R.string.m_txt_timeline_assignrole).replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_cons)).trim();
                                        commentTimeline.setTimeLine(timelineText);
                                        commentTimeline.setOnNote(false);
                                        commentTimeline.setEmail(peopleLabel);
                                        commentTimeline.setDate(date);
                                        commentTimeline.setTime(time);
                                        commentTimeline.setWeek(week);
                                        timelines.add(commentTimeline);
                                    }
                                }
                                for(String value : oldValuesList){
                                    if (!newValuesList.contains(value)) {
                                        EDTimeline commentTimeline = new EDTimeline();
                                        String personLabel = TicketRepository.getInstance().getContactLabel(value);
                                        personLabel = (personLabel != null) ? personLabel: value;
                                        timelineText = context.getString(R.string.m_txt_timeline_revokerole).replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_cons)).trim();
                                        commentTimeline.setTimeLine(timelineText);
                                        commentTimeline.setOnNote(false);
                                        commentTimeline.setEmail(peopleLabel);
                                        commentTimeline.setDate(date);
                                        commentTimeline.setTime(time);
                                        commentTimeline.setWeek(week);
                                        timelines.add(commentTimeline);
                                    }
                                }
                            }
                            else if ((!newValues.get(j).equals(null)) && (newValues.getJSONArray(j).length()!=0)) {
                                for (int k = 0; k < newValues.getJSONArray(j).length(); k++) {
                                    newValuesList.add((String) newValues.getJSONArray(j).get(k));
                                }
                                for(String value : newValuesList){
                                    EDTimeline commentTimeline = new EDTimeline();
                                    String personLabel = TicketRepository.getInstance().getContactLabel(value);
                                    personLabel = (personLabel != null) ? personLabel: value;
                                    timelineText = context.getString(R.string.m_txt_timeline_assignrole).replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_cons)).trim();
                                    commentTimeline.setTimeLine(timelineText);
                                    commentTimeline.setOnNote(false);
                                    commentTimeline.setEmail(peopleLabel);
                                    commentTimeline.setDate(date);
                                    commentTimeline.setTime(time);
                                    commentTimeline.setWeek(week);
                                    timelines.add(commentTimeline);
                                }
                            }
                            else{
                                ArrayList<String> oldValuesList = new ArrayList<>();
                                for (int k = 0; k < oldValues.getJSONArray(j).length(); k++) {
                                    oldValuesList.add( (String) oldValues.getJSONArray(j).get(k));
                                }
                                for(String value:oldValuesList) {
                                    EDTimeline commentTimeline = new EDTimeline();
                                    String personLabel = TicketRepository.getInstance().getContactLabel(value);
                                    personLabel = (personLabel != null) ? personLabel: value;
                                    timelineText = context.getString(R.string.m_txt_timeline_revokerole).replace("__PERSON_1__", "").replace("__PERSON_2__", personLabel).replace("__ROLE__", context.getString(R.string.m_lbl_cons)).trim();
                                    commentTimeline.setTimeLine(timelineText);
                                    commentTimeline.setOnNote(false);
                                    commentTimeline.setEmail(peopleLabel);
                                    commentTimeline.setDate(date);
                                    commentTimeline.setTime(time);
                                    commentTimeline.setWeek(week);
                                    timelines.add(commentTimeline);
                                }
                            }
                        }
                        else if (propertyName.equalsIgnoreCase("status")) {
                            if (!isListener) {
                                // This reads the raw element kept alongside sorted index i. The
                                // raw element is a map, not a JSONObject, which is the form
                                // buildStatusTimeline expects.
                                HashMap<Object,Object> statusOperation = (HashMap<Object,Object>) operationsSortedRaw.get(i);
                                // buildStatusTimeline returns null for an operation whose first
                                // status is anything but started, and then nothing is added. It
                                // sets only the text, time zone and note flag, so the author and
                                // display times are filled in here.
                                EDTimeline statusTimeline = buildStatusTimeline(statusOperation);
                                if (statusTimeline != null) {
                                    statusTimeline.setEmail(peopleLabel);
                                    statusTimeline.setDate(date);
                                    statusTimeline.setTime(time);
                                    statusTimeline.setWeek(week);
                                    timelines.add(statusTimeline);
                                }
                            }
                        }
                        else if (propertyName.equalsIgnoreCase("comment")) {
                            HashMap<Object,Object> commentOperation = (HashMap<Object,Object>) operationsSortedRaw.get(i);
                            EDTimeline commentTimeMap = buildCommentTimeline(commentOperation,comments);
                            if (commentTimeMap != null)
                                timelines.add(commentTimeMap);
                        }
                        else if (propertyName.equalsIgnoreCase("archived")) {
                            if (!isListener) {
                                EDTimeline commentTimeline = new EDTimeline();
                                String actionLabel = oldValues.get(j).equals(null) ? "created" : "";
                                String docType = "ticket";
                                if (document != null) {
                                    // The document type picks the word that fills
                                    // __TICKET_OR_AUDIT__: audit for the audit type constant, and
                                    // ticket otherwise.
                                    if (document.getProperty("type").equals("IB.EdBundle.Document.Audit")) {
                                        docType = "audit";
                                    }
                                }
                                String archiveTemplate;
                                // actionLabel can only be created or empty at this point, so this
                                // test comes down to whether the old value was JSON null.
                                if (!actionLabel.equals("created") && !actionLabel.equals("started") && !actionLabel.equals("completed")) {
                                    archiveTemplate = context.getString(R.string.m_txt_timeline_dearchive_tkt_adt);
                                }
                                else {
                                    archiveTemplate = context.getString(R.string.m_txt_timeline_archive_tkt_adt);
                                }
                                timelineText = archiveTemplate.replace("__PERSON__", "").replace("__TICKET_OR_AUDIT__", docType).trim();
                                commentTimeline.setTimeLine(timelineText);
                                commentTimeline.setOnNote(false);
                                commentTimeline.setEmail(peopleLabel);
                                commentTimeline.setDate(date);
                                commentTimeline.setTime(time);
                                commentTimeline.setWeek(week);
                                timelines.add(commentTimeline);
                            }
                        }
                        else if(propertyName.equalsIgnoreCase("tags")){
                            ArrayList<String> newValuesList = new ArrayList<>();
                            ArrayList<String> oldValuesList = new ArrayList<>();
                            EDTimeline tagsTimeline = new EDTimeline();
                            String action = "";
                            if(!oldValues.get(j).equals(null)){
                                if(!newValues.get(j).equals(null)){
                                    for(int k=0;k<newValues.getJSONArray(j).length();k++) {
                                        newValuesList.add( (String) newValues.getJSONArray(j).get(k));
                                    }
                                    for( int k=0;k<oldValues.getJSONArray(j).length();k++) {
                                        oldValuesList.add((String) oldValues.getJSONArray(j).get(k));
                                    }
                                }
                                else{
                                    for( int k=0;k<oldValues.getJSONArray(j).length();k++) {
                                        oldValuesList.add( (String) oldValues.getJSONArray(j).get(k));
                                    }
                                }
                                action = "changed";
                            }
                            else{
                                if(!newValues.get(j).equals(null)){
                                    for(int k=0;k<newValues.getJSONArray(j).length();k++) {
                                        newValuesList.add( (String) newValues.getJSONArray(j).get(k));
                                    }
                                }
                                action = "added";
                            }

                            switch (action) {
                                case "added": {
                                    if (newValues.get(j) != null) {
                                        String tagsTemplate = context.getString(R.string.m_txt_timeline_addedtags);
                                        // Each tag is appended as a space, the tag and a
                                        // semicolon. Cutting the last character and adding a
                                        // period turns " seal; valve;" into " seal; valve." for
                                        // __TAGS__. No trim follows, so the leading space is kept
                                        // in the text.
                                        String tags = "";
                                        for (int k = 0; k < newValues.getJSONArray(j).length(); k++) {
                                            tags = tags + " " + newValues.getJSONArray(j).get(k) + ";";
                                        }
                                        timelineText = tagsTemplate.replace("__TAGS__", tags.substring(0, tags.length() - 1) + ".");
                                    }
                                    break;
                                }
                                case "changed": {
                                    // A non-empty new list goes through the two scans below. An
                                    // empty new list, which includes a JSON-null new value, means
                                    // every old tag was removed.
                                    if (newValuesList.size() > 0) {
                                        Iterator<String > itr = newValuesList.iterator();
                                        String tags = "";
                                        String tagsTemplate = "";
                                        // The added tags, then the removed ones, each list
                                        // ending in '.': "Tags added: seal. Tags removed: sluice;
                                        // valve.". With neither the text is an empty string.
                                        while(itr.hasNext()) {
                                            String value = itr.next();
                                            if (!oldValuesList.contains(value)) {
                                                tags = tags + " " + value + ";";
                                                tagsTemplate = context.getString(R.string.m_txt_timeline_addedtags);
                                            }
                                        }
                                        timelineText = tags.isEmpty() ? "" : tagsTemplate.replace("__TAGS__", tags.substring(0, tags.length() - 1) + ".");
                                        Iterator<String > itr2 = oldValuesList.iterator();
                                        String removedTags = "";
                                        while(itr2.hasNext()) {
                                            String value =  itr2.next();
                                            if (!newValuesList.contains(value)) {
                                                removedTags = removedTags + " " + value + ";";
                                                tagsTemplate = context.getString(R.string.m_txt_timeline_removetags);
                                            }
                                        }
                                        if (!removedTags.isEmpty())
                                            timelineText = (timelineText + " " + tagsTemplate.replace("__TAGS__", removedTags.substring(0, removedTags.length() - 1) + ".")).trim();
                                    }
                                    else{
                                        String tags = "";
                                        for( int k=0;k<oldValues.getJSONArray(j).length();k++) {
                                            tags = tags + " " + oldValues.getJSONArray(j).get(k) + ";";
                                        }
                                        timelineText = context.getString(R.string.m_txt_timeline_removetags).replace("__TAGS__", tags.substring(0, tags.length() - 1) + ".");
                                    }
                                    break;
                                }
                            }
                            // The entry is appended without a check, so a change where both lists
                            // hold the same tags still adds an entry, with empty text.
                            tagsTimeline.setTimeLine(timelineText);
                            tagsTimeline.setOnNote(false);
                            tagsTimeline.setEmail(peopleLabel);
                            tagsTimeline.setDate(date);
                            tagsTimeline.setTime(time);
                            tagsTimeline.setWeek(week);
                            timelines.add(tagsTimeline);
                        }
                        else if (propertyName.equalsIgnoreCase("title")) {
                            if (!isListener) {
                                EDTimeline commentTimeline = new EDTimeline();
                                // Only title and description entries carry the raw operation time
                                // as their time zone.
                                commentTimeline.setTimeZone(utcTime);
                                String oldTitle = "";
                                String newTitle = "";
                                String actionLabel = "";
                                String title = "";
                                if (!oldValues.get(j).equals(null)) {
                                    if (!newValues.get(j).equals("") && !newValues.get(j).equals(null)) {
                                        newTitle = (String) newValues.get(j);
                                        oldTitle = (String) oldValues.get(j);
                                        actionLabel = "changed";
                                        title = "title";
                                    } else if (!oldValues.get(j).equals("") && !oldValues.get(j).equals(null)) {
                                        oldTitle = (String) oldValues.get(j);
                                        actionLabel = "removed";
                                        newTitle = "";
                                        title = "title";
                                    }
                                } else if (!newValues.get(j).equals("") && !newValues.get(j).equals(null)) {
                                    newTitle = (String) newValues.get(j);
                                    oldTitle = "";
                                    actionLabel = "added";
                                    title = "title";
                                }
                                // title is only ever set to title in this branch, so the
                                // description alternatives in this switch are not taken here. Each
                                // title is wrapped in single quotes before it fills its
                                // placeholder.
                                switch (actionLabel) {
                                    case "changed":
                                        if (title.equalsIgnoreCase("title")) {
                                            timelineText = context.getString(R.string.m_txt_timeline_title_changed).replace("__PERSON__", "").replace("__OLD_TITLE__", "'" + oldTitle + "'").replace("__NEW_TITLE__", "'" + newTitle + "'").trim();
                                        }
                                        else if(title.equalsIgnoreCase("description")){
                                            timelineText = context.getString(R.string.m_txt_timeline_dec_changed).replace("__PERSON__", "").replace("__OLD_DESCRIPTION__", "'" + oldTitle + "'").replace("__NEW_DESCRIPTION__", "'" + newTitle + "'").trim();
                                        }
                                        break;
                                    case "removed":
                                        if (title.equals("title")) {
                                            timelineText = context.getString(R.string.m_txt_timeline_title_removed).replace("__PERSON__", "").replace("__OLD_TITLE__", "'" + oldTitle + "'").trim();
                                        }
                                        else if (title.equalsIgnoreCase("description")) {
                                            timelineText = context.getString(R.string.m_txt_timeline_dec_removed).replace("__PERSON__", "").replace("__DESCRIPTION_TEXT__", "'" + oldTitle + "'").trim();
                                        }
                                        break;
                                    case "added":
                                        if (title.equalsIgnoreCase("title")) {
                                            timelineText = context.getString(R.string.m_txt_timeline_title_added).replace("__PERSON__", "").replace("__TITLE_TEXT__", "'" + newTitle + "'").trim();
                                        }
                                        else if(title.equalsIgnoreCase("description")) {
                                            timelineText = context.getString(R.string.m_txt_timeline_dec_added).replace("__PERSON__", "").replace("__DESCRIPTION_TEXT__", "'" + newTitle + "'").trim();
                                        }
                                }
                                commentTimeline.setTimeLine(timelineText);
                                commentTimeline.setOnNote(false);
                                commentTimeline.setEmail(peopleLabel);
                                commentTimeline.setDate(date);
                                commentTimeline.setTime(time);
                                commentTimeline.setWeek(week);
                                if(!actionLabel.equals(""))
                                    timelines.add(commentTimeline);
                            }
                        }
                        else if(propertyName.equalsIgnoreCase("description")){
                            if (!isListener) {
                                EDTimeline commentTimeline = new EDTimeline();
                                commentTimeline.setTimeZone(utcTime);
                                String actionLabel = "";
                                String description = "";
                                String oldDescription = "";
                                String newDescription = "";
                                if (!oldValues.get(j).equals(null)) {
                                    if (!(newValues.get(j).equals("")) && !(newValues.get(j).equals(null))) {
                                        newDescription = (String) newValues.get(j);
                                        oldDescription = (String) oldValues.get(j);
                                        actionLabel = "changed";
                                        description = "description";
                                    } else if (!(oldValues.get(j).equals("")) && !(oldValues.get(j).equals(null))) {
                                        oldDescription = (String) oldValues.get(j);
                                        actionLabel = "removed";
                                        newDescription = "";
                                        description = "description";
                                    }
                                }
                                else if(!newValues.get(j).equals("") && !newValues.get(j).equals(null)){
                                    newDescription = (String) newValues.get(j);
                                    oldDescription = "";
                                    description = "description";
                                    actionLabel = "added";
                                }

                                switch (actionLabel) {
                                    case "changed":
                                        if (description.equalsIgnoreCase("description")) {
                                            timelineText = context.getString(R.string.m_txt_timeline_dec_changed).replace("__PERSON__", "").replace("__OLD_DESCRIPTION__", "'" + oldDescription + "'").replace("__NEW_DESCRIPTION__", "'" + newDescription + "'").trim();
                                        }
                                        break;
                                    case "removed":
                                        if (description.equalsIgnoreCase("description")) {
                                            timelineText = context.getString(R.string.m_txt_timeline_dec_removed).replace("__PERSON__", "").replace("__DESCRIPTION_TEXT__", "'" + oldDescription + "'").trim();
                                        }
                                        break;
                                    case "added":
                                        if (description.equalsIgnoreCase("description")) {
                                            timelineText = context.getString(R.string.m_txt_timeline_dec_added).replace("__PERSON__", "").replace("__DESCRIPTION_TEXT__", "'" + newDescription + "'").trim();
                                        }
                                }
                                commentTimeline.setTimeLine(timelineText);
                                commentTimeline.setOnNote(false);
                                commentTimeline.setEmail(peopleLabel);
                                commentTimeline.setDate(date);
                                commentTimeline.setTime(time);
                                commentTimeline.setWeek(week);
                                if(!actionLabel.equals(""))
                                    timelines.add(commentTimeline);
                            }
                        }
                        else if(propertyName.equalsIgnoreCase("duedate")){
                            if (!isListener) {
                                EDTimeline commentTimeline = new EDTimeline();
                                String selectedDate = (String)newValues.get(j);
                                selectedDate = AppHelper.getInstance().formatDisplayDate(selectedDate);
                                timelineText = context.getString(R.string.m_txt_timeline_set_duedate).replace("__PERSON__", "").replace("__SELECTED_DATE__", selectedDate).trim();
                                commentTimeline.setTimeLine(timelineText);
                                commentTimeline.setOnNote(false);
                                commentTimeline.setEmail(peopleLabel);
                                commentTimeline.setDate(date);
                                commentTimeline.setTime(time);
                                commentTimeline.setWeek(week);
                                timelines.add(commentTimeline);
                            }
                        }
                        else if(propertyName.equalsIgnoreCase("reopen")){
                            if (!isListener) {
                                EDTimeline commentTimeline = new EDTimeline();
                                String oldStatus = context.getString(R.string.m_lbl_create);
                                String newStatus = context.getString(R.string.m_lbl_cmpltd);
                                timelineText = context.getString(R.string.m_lbl_reopened_audit).replace("__PERSON__", "").replace("__OLD_STATUS__", oldStatus).replace("__NEW_STATUS__", newStatus).trim();
                                commentTimeline.setTimeLine(timelineText);
                                commentTimeline.setOnNote(false);
                                commentTimeline.setEmail(peopleLabel);
                                commentTimeline.setDate(date);
                                commentTimeline.setTime(time);
                                commentTimeline.setWeek(week);
                                timelines.add(commentTimeline);
                            }
                        }
                    }catch (Exception exp){
                        String errorText = " is "+exp.getMessage();
                    }
                }
            }
            catch(JSONException exp){
                exp.printStackTrace();
            }
        }
    }

    /**
     * Returns the list object itself, so callers see entries added by later builds, and any change
     * they make to it is seen here.
     */
    @Override
    public List<EDTimeline> getTimelines(){
        return timelines;
    }

    /**
     * Builds a status entry from one raw operation map by scanning all of its changed properties.
     * Each recognised property (status, archived or reopen) overwrites operationName, so when one
     * operation changes several of them, the last one in changedProperties decides the text.
     * changedProperties must be present, since the loop reads its size directly. Only the text,
     * time zone and note flag are set here; the caller adds the author and times.
     */
    public final EDTimeline buildStatusTimeline(HashMap<Object,Object> operation){
        final String START_ON_CREATE = "start_on_create";
        final String COMPLETED_ON_CREATED = "complete_on_create";
        final String OVERRULING_CREATED = "overrule_to_created";
        final String OVERRULING_COMPLETED = "overrule_to_completed";
        final String OVERRULING_STARTED = "overrule_to_started";
        final String CREATED_ON_REOPENED = "created_on_reopened";
        final String START_ON_REOPENED = "start_on_reopened";
        final String ARCHIVED = "archived";

        EDTimeline timeline = new EDTimeline();

        // The raw time string is stored unformatted as the time zone; an operation without a time
        // leaves it empty.
        String date = "";
        if(operation.containsKey("time")){
            date = operation.get("time").toString();
        }
        timeline.setTimeZone(date);
        String comment  = "";
        String operationName = "";
        String previousStatus = "";
        String timeLineText = "";

        ArrayList changedProperties = null;
        // The three lists are read from the raw map, where a missing value is a Java null rather
        // than JSON null. Each stays null when its key is absent or maps to null.
        if(operation.containsKey("changedProperties")){
            if(operation.get("changedProperties") != null) {
                changedProperties = (ArrayList) operation.get("changedProperties");
            }
        }
        ArrayList newValuesContainer = null;
        if(operation.containsKey("newValues")){
            if(operation.get("newValues") != null) {
                newValuesContainer = (ArrayList) operation.get("newValues");
            }
        }

        ArrayList oldValuesContainer = null;
        if(operation.containsKey("oldValues")){
            if(operation.get("oldValues") != null) {
                oldValuesContainer = (ArrayList) operation.get("oldValues");
            }
        }

        for(int j=0;j<changedProperties.size();j++) {
            // Names are compared exactly here, without trim or case folding as the caller uses. So
            // a property named Status reaches this method from buildTimelines but matches none of
            // these branches.
            if (((String) changedProperties.get(j)).equals("status")) {
                comment = (String) changedProperties.get(j) + "----" + (String) newValuesContainer.get(j) + " ======" + (String) oldValuesContainer.get(j) + ";;;;;";
                if (oldValuesContainer.get(j) != null) {
                    // Mappings: started from completed gives OVERRULING_STARTED, and started from
                    // anything else gives START_ON_CREATE. Completed gives OVERRULING_COMPLETED,
                    // with the old label "created" when the old value is "created" or "In Progress".
                    // Created from completed or started, and "In Progress" from started, give
                    // OVERRULING_CREATED. Other pairs leave operationName empty.
                    if(((String) newValuesContainer.get(j)).equals("started")){
                        if(((String) oldValuesContainer.get(j)).equals("completed")){
                            operationName= OVERRULING_STARTED;
                            previousStatus = "completed";
                        }
                        else {
                            previousStatus = "started";
                            operationName = START_ON_CREATE;
                        }
                    }
                    else if(((String) newValuesContainer.get(j)).equals("completed")){
                        if(((String) oldValuesContainer.get(j)).equals("In Progress") || ((String) oldValuesContainer.get(j)).equals("created")){
                            previousStatus = "created";
                        }
                        else{
                            previousStatus = "completed";
                        }
                        operationName = OVERRULING_COMPLETED;
                    }
                    else if(((String) newValuesContainer.get(j)).equals("created")){
                        if(((String) oldValuesContainer.get(j)).equals("completed")) {
                            previousStatus = "completed";
                            operationName = OVERRULING_CREATED;
                        } else if(((String) oldValuesContainer.get(j)).equals("started")){
                            previousStatus = "started";
                            operationName = OVERRULING_CREATED;
                        }
                    }
                    else if(((String) newValuesContainer.get(j)).equals("In Progress")){
                        if(((String) oldValuesContainer.get(j)).equals("started")) {
                            previousStatus = "started";
                            operationName = OVERRULING_CREATED;
                        }
                    }
                }
                else{
                    // With no old status, only a first status of started produces an entry, shown
                    // as created to started. Any other first status makes the method return null
                    // at once, and the caller adds nothing.
                    if(((String) newValuesContainer.get(j)).equals("started")){
                        String status = "" + ((String) newValuesContainer.get(j));
                        previousStatus = "started";
                        operationName = START_ON_CREATE;
                    }
                    else{
                        return null;
                    }
                }
            }
            else if(((String) changedProperties.get(j)).equals("archived")){
                if (!((String) oldValuesContainer.get(j)).equals(null)) {
                    previousStatus = "";
                }
                operationName = ARCHIVED;
            }
            else if(((String) changedProperties.get(j)).equals("reopen")){
                // A reopen property selects START_ON_REOPENED whatever its values are.
                operationName = START_ON_REOPENED;
            }
        }

        // A switch on a String compares with equals. An empty operationName, left when no mapping
        // matched, goes to the default case.
        switch (operationName){
            // The old label here is always created, so started from In Progress also reads created
            // to started.
            case START_ON_CREATE:{
                String oldStatus = ((String) context.getString(R.string.m_lbl_create));
                String newStatus = ((String) context.getString(R.string.m_lbl_start));
                timeLineText = context.getString(R.string.m_txt_timeline_status_change);
                timeLineText = timeLineText.replace("__PERSON__", "").replace( "__OLD_STATUS__", oldStatus ).replace("__NEW_STATUS__", newStatus);
                timeLineText = timeLineText.trim();
                break;
            }
            case COMPLETED_ON_CREATED:{
                String oldStatus = previousStatus.equalsIgnoreCase("created") ? context.getString(R.string.m_lbl_create) : context.getString(R.string.m_lbl_start);
                String newStatus = context.getString(R.string.m_lbl_cmpltd);
                timeLineText = context.getString(R.string.m_txt_timeline_status_change);
                timeLineText = timeLineText.replace("__PERSON__", "").replace("__OLD_STATUS__", oldStatus ).replace("__NEW_STATUS__", newStatus);
                timeLineText = timeLineText.trim();
                break;
            }
            // A previousStatus of started shows the started label as the old status, and anything
            // else shows the completed label. Example: In Progress from started reads started to
            // created, and created from completed reads completed to created.
            case OVERRULING_CREATED:{
                String oldStatus = previousStatus.equalsIgnoreCase("started") ? context.getString(R.string.m_lbl_start) : context.getString(R.string.m_lbl_cmpltd);
                String newStatus = ((String) context.getString(R.string.m_lbl_create));
                timeLineText = context.getString(R.string.m_txt_timeline_status_change);
                timeLineText = timeLineText.replace("__PERSON__", "").replace("__OLD_STATUS__", oldStatus ).replace("__NEW_STATUS__", newStatus);
                timeLineText = timeLineText.trim();
                break;
            }
            // previousStatus is created when the old value was created or In Progress, and
            // completed otherwise; only created shows the created label. Example: completed from
            // started sets previousStatus to completed, so the text reads started to completed.
            case OVERRULING_COMPLETED:{
                String oldStatus = previousStatus.equalsIgnoreCase("created") ? context.getString(R.string.m_lbl_create) : context.getString(R.string.m_lbl_start);
                String newStatus = ((String) context.getString(R.string.m_lbl_cmpltd));
                timeLineText = context.getString(R.string.m_txt_timeline_status_change);
                timeLineText = timeLineText.replace("__PERSON__", "").replace( "__OLD_STATUS__", oldStatus ).replace("__NEW_STATUS__", newStatus);
                timeLineText = timeLineText.trim();
                break;
            }
            // This case is chosen only for started from completed, where previousStatus is
            // completed, so the old label is the completed one.
            case OVERRULING_STARTED:{
                String oldStatus = previousStatus.equalsIgnoreCase("created") ? context.getString(R.string.m_lbl_create) : context.getString(R.string.m_lbl_cmpltd);
                String newStatus = context.getString(R.string.m_lbl_start);
                timeLineText = context.getString(R.string.m_txt_timeline_status_change);
                timeLineText = timeLineText.replace("__PERSON__", "").replace( "__OLD_STATUS__", oldStatus ).replace("__NEW_STATUS__", newStatus);
                timeLineText = timeLineText.trim();
                break;
            }
            case CREATED_ON_REOPENED:{
                String oldStatus = previousStatus.equalsIgnoreCase("created") ? context.getString(R.string.m_lbl_create) : context.getString(R.string.m_lbl_reopened_audit);
                String newStatus = context.getString(R.string.m_lbl_cmpltd);
                timeLineText = context.getString(R.string.m_lbl_reopened_audit);
                timeLineText = timeLineText.replace("__PERSON__", "").replace( "__OLD_STATUS__", oldStatus ).replace("__NEW_STATUS__", newStatus);
                timeLineText = timeLineText.trim();
                break;
            }
            // Uses the reopened template. The started label appears as the old status only when a
            // status property earlier in the same operation left previousStatus at started.
            case START_ON_REOPENED:{
                String oldStatus = previousStatus.equalsIgnoreCase("started") ?
                        context.getString(R.string.m_lbl_start) : context.getString(R.string.m_lbl_reopened_audit);
                String newStatus = context.getString(R.string.m_lbl_start);
                timeLineText = context.getString(R.string.m_lbl_reopened_audit);
                timeLineText = timeLineText.replace("__PERSON__", "").replace( "__OLD_STATUS__", oldStatus ).replace("__NEW_STATUS__", newStatus);
                timeLineText = timeLineText.trim();
                break;
            }
            case ARCHIVED:{
                String action = previousStatus.equals("archived") ? context.getString(R.string.m_txt_timeline_archive_tkt_adt) :
                        context.getString(R.string.m_txt_timeline_dearchive_tkt_adt);
                timeLineText = action.replace("__PERSON__", "").replace("__TICKET_OR_AUDIT__", "ticket");
                timeLineText = timeLineText.trim();
                break;
            }
            // Reached with an empty operationName, for example a status change from created to
            // created when no other property set a name. The template is chosen from
            // previousStatus, and the document type names the item as an audit or a ticket.
            default:{
                String docType = "ticket";
                if(document != null) {
                    if (document.getProperty("type").equals("IB.EdBundle.Document.Audit")) {
                        docType = "audit";
                    }
                }
                String action = previousStatus.equals("created") || previousStatus.equals("started") ||previousStatus.equals("completed") ? context.getString(R.string.m_txt_timeline_archive_tkt_adt) :
                        context.getString(R.string.m_txt_timeline_dearchive_tkt_adt);
                timeLineText = action.replace("__PERSON__", "").replace("__TICKET_OR_AUDIT__", docType);
                timeLineText = timeLineText.trim();
                break;
            }
        }
        timeline.setTimeLine(timeLineText);
        timeline.setOnNote(false);
        return timeline;

    }

    /**
     * Builds a note entry for a comment operation. Attachment names are looked up in the comments
     * list by matching the "time" value exactly, and the last match wins. The method returns null
     * when the note is not public (by the operation's "share", or else its comment record), the
     * user is not accountable, and the current user's email is not in the share list.
     */
    public final EDTimeline buildCommentTimeline(HashMap<Object,Object> operation,ArrayList<HashMap<Object,Object>> operations){
        EDTimeline timeline = new EDTimeline();
        String comment  = "";
        ArrayList<String> attachments = new ArrayList<>();
        // author and time must be present, since both are read with toString without a check. A
        // missing one throws, and the per-property catch in buildTimelines then drops the comment.
        String peopleLabel = operation.get("author").toString();
        String date = AppHelper.getInstance().formatDisplayDate(operation.get("time").toString());
        timeline.setEmail(peopleLabel);
        timeline.setDate(date);
        // The note date repeats the entry's display date.
        timeline.setNoteDate(date);
        String time = "";
        if(operation.containsKey("time")){
            if(operation.get("time") != null) {
                time = AppHelper.getInstance().formatTimeIst(operation.get("time").toString());
            }
        }
        timeline.setTime(time);
        String week = "";
        if(operation.containsKey("time")){
            if(operation.get("time") != null) {
                week = AppHelper.getInstance().getDayOfWeek(operation.get("time").toString());
            }
        }

        timeline.setWeek(week);
        String newdate = "";
        if(operation.containsKey("time")){
            newdate = operation.get("time").toString();
        }
        // As in buildStatusTimeline, the raw time string is stored as the time zone.
        timeline.setTimeZone(newdate);

        ArrayList changedProperties = null;
        if(operation.containsKey("changedProperties")){
            if(operation.get("changedProperties") != null) {
                changedProperties = (ArrayList) operation.get("changedProperties");
            }
        }
        ArrayList newValuesContainer = null;
        if(operation.containsKey("newValues")){
            if(operation.get("newValues") != null) {
                newValuesContainer = (ArrayList) operation.get("newValues");
            }
        }

        ArrayList oldValuesContainer = null;
        if(operation.containsKey("oldValues")){
            if(operation.get("oldValues") != null) {
                oldValuesContainer = (ArrayList) operation.get("oldValues");
            }
        }
        HashMap<Object,Object> operationContainer = null;
        // Each record's time is compared, as stored, with the operation time turned into a string,
        // so a record whose time is stored as a non-string value does not match.
        for(int i = 0 ; i<operations.size();i++){
            if(operations.get(i).get("time").equals(operation.get("time").toString())){
                operationContainer = operations.get(i);
            }
        }
        // With no matching record, operationContainer is null and the NullPointerException is
        // caught here, leaving the attachment list empty; a matching record without attachments
        // also leaves it empty.
        try {
            if (operationContainer.containsKey("attachments")) {
                if (operationContainer.get("attachments") != null) {
                    attachments = (ArrayList<String>) operationContainer.get("attachments");
                }
            }
        }catch (Exception exp){
            String errorText = "" + exp.getMessage();
        }

        // The last comment property in changedProperties supplies the note text. With none,
        // comment stays empty and the text shows ''.
        for(int j=0;j<changedProperties.size();j++) {
            if (((String) changedProperties.get(j)).equals("comment")) {
                comment = (String) newValuesContainer.get(j);
            }
        }
        // __PERSON__ is replaced by nothing, and the comment is wrapped in single quotes. Example:
        // a comment of Checked valve fills the template with 'Checked valve'.
        String timeLineText = context.getString(R.string.m_txt_timeline_commented);
        timeLineText = timeLineText.replace("__PERSON__","").replace("__COMMENT_TEXT__", "'"+comment+"'").trim();

        if(attachments.size()>0){
            Iterator<String> iterator = attachments.iterator();
            while(iterator.hasNext()){
                String currentAttachment = iterator.next();
                try{
                    // The type test uses the value convertValue returns for the name, compared
                    // with jpg or png ignoring case. Images get only their thumbnail, decoded to a
                    // Bitmap, while every other type is read in full and Base64-encoded.
                    if(AppUtils.getInstance().convertValue(currentAttachment).equalsIgnoreCase("jpg") || AppUtils.getInstance().convertValue(currentAttachment).equalsIgnoreCase("png") ){
                        // PNG and JPEG image types
                        String thumbnailImage = AppUtils.getInstance().getThumbnailName(currentAttachment);
                        // getThumbnailName gives the thumbnail attachment's name. If getAttachment
                        // returns null for it, dereferencing it for getContent raises a
                        // NullPointerException, which sends control to the lower-case retry below.
                        Attachment thumbnailAttachment = document.getCurrentRevision().getAttachment(thumbnailImage);
                        Bitmap bitmap = BitmapFactory.decodeStream(thumbnailAttachment.getContent());
                        timeline.getEdAttachmentList().add(new EDAttachment("image",currentAttachment,"unknown",bitmap));
                    }
                    else {
                        // other files are attached as documents
                        EDDocAttachment edDocAttachment = new EDDocAttachment();
                        edDocAttachment.setDocName(currentAttachment);
                        Attachment attachment = document.getCurrentRevision().getAttachment(currentAttachment);
                        // The MIME type comes from the attachment's content_type metadata. A null
                        // attachment or a missing content_type also raises a NullPointerException
                        // and goes to the retry.
                        edDocAttachment.setMimeType(attachment.getMetadata().get("content_type").toString());
                        edDocAttachment.setDocumentContent(Base64Encoder.encode(attachment.getContent()));
                        String attachmentInfo = attachment.getName() + "    " + attachment.getLength() + "   " + Base64Encoder.encode(attachment.getContent());
                        timeline.getEdAttachmentList().add(new EDAttachment("document","unknown",edDocAttachment));
                    }

                }catch (NullPointerException nullExp){
                    // retry with the name's first letter in lower case
                    try {
                        // The retry always builds a document entry, including for image names
                        // whose thumbnail was not found. Example: Report.pdf that was not found is
                        // looked up again as report.pdf.
                        EDDocAttachment edDocAttachment = new EDDocAttachment();
                        String attachmentName = currentAttachment.substring(0, 1).toLowerCase() + currentAttachment.substring(1);
                        edDocAttachment.setDocName(attachmentName);
                        Attachment attachment = document.getCurrentRevision().getAttachment(currentAttachment.substring(0, 1).toLowerCase() + currentAttachment.substring(1));
                        edDocAttachment.setMimeType(attachment.getMetadata().get("content_type").toString());
                        edDocAttachment.setDocumentContent(Base64Encoder.encode(attachment.getContent()));
                        timeline.getEdAttachmentList().add(new EDAttachment("document","unknown",edDocAttachment));
                    } catch (IOException exp) {
                        exp.printStackTrace();
                    } catch (CouchbaseLiteException couchExp) {
                        couchExp.printStackTrace();
                    }

                }catch (CouchbaseLiteException | IOException exp){
                }
            }
        }

        // Comment entries are the only ones marked as notes and the only ones that carry note
        // text; every other builder sets onNote to false.
        timeline.setTimeLine(timeLineText);
        timeline.setNote(comment);
        timeline.setOnNote(true);
        // Visibility when the operation has a share map: the note is kept for an accountable role,
        // for a public flag of true, or when the current user's email is in the map's email list;
        // otherwise null is returned. Example: role consulted, public false, list [u1] and current
        // user u2 give null.
        if(operation.containsKey("share")){
            HashMap<String,Object> shareDetails = (HashMap<String, Object>) operation.get("share");
            timeline.setTimelineIsPublic((Boolean) shareDetails.get("public"));
            timeline.setSharedEmailList((ArrayList<String>) shareDetails.get("email"));
            if(("accountable".equalsIgnoreCase(getRole())) || (timeline.isTimelineIsPublic()) || timeline.getSharedEmailList().contains(AttachmentStore.getCurrentUserEmail())) {
            }
            else {
                return null;
            }
        }
        else if (operationContainer != null && Boolean.FALSE.equals(operationContainer.get("public"))) {
            // Comments saved on this device keep their sharing settings in the comments list instead.
            List<String> allowedUsers = (List<String>) operationContainer.get("allowedUsers");
            // Only an explicit false public flag on the record restricts the note; a missing or
            // true flag, or no matching record, keeps it. Example: with allowedUsers absent, role
            // responsible gives null, while role accountable keeps the note.
            if (!"accountable".equalsIgnoreCase(getRole()) && (allowedUsers == null || !allowedUsers.contains(AttachmentStore.getCurrentUserEmail()))) {
                return null;
            }
        }
        return timeline;
    }


}
