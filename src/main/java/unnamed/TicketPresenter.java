/*
 * Presents and stores one ticket kept as a Couchbase Lite document. bind loads the document, and
 * loadTicket fills a TicketRecord and works out the current user's role. The view reads timeline
 * lines, attachments, contacts and summaries that are built here. On a save, buildChanges compares
 * the form's values with the record and fills three lists: timeline operations, one change entry
 * and comment records. saveTicket appends these to the document's timeline, operation and comments
 * properties on a worker thread, then copies the form values into the record, and writes a pending
 * comment's photos and documents as attachments of a second revision. buildTimeline reads the
 * stored operation list from its end backwards and turns at most two entries into display lines
 * through string resources, and results reach the view on the main thread through a Handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.UnsavedRevision;
import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;
import com.dradenia.model.EDTimeline;
import com.dradenia.model.UserContactInfoModel;
import com.dradenia.model.ticket.EDDocAttachment;
import com.dradenia.model.ticket.EDTicketComment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared state between calls. bind must run first to set context, docId and
 * document, and loadTicket then sets ticketState and userRole. Many methods below dereference
 * these without null checks. Every field is public, and the writer thread started by saveTicket
 * reads and writes several of them.
 */
public class TicketPresenter implements TicketDataManager {

    /**
     * Resolves the string resources used for timeline text, the status labels compared in
     * addArchivedChange, and the version name passed to HistoryEntryBuilder; bind sets it.
     */
    public Context context;
    /**
     * Id of the ticket document. bind stores it, loadTicket builds the TicketRecord from it, and
     * getReporterEmail looks up participants through it.
     */
    public String docId;
    /**
     * The form that edited values are read from and results are reported to. It stays null with
     * the no-argument constructor until it is assigned.
     */
    public TicketFormView view;
    /**
     * The ticket document loaded by bind. saveTicket writes new revisions to it, and
     * buildTimeline, loadAttachments, hasOperationChanges and buildCommentTimeline read its
     * current revision.
     */
    public Document document;
    /**
     * Changed only through setLoading and read back by isLoading; every setLoading call in this
     * class passes true.
     */
    public boolean loading = false;
    /**
     * The stored ticket values as last loaded or saved. buildChanges compares the form against it,
     * and saveTicket then overwrites it with the form's values.
     */
    public TicketRecord ticketState;
    /**
     * The comment handed to setComment and waiting to be saved. addCommentChanges turns its text
     * and attachments into history entries and an attachment bundle.
     */
    public EDTicketComment pendingComment;
    /**
     * Set by setComment and cleared by the next save's comment step. buildChanges adds comment
     * entries only while this is true and a comment is pending.
     */
    public boolean pendingSave;
    /**
     * The role of the current user as resolveUserRole finds it: accountable, responsible,
     * consulted, informed, reporter or unknown. It stays empty until that runs, so isReporter is
     * false before then.
     */
    public String userRole = "";
    /**
     * Decoded images from loadAttachments. That method replaces the whole list instead of editing
     * it in place, so a caller holding the old list does not see a reload.
     */
    public List<EDAttachment> attachments = new ArrayList<>();

    /**
     * Display lines built by buildTimeline. They are capped at two entries by addTimeline and by
     * the size checks that guard each direct add.
     */
    public List<EDTimeline> timelineItems = new ArrayList<>();

    // mutables to build the change record (populated during buildChanges)
    public List<HashMap<Object, Object>> operationList = new ArrayList<>();
    /**
     * Holds one change entry per save, with parallel changedProperties, oldValues and newValues
     * lists. saveTicket appends it to the document's operation property, while operationList above
     * goes to the timeline property.
     */
    public List<HashMap<Object, Object>> changeHistory = new ArrayList<>();
    /**
     * Holds at most one comment record per save, which saveTicket appends to the comments
     * property. buildCommentTimeline later finds the record by its time.
     */
    public List<HashMap<Object, Object>> commentEntries = new ArrayList<>();

    /**
     * Known contacts. The selection handlers and loadContacts check them through containsContact,
     * which compares emails ignoring case, before adding.
     */
    public ArrayList<UserContactInfoModel> contacts = new ArrayList<>();
    /**
     * One summary per document listed in ticketState's audits, rebuilt by loadTicketSummaries.
     */
    public ArrayList<TicketSummary> ticketSummaries = new ArrayList<>();

    /**
     * Binds the presenter to a form; the ticket document itself is loaded later by bind.
     */
    public TicketPresenter(TicketFormView _view){
        view = _view;
    }

    /**
     * Leaves view null. Any call that touches the form, such as saveTicket, setLoading or the
     * change builders, needs a view assigned first.
     */
    public TicketPresenter() {
    }

    /**
     * Clears the archived flag of the linked document and saves the ticket
     */
    @Override
    public void unarchive() {
        // Works on the document named by the ticket's map link, not on the ticket document itself.
        AppSession appSession = AppConfig.getInstance().getAppSession();
        Document batchDocument = appSession.getDatabaseManager().getDocument(ticketState.getMapLink());
        // putProperties takes the whole property set, so every current property is copied first
        // and only archived is changed in the copy.
        Map<String, Object> ticketProperties = new HashMap<>();
        ticketProperties.putAll(batchDocument.getProperties());
        // The key stays, with a null value. isArchived treats a null archived value as not
        // archived, so this clears the flag.
        ticketProperties.put("archived", null);
        try {
            // If this write throws, the empty catch swallows it, and neither the view update nor
            // the ticket save happens.
            batchDocument.putProperties(ticketProperties);
            // Runs before saveTicket, which reads the archive toggle from the view when it builds
            // the change entry.
            view.onArchiveChanged(false);
            setLoading(true);
            saveTicket();
        } catch (Exception e) {

        }
    }

    /**
     * Builds one summary per audit id in ticketState that resolves to a document; an id with no
     * document is skipped.
     */
    @Override
    public void loadTicketSummaries() {
        // A new list, so the one a shown adapter holds is not changed off the main thread.
        ticketSummaries = new ArrayList<>();
        try {
            // The record is read here, so loadTicket must have run. With a null record the call
            // throws, the catch swallows it and the list stays empty.
            List<String> audits = ticketState.getAudits();
            for (String auditId : audits) {
                AppSession appSession = AppConfig.getInstance().getAppSession();
                Document manager_batchDocument = appSession.getDatabaseManager().getDocument(auditId);

                if (manager_batchDocument != null) {
                    TicketSummary ticketSummary = new TicketSummary();
                    ticketSummary.setId(manager_batchDocument.getId());
                    // A missing status or name property makes toString throw. The outer catch then
                    // ends the loop early and keeps the summaries built so far.
                    ticketSummary.setStatus(manager_batchDocument.getProperty("status").toString());
                    ticketSummary.setName(manager_batchDocument.getProperty("name").toString());
                    boolean isArchived = false;
                    // Any non-null archived value counts as archived, the same rule isArchived
                    // applies to the map document.
                    if (manager_batchDocument.getProperty("archived") == null) {
                        isArchived = false;
                    } else {
                        isArchived = true;
                    }
                    ticketSummary.setArchived(isArchived);
                    ticketSummaries.add(ticketSummary);
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Saves the ticket into the couchbase database
     */
    @Override
    public void saveTicket() {
        // A new main-thread Handler is made for each save, and the result callback posted at the
        // end of the worker uses it.
        uiHandler = new Handler(Looper.getMainLooper());
        // Shown before the worker starts; the callback posted afterwards reports success or
        // failure to the view.
        view.showSavingDialog();
        // The database reads and writes run off the main thread. The form getters called below
        // also run on this thread.
        Thread writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                try {
                    // One timestamp serves every entry of this save: the change entry, the
                    // timeline operations, the comment record and the value passed to
                    // applyChanges.
                    String serverUpdatedAt = AppUtils.getInstance().getUtcTimestamp();
                    // Must run before ticketState is overwritten below, because it finds changes
                    // by comparing the form with the old record values. In the reverse order every
                    // comparison would match and nothing would be recorded. It returns a pending
                    // comment's attachment bundle, or null.
                    HashMap<String, Object> bundle = buildChanges(serverUpdatedAt);

                    // putProperties expects the complete property set, so the current revision's
                    // properties are copied and the three history lists are extended on top of
                    // them.
                    Map<String, Object> content = new HashMap<>();
                    content.putAll(document.getCurrentRevision().getProperties());
                    // The timeline property is expected to exist. If it is missing, addAll throws,
                    // the generic catch logs it, and the view gets onSaveFailed.
                    ArrayList<HashMap<Object, Object>> temp = (ArrayList<HashMap<Object, Object>>) document.getCurrentRevision().getProperty("timeline");

                    temp.addAll(operationList);
                    content.put("timeline", temp);

                    // The operation and comments lists may be absent, for example on a fresh
                    // document. In that case the list built for this save becomes the whole
                    // property.
                    if (content.containsKey("operation")) {
                        ArrayList<HashMap<Object, Object>> temp2 = (ArrayList<HashMap<Object, Object>>) document.getCurrentRevision().getProperty("operation");
                        temp2.addAll(changeHistory);
                        content.put("operation", temp2);
                    } else {
                        content.put("operation", changeHistory);
                    }

                    if (content.containsKey("comments")) {
                        ArrayList<HashMap<Object, Object>> temp2 = (ArrayList<HashMap<Object, Object>>) document.getCurrentRevision().getProperty("comments");
                        temp2.addAll(commentEntries);
                        content.put("comments", temp2);
                    } else {
                        content.put("comments", commentEntries);
                    }
                    // From here the record takes the form's values, so the next buildChanges
                    // compares against what is being saved now.
                    ticketState.setArchived(view.isArchiveSelected());
                    ticketState.setResponsibleEmail(view.getResponsibleEmail());
                    ticketState.setConsultedRecipients(view.getConsultedEmails());
                    ticketState.setInformedEmails(view.getInformedEmails());
                    // An empty due date field keeps the stored date. A filled one is converted by
                    // toIsoDate and stored as midnight UTC in the form <iso date>T00:00:00.000Z,
                    // the same form addDueDateChange records.
                    if (!view.getDueDateText().isEmpty()) {
                        String isoDueDate = AppUtils.getInstance().toIsoDate(view.getDueDateText()) + "T00:00:00.000Z";
                        ticketState.setDueDate(isoDueDate);
                    }
                    ticketState.setStatus(view.getStatusSelection());
                    ticketState.setTitle(view.getTitleText());
                    ticketState.setDescription(view.getDescriptionText());
                    ticketState.setTags(view.getTagTokens());
                    ticketState.setId(serverUpdatedAt);

                    // applyChanges receives the assembled content, the save time and the updated
                    // record before anything is written.
                    SyncManager syncManager = SyncManager.getInstance();
                    syncManager.applyChanges(content, serverUpdatedAt, ticketState);

                    // Writes the first revision, made of the properties plus the appended history.
                    // A comment's attachments go into a second revision below.
                    document.putProperties(content);
                    saved = true;

                    // Only a save started by setComment stores attachments. A bundle that is null,
                    // as when no comment is pending, or empty, as for a text-only comment, means
                    // there are no files.
                    if (pendingSave) {
                        if (bundle != null && !bundle.isEmpty()) {
                            try {
                                // createRevision starts from the revision just written, so the
                                // attachments sit on top of the new history. Any failure marks the
                                // whole save as failed even though the first revision is already
                                // stored.
                                saveRevision(document.createRevision(), bundle);
                            } catch (Exception ex) {
                                saved = false;
                            }
                        }

                        // pendingSave is cleared even when there is no attachment or writing the
                        // attachments failed, so the next plain save will not resend the comment;
                        // a failed write is reported to the view as a failed save.
                        pendingSave = false;
                    }
                    // Appends the saved title and description to the repository's lists when those
                    // lists exist. Repeats are appended as they are.
                    if (TicketRepository.getInstance().titles != null) {
                        TicketRepository.getInstance().titles.add(view.getTitleText());
                    }
                    if (TicketRepository.getInstance().descriptions != null) {
                        TicketRepository.getInstance().descriptions.add(view.getDescriptionText());
                    }

                } catch (CouchbaseLiteException couchException) {
                    // Logging is the only handling here. saved keeps the value it had when the
                    // exception was thrown, which is false for anything thrown before
                    // putProperties succeeds.
                    DialogHelper.getInstance().logMessage("TIMELINE: couchException while setting model::" + couchException.getMessage());
                } catch (Exception ex) {
                    DialogHelper.getInstance().logMessage("TIMELINE: exception while setting model::" + ex.getMessage());

                }
                // This runs on the main thread whether or not the save succeeded, and tells the view
                // which. Clearing the document cache first lets refreshView read the revision that
                // was just written.
                final boolean success = saved;
                // The result is copied into a final local because the posted Runnable cannot read
                // the reassigned local saved.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppConfig.getInstance().getAppSession().getDatabaseManager().clearDocumentCache();
                        if (success) view.onSaveSuccess();
                        else view.onSaveFailed();

                    }
                });
            }
        });
        // start returns at once, so callers such as unarchive and setComment go on before the save
        // has finished.
        writerThread.start();
    }

    /**
     * Recreated by each saveTicket call and used only to post that save's result callback.
     */
    public Handler uiHandler;
    /**
     * Load attachments to the view
     */
    @Override
    public void loadAttachments() {
        // Stays null only if the revision or content lookup throws before the list is created;
        // otherwise the result is a list, possibly empty.
        List<EDAttachment> images = null;
        try {
            Attachment attachment = null;
            // The attachment names come from the content map's attachments list, not from the
            // revision's own attachment set. A missing content map throws on the next step and
            // leaves an empty list.
            Map<String, Object> contentInfo = (HashMap) document.getCurrentRevision().getProperty("content");
            images = new ArrayList<EDAttachment>();
            for (String attachmentName : ((ArrayList<String>) contentInfo.get("attachments"))) {
                try {
                    // A failure for a single name, including running out of memory while decoding,
                    // skips just that image, and the loop goes on with the next name.
                    attachment = document.getCurrentRevision().getAttachment(attachmentName);
                    images.add(new EDAttachment("image", attachmentName, "unknown", BitmapFactory.decodeStream(attachment.getContent())));
                } catch (CouchbaseLiteException ex) {
                } catch (NullPointerException ex) {
                } catch (OutOfMemoryError ex) {

                }

            }
        } catch (Exception ex) {

        }


        // The field is replaced even when loading failed part way, so getAttachments reflects this
        // call alone.
        attachments =  images;
    }

    /**
     * Returns the attachment list
     *
     * @return the attachments
     */
    @Override
    public List<EDAttachment> getAttachments() {
        // Returns the list held now. A later loadAttachments installs a new list that this
        // reference does not follow.
        return attachments;
    }

    /**
     * Determines whether the linked map document is archived
     *
     * @return whether
     * it is archived or not
     */
    @Override
    public boolean isArchived() {
        // Starts as archived and is set false only when the stored value is absent or null.
        boolean response = true;
        // A map link equal to this fixed id returns false with no database lookup.
        if(ticketState.getMapLink().equals("EDGeomapMapID")){
            return false;
        }
        AppSession appSession = AppConfig.getInstance().getAppSession();
        Document manager_batchDocument = appSession.getDatabaseManager().getDocument(ticketState.getMapLink());
        // Absent properties, a missing key and a null value all count as not archived, which is
        // how unarchive clears the flag.
        if (manager_batchDocument.getProperties() == null || !manager_batchDocument.getProperties().containsKey("archived") || manager_batchDocument.getProperties().get("archived") == null) {
            response = false;
        }
        return response;
    }

    /**
     * gets the name of the linked map document for the view
     *
     * @return the name
     */
    @Override
    public String getTicketName(){
        String ticketName = null;
        try {
            AppSession appSession = AppConfig.getInstance().getAppSession();
            Document manager_batchDocument = appSession.getDatabaseManager().getDocument(ticketState.getMapLink());
            // Any failure, such as no map document or a name that is not a String, gives null
            // instead of an exception.
            ticketName = (String) manager_batchDocument.getProperty("name");
        } catch (Exception ex) {
            ticketName = null;
        }
        return ticketName;
    }

    /**
     * Returns whether the ticket is loading
     *
     * @return the loading value
     */
    @Override
    public boolean isLoading() {
        // Only setLoading changes this value.
        return loading;
    }

    /**
     * Returns whether user is the reporter
     *
     * @return whether the user role is reporter
     */
    @Override
    public boolean isReporter() {
        // Case-insensitive. It returns false while userRole is still empty or set to unknown.
        return userRole.equalsIgnoreCase("reporter");
    }

    /**
     * check number of changes that were made to the operations of the new tkt
     */
    @Override
    public boolean hasOperationChanges() {
        // Reports whether the stored history holds more than a minimal set of edits. Two or more
        // change entries return true. With fewer, the first readable entry counts only if it
        // changed more than two properties.
        boolean response = false;
        // get changed properties array from couch doc
        ArrayList changes = (ArrayList) document.getCurrentRevision().getProperty("operation");

        // For example, one entry whose changedProperties has three items returns true, and one
        // with two items returns false. An empty operation list returns false.
        if (changes.size() < 2) {
            // if less than 2, then check in detail
            JSONArray jsonArray = new JSONArray(changes);
            // A JSONException for one entry is printed and the next entry is tried. The break sits
            // inside the try, so only a readable entry stops the loop.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONArray changesArray = object.getJSONArray("changedProperties");
                    int changesCount = changesArray.length();
                    // if more than 2 fields 'changedProperties' is changed, return true
                    response = (changesCount > 2) ? true : false;
                    break;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // return true if there are atleast 2 items in changeList
            response = true;
        }
        return response;
    }

    /**
     * Method that returns the users role
     *
     * @return the user role
     */
    @Override
    public String getUserRole() {
        return userRole;
    }

    /**
     * loads the contacts
     */
    @Override
    public void loadContacts() {
        // Merges the address book's email entries into contacts and the repository. A failure
        // anywhere is swallowed, and entries added before it stay.
        try {
            AppConfig appConfig = AppConfig.getInstance();
            AppSession appSession = appConfig.getAppSession();
            ProjectInfo addressBook = appSession.getAddressBook();
            ArrayList<String> contactEmails = addressBook.getEntries();
            if (contactEmails != null) {
                for (String email : contactEmails) {
                    // This membership test compares raw strings, while containsContact below
                    // ignores case. An entry that differs from a known email only in case is
                    // therefore kept out of contacts but is still passed to addContact.
                    if (!getContactEmails().contains(email)
                            && !email.equalsIgnoreCase("n/a")
                            && email.length() != 0 && email.contains("@")) {
                        UserContactInfoModel model = new UserContactInfoModel();
                        model.setEmail(email.toLowerCase());
                        // The display name is the part before the first @, lower-cased, and the
                        // email itself is lower-cased as well.
                        model.setName(email.substring(0, email.indexOf("@")).toLowerCase());
                        if (!containsContact(contacts, model))
                            contacts.add(model);
                        TicketRepository.getInstance().addContact(model);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Return the list of timelines for the tkt
     *
     * @return timelineItems
     */
    @Override
    public List<EDTimeline> getTimelineItems() {
        return timelineItems;
    }

    /**
     * Returns the list of ticket summaries
     *
     * @return the ticket summaries
     */
    @Override
    public List<TicketSummary> getTicketSummaries() {
        return ticketSummaries;
    }

    /**
     * Builds the timeline for the view
     */
    @Override
    public void buildTimeline() {
        ArrayList<HashMap> timeline = (ArrayList<HashMap>) document.getCurrentRevision().getProperty("timeline");
        ArrayList<HashMap> changes = (ArrayList<HashMap>) document.getCurrentRevision().getProperty("operation");
        ArrayList<HashMap> comments = (ArrayList<HashMap>) document.getCurrentRevision().getProperty("comments");
        // commentList is passed to buildCommentTimeline, which matches each comment to its change
        // entry by time.
        ArrayList<HashMap<Object, Object>> commentList = (ArrayList<HashMap<Object, Object>>) document.getCurrentRevision().getProperty("comments");
        // Cleared first so a rebuild replaces the previous lines instead of extending them, and
        // the two-item cap applies afresh.
        timelineItems.clear();
        if (timelineItems.size() <= 2) {
            // JSONArray wraps each stored map and list, so entries can be read with getJSONObject
            // and getJSONArray. A stored Java null becomes JSONObject.NULL, which equals(null) in
            // org.json, and the null checks below rely on that.
            JSONArray jsonArray = new JSONArray(changes);
            JSONArray jsonArray_reverse = new JSONArray();
            // Reversing puts the last-appended change first, so the two display slots go to the
            // changes at the end of the operation list.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                try {
                    jsonArray_reverse.put(jsonArray.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new JSONArray(comments);

            for (int i = 0; i < jsonArray_reverse.length(); i++) {
                try {
                    // A JSONException anywhere in one entry, such as a missing time or a value of
                    // the wrong type, abandons the rest of that entry and moves on to the next.
                    JSONObject object = jsonArray_reverse.getJSONObject(i);
                    String author = (String) object.get("author");
                    // The same time string feeds the date, the time of day and the weekday shown
                    // on every line made from this entry.
                    String dispDate = AppHelper.getInstance().formatDisplayDate(object.get("time").toString());
                    String timeStampForTZ = object.get("time").toString();
                    String timeStamp = AppHelper.getInstance().formatTimeIst(object.get("time").toString());
                    String weekDay = AppHelper.getInstance().getDayOfWeek(object.get("time").toString());
                    JSONArray changedProperties = object.getJSONArray("changedProperties");
                    JSONArray newValues = object.getJSONArray("newValues");
                    JSONArray oldValues = object.getJSONArray("oldValues");
                    // timelineStr is per entry. A property that produces no text of its own can
                    // leave the previous property's text in it.
                    String timelineStr = "";
                    // changedProperties[j] pairs with oldValues[j] and newValues[j], the parallel
                    // lists newChangeEntry sets up and every change builder fills together.
                    for (int j = 0; j < changedProperties.length(); j++) {
                        // Stops scanning once both slots are filled. The outer loop still runs
                        // over the remaining entries but adds nothing more.
                        if(timelineItems.size()>=2){
                            break;
                        }

                        String value = (String) changedProperties.get(j);
                        // Responsible holds one email, so old and new are compared as plain
                        // values. Empty or null to a value is an assignment, and a value to empty
                        // or null is a revocation.
                        if (value.trim().equalsIgnoreCase("responsible")) {
                            EDTimeline timeline_queue = new EDTimeline();
                            String personName;
                            String roleTemplate;
                            if ((oldValues.get(j).equals("") || oldValues.get(j).equals(null)) &&
                                    !newValues.get(j).equals("") &&
                                    !newValues.get(j).equals(null)) {
                                // Assigned responsible
                                personName = TicketRepository.getInstance().getContactLabel(newValues.get(j) + "");
                                // Uses the raw email when the repository has no label for it.
                                if (personName == null)
                                    personName = newValues.get(j) + "";
                                roleTemplate = context.getString(R.string.m_txt_timeline_assignrole);
                            } else if ((newValues.get(j).equals("") || newValues.get(j).equals(null)) &&
                                    !oldValues.get(j).equals("") &&
                                    !oldValues.get(j).equals(null)) {
                                // Revoke responsible
                                personName = TicketRepository.getInstance().getContactLabel(oldValues.get(j) + "");
                                if (personName == null)
                                    personName = oldValues.get(j) + "";
                                roleTemplate = context.getString(R.string.m_txt_timeline_revokerole);
                            } else {
                                // This branch covers a change from one person to another and shows
                                // only the revocation of the previous holder.
                                String person_2 = TicketRepository.getInstance().getContactLabel(oldValues.get(j) + "");
                                if (person_2 == null)
                                    person_2 = oldValues.get(j) + "";
                                personName = person_2;
                                roleTemplate = context.getString(R.string.m_txt_timeline_revokerole);
                            }

                            // __PERSON_1__ is blanked and the result trimmed, so the line names
                            // only the affected person and the role. The author is carried
                            // separately through setEmail.
                            timelineStr = roleTemplate
                                    .replace("__PERSON_1__", "")
                                    .replace("__PERSON_2__", personName)
                                    .replace("__ROLE__", context.getString(R.string.m_lbl_resp)).trim();

                            timeline_queue.setTimeLine(timelineStr);
                            timeline_queue.setOnNote(false);
                            // Each line carries the author, date, time and weekday separately,
                            // since every template here blanks its person placeholder.
                            timeline_queue.setEmail(author);
                            timeline_queue.setDate(dispDate);
                            timeline_queue.setTime(timeStamp);
                            timeline_queue.setWeek(weekDay);
                            // addTimeline applies the two-item cap here; the other branches check
                            // the size inline.
                            addTimeline(timeline_queue);
                        }
                        /**
                         *Timeline string  changes for Informed.
                         */
                        else if (value.trim().equalsIgnoreCase("informed")) {
                            // Informed holds email lists. When both lists have entries, the
                            // difference is shown in both directions. For example, old [a, b] and
                            // new [b, c] give an assignment line for c and a revocation line for
                            // a.
                            if (!newValues.get(j).equals(null) &&
                                    (!oldValues.get(j).equals(null) &&
                                            newValues.getJSONArray(j).length() > 0 &&
                                            oldValues.getJSONArray(j).length() > 0)) {
                                ArrayList<String> newValue_arr = new ArrayList<String>();
                                for (int z = 0; z < newValues.getJSONArray(j).length(); z++) {
                                    newValue_arr.add((String) newValues.getJSONArray(j).get(z));
                                }
                                ArrayList<String> oldValue_arr = new ArrayList<String>();
                                for (int z = 0; z < oldValues.getJSONArray(j).length(); z++) {
                                    oldValue_arr.add((String) oldValues.getJSONArray(j).get(z));
                                }
                                // Assignments are handled before revocations, so when both kinds
                                // are present they take the free slots first.
                                for (String newValue : newValue_arr) {
                                    if (!oldValue_arr.contains(newValue)) {
                                        EDTimeline timeline_queue = new EDTimeline();
                                        String personName = TicketRepository.getInstance().getContactLabel(newValue);
                                        if (personName == null){
                                            personName = newValue;
                                        }
                                        timelineStr = context.getString(R.string.m_txt_timeline_assignrole)
                                                .replace("__PERSON_1__", "")
                                                .replace("__PERSON_2__", personName)
                                                .replace("__ROLE__", context.getString(R.string.m_lbl_info)).trim();

                                        timeline_queue.setTimeLine(timelineStr);
                                        timeline_queue.setOnNote(false);
                                        timeline_queue.setEmail(author);
                                        timeline_queue.setDate(dispDate);
                                        timeline_queue.setTime(timeStamp);
                                        timeline_queue.setWeek(weekDay);
                                        if (timelineItems.size() < 2)
                                            timelineItems.add(timeline_queue);
                                    }
                                }
                                for (String oldValue : oldValue_arr) {
                                    EDTimeline timeline_queue = new EDTimeline();
                                    if (!newValue_arr.contains(oldValue)) {
                                        String personName = TicketRepository.getInstance().getContactLabel(oldValue);
                                        if (personName == null){
                                            personName = oldValue;
                                        }
                                        timelineStr = context.getString(R.string.m_txt_timeline_revokerole)
                                                .replace("__PERSON_1__", "")
                                                .replace("__PERSON_2__", personName)
                                                .replace("__ROLE__", context.getString(R.string.m_lbl_info)).trim();
                                        timeline_queue.setTimeLine(timelineStr);
                                        timeline_queue.setOnNote(false);
                                        timeline_queue.setEmail(author);
                                        timeline_queue.setDate(dispDate);
                                        timeline_queue.setTime(timeStamp);
                                        timeline_queue.setWeek(weekDay);
                                        if (timelineItems.size() < 2)
                                            timelineItems.add(timeline_queue);
                                    }
                                }
                            } else if (!newValues.get(j).equals(null) && newValues.getJSONArray(j).length() != 0) {
                                ArrayList<String> newValue_arr = new ArrayList<String>();
                                for (int z = 0; z < newValues.getJSONArray(j).length(); z++) {
                                    newValue_arr.add((String) newValues.getJSONArray(j).get(z));
                                }
                                for (String newValue : newValue_arr) {
                                    EDTimeline timeline_queue = new EDTimeline();
                                    String personName = TicketRepository.getInstance().getContactLabel(newValue);
                                    if (personName == null){
                                        personName = newValue;
                                    }

                                    timelineStr = context.getString(R.string.m_txt_timeline_assignrole)
                                            .replace("__PERSON_1__", "")
                                            .replace("__PERSON_2__", personName)
                                            .replace("__ROLE__", context.getString(R.string.m_lbl_info)).trim();
                                    timeline_queue.setTimeLine(timelineStr);
                                    timeline_queue.setOnNote(false);
                                    timeline_queue.setEmail(author);
                                    timeline_queue.setDate(dispDate);
                                    timeline_queue.setTime(timeStamp);
                                    timeline_queue.setWeek(weekDay);
                                    if (timelineItems.size() < 2)
                                        timelineItems.add(timeline_queue);
                                }
                            } else {
                                // The remaining case is a new list that is null or empty, so every
                                // old entry is shown as revoked. An old value that is not an array
                                // throws JSONException, which abandons the entry.
                                ArrayList<String> oldValue_arr = new ArrayList<String>();
                                for (int z = 0; z < oldValues.getJSONArray(j).length(); z++) {
                                    oldValue_arr.add((String) oldValues.getJSONArray(j).get(z));
                                }
                                for (String oldValue : oldValue_arr) {
                                    EDTimeline timeline_queue = new EDTimeline();
                                    String personName = TicketRepository.getInstance().getContactLabel(oldValue);
                                    if (personName == null){
                                        personName = oldValue;
                                    }

                                    timelineStr = context.getString(R.string.m_txt_timeline_revokerole)
                                            .replace("__PERSON_1__", "")
                                            .replace("__PERSON_2__", personName)
                                            .replace("__ROLE__", context.getString(R.string.m_lbl_info)).trim();
                                    timeline_queue.setTimeLine(timelineStr);
                                    timeline_queue.setOnNote(false);
                                    timeline_queue.setEmail(author);
                                    timeline_queue.setDate(dispDate);
                                    timeline_queue.setTime(timeStamp);
                                    timeline_queue.setWeek(weekDay);
                                    if (timelineItems.size() < 2)
                                        timelineItems.add(timeline_queue);

                                }
                            }
                        }
                        /**
                         *Timeline string changes for Consulted
                         */
                        else if (value.trim().equalsIgnoreCase("consulted")) {
                            // Follows the same rules as the informed branch, with the consulted
                            // label put in place of __ROLE__.
                            if (!newValues.get(j).equals(null) &&
                                    (!oldValues.get(j).equals(null) &&
                                            newValues.getJSONArray(j).length() > 0 &&
                                            oldValues.getJSONArray(j).length() > 0)) {
                                ArrayList<String> newValue_arr = new ArrayList<String>();
                                for (int z = 0; z < newValues.getJSONArray(j).length(); z++) {
                                    newValue_arr.add((String) newValues.getJSONArray(j).get(z));
                                }
                                ArrayList<String> oldValue_arr = new ArrayList<String>();
                                for (int z = 0; z < oldValues.getJSONArray(j).length(); z++) {
                                    oldValue_arr.add((String) oldValues.getJSONArray(j).get(z));
                                }
                                for (String newValue : newValue_arr) {
                                    if (!oldValue_arr.contains(newValue)) {
                                        EDTimeline timeline_queue = new EDTimeline();
                                        String personName = TicketRepository.getInstance().getContactLabel(newValue);
                                        if (personName == null){
                                            personName = newValue;
                                        }

                                        timelineStr = context.getString(R.string.m_txt_timeline_assignrole)
                                                .replace("__PERSON_1__", "")
                                                .replace("__PERSON_2__", personName)
                                                .replace("__ROLE__", context.getString(R.string.m_lbl_cons)).trim();
                                        timeline_queue.setTimeLine(timelineStr);
                                        timeline_queue.setOnNote(false);
                                        timeline_queue.setEmail(author);
                                        timeline_queue.setDate(dispDate);
                                        timeline_queue.setTime(timeStamp);
                                        timeline_queue.setWeek(weekDay);
                                        if (timelineItems.size() < 2)
                                            timelineItems.add(timeline_queue);

                                    }
                                }
                                for (String oldValue : oldValue_arr) {
                                    EDTimeline timeline_queue = new EDTimeline();
                                    if (!newValue_arr.contains(oldValue)) {
                                        String personName = TicketRepository.getInstance().getContactLabel(oldValue);
                                        if (personName == null){
                                            personName = oldValue;
                                        }

                                        timelineStr = context.getString(R.string.m_txt_timeline_revokerole)
                                                .replace("__PERSON_1__", "")
                                                .replace("__PERSON_2__", personName)
                                                .replace("__ROLE__", context.getString(R.string.m_lbl_cons)).trim();
                                        timeline_queue.setTimeLine(timelineStr);
                                        timeline_queue.setOnNote(false);
                                        timeline_queue.setEmail(author);
                                        timeline_queue.setDate(dispDate);
                                        timeline_queue.setTime(timeStamp);
                                        timeline_queue.setWeek(weekDay);
                                        if (timelineItems.size() < 2)
                                            timelineItems.add(timeline_queue);
                                    }
                                }
                            } else if (!newValues.get(j).equals(null) && newValues.getJSONArray(j).length() != 0) {
                                ArrayList<String> newValue_arr = new ArrayList<String>();
                                for (int z = 0; z < newValues.getJSONArray(j).length(); z++) {
                                    newValue_arr.add((String) newValues.getJSONArray(j).get(z));
                                }
                                for (String newValue : newValue_arr) {
                                    EDTimeline timeline_queue = new EDTimeline();
                                    String personName = TicketRepository.getInstance().getContactLabel(newValue);
                                    if (personName == null){
                                        personName = newValue;
                                    }
                                    timelineStr = context.getString(R.string.m_txt_timeline_assignrole)
                                            .replace("__PERSON_1__", "")
                                            .replace("__PERSON_2__", personName)
                                            .replace("__ROLE__", context.getString(R.string.m_lbl_cons)).trim();
                                    timeline_queue.setTimeLine(timelineStr);
                                    timeline_queue.setOnNote(false);
                                    timeline_queue.setEmail(author);
                                    timeline_queue.setDate(dispDate);
                                    timeline_queue.setTime(timeStamp);
                                    timeline_queue.setWeek(weekDay);
                                    if (timelineItems.size() < 2)
                                        timelineItems.add(timeline_queue);

                                }
                            } else {
                                ArrayList<String> oldValue_arr = new ArrayList<String>();
                                for (int z = 0; z < oldValues.getJSONArray(j).length(); z++) {
                                    oldValue_arr.add((String) oldValues.getJSONArray(j).get(z));
                                }
                                for (String oldValue : oldValue_arr) {
                                    EDTimeline timeline_queue = new EDTimeline();
                                    String personName = TicketRepository.getInstance().getContactLabel(oldValue);
                                    if (personName == null){
                                        personName = oldValue;
                                    }

                                    timelineStr = context.getString(R.string.m_txt_timeline_revokerole)
                                            .replace("__PERSON_1__", "")
                                            .replace("__PERSON_2__", personName)
                                            .replace("__ROLE__", context.getString(R.string.m_lbl_cons)).trim();
                                    timeline_queue.setTimeLine(timelineStr);
                                    timeline_queue.setOnNote(false);
                                    timeline_queue.setEmail(author);
                                    timeline_queue.setDate(dispDate);
                                    timeline_queue.setTime(timeStamp);
                                    timeline_queue.setWeek(weekDay);
                                    if (timelineItems.size() < 2)
                                        timelineItems.add(timeline_queue);
                                }
                            }
                        }
                        /*
                         * Timeline string for archived
                         */
                        else if (value.trim().equalsIgnoreCase("archived")) {
                            EDTimeline timeline_queue = new EDTimeline();
                            // A null old value means the ticket went from not archived to
                            // archived, matching what addArchivedChange records. Anything else
                            // reads as de-archiving.
                            String tempObj = oldValues.get(j).equals(null) ? "archived" : "";
                            timelineStr = tempObj.equals("archived") ? context.getString(R.string.m_txt_timeline_archive_tkt_adt)
                                    : context.getString(R.string.m_txt_timeline_dearchive_tkt_adt);
                            timelineStr = timelineStr
                                    .replace("__PERSON__", "")
                                    .replace("__TICKET_OR_AUDIT__", "ticket").trim();

                            timeline_queue.setTimeLine(timelineStr);
                            timeline_queue.setOnNote(false);
                            timeline_queue.setEmail(author);
                            timeline_queue.setDate(dispDate);
                            timeline_queue.setTime(timeStamp);
                            timeline_queue.setWeek(weekDay);
                            if (timelineItems.size() < 2)
                                timelineItems.add(timeline_queue);
                        }
                        /*
                         * Timeline string for status
                         */
                        else if (value.trim().equalsIgnoreCase("status")) {
                            // A status line is built only when both the old and the new status are
                            // present and non-empty.
                            if (!newValues.get(j).equals("") && !newValues.get(j).equals(null)
                                    && !oldValues.get(j).equals("") && !oldValues.get(j).equals(null)) {
                                // Looks up the raw map in the original operation list. The
                                // reversed index i maps back to length - 1 - i, so with five
                                // entries i = 0 reads index 4, the entry this JSON object was made
                                // from.
                                EDTimeline timeline_queue = buildStatusTimeline((HashMap) changes.get(jsonArray_reverse.length() - 1 - i));
                                // A null result from buildStatusTimeline adds nothing, and the
                                // loop moves to the next property.
                                if (timeline_queue != null) {
                                    timeline_queue.setEmail(author);
                                    timeline_queue.setDate(dispDate);
                                    timeline_queue.setTime(timeStamp);
                                    timeline_queue.setWeek(weekDay);
                                    if (timelineItems.size() < 2)
                                        timelineItems.add(timeline_queue);
                                }
                            }
                        }

                        /**
                         * Timeline string for title
                         */
                        else if (value.trim().equalsIgnoreCase("title")) {
                            EDTimeline timeline_queue = new EDTimeline();
                            // The raw time string is kept as the source for the time zone, as
                            // buildStatusTimeline and buildCommentTimeline also do.
                            timeline_queue.setTimeZone(timeStampForTZ);
                            String person1 = "";
                            String person2 = "";
                            String recentChange = "";
                            String isDesc = "";

                            // With an old title present, a non-empty new title is a change and an
                            // empty one is a removal. With no old title, a non-empty new one is an
                            // addition. Any other combination leaves recentChange empty and adds
                            // no line.
                            if (!oldValues.get(j).equals(null)) {
                                if (!newValues.get(j).equals("") &&
                                        !newValues.get(j).equals(null)) {

                                    person1 = (String) newValues.get(j);
                                    person2 = (String) oldValues.get(j);
                                    recentChange = "changed";
                                    isDesc = "title";

                                } else if (!oldValues.get(j).equals("") &&
                                        !oldValues.get(j).equals(null)) {

                                    person2 = (String) oldValues.get(j);
                                    person1 = "";
                                    recentChange = "removed";
                                    isDesc = "title";
                                }
                            } else if (!newValues.get(j).equals("") &&
                                    !newValues.get(j).equals(null)) {

                                person1 = (String) newValues.get(j);
                                person2 = "";
                                recentChange = "added";
                                isDesc = "title";
                            }

                            switch (recentChange) {
                                case "added":
                                    if (isDesc.equalsIgnoreCase("title")) {
                                        // Values are quoted, so a title added as Roof leak appears
                                        // as 'Roof leak' in place of __TITLE_TEXT__.
                                        timelineStr = context.getString(R.string.m_txt_timeline_title_added)
                                                .replace("__PERSON__", "")
                                                .replace("__TITLE_TEXT__", "'" + person1 + "'").trim();
                                    } else if (isDesc.equalsIgnoreCase("description")) {
                                        timelineStr = context.getString(R.string.m_txt_timeline_dec_added)
                                                .replace("__PERSON__", "")
                                                .replace("__DESCRIPTION_TEXT__", "'" + person1 + "'").trim();
                                    }
                                    break;
                                case "removed":
                                    if (isDesc.equalsIgnoreCase("title")) {
                                        timelineStr = context.getString(R.string.m_txt_timeline_title_removed)
                                                .replace("__PERSON__", "")
                                                .replace("__OLD_TITLE__", "'" + person2 + "'").trim();
                                    } else if (isDesc.equalsIgnoreCase("description")) {
                                        timelineStr = context.getString(R.string.m_txt_timeline_dec_removed)
                                                .replace("__PERSON__", "")
                                                .replace("__DESCRIPTION_TEXT__", "'" + person2 + "'").trim();
                                    }
                                    break;
                                case "changed":
                                    if (isDesc.equalsIgnoreCase("title")) {
                                        timelineStr = context.getString(R.string.m_txt_timeline_title_changed)
                                                .replace("__PERSON__", "")
                                                .replace("__OLD_TITLE__", "'" + person2 + "'")
                                                .replace("__NEW_TITLE__", "'" + person1 + "'").trim();
                                    } else if (isDesc.equalsIgnoreCase("description")) {
                                        timelineStr = context.getString(R.string.m_txt_timeline_dec_changed)
                                                .replace("__PERSON__", "")
                                                .replace("__OLD_DESCRIPTION__", "'" + person2 + "'")
                                                .replace("__NEW_DESCRIPTION__", "'" + person1 + "'").trim();
                                    }
                                    break;
                                default:
                                    break;
                            }


                            timeline_queue.setTimeLine(timelineStr);
                            timeline_queue.setOnNote(false);
                            timeline_queue.setEmail(author);
                            timeline_queue.setDate(dispDate);
                            timeline_queue.setTime(timeStamp);
                            timeline_queue.setWeek(weekDay);
                            // Nothing is added when no case above matched, even though the item's
                            // fields were filled in.
                            if (!recentChange.equals("") && timelineItems.size() < 2) {
                                timelineItems.add(timeline_queue);
                            }
                        }
                        /*
                         Timeline string for tags
                          */
                        else if (value.trim().equalsIgnoreCase("tags")) {
                            // Tags produce one combined line per change entry, not one line per
                            // tag.
                            ArrayList<String> newTagsArray = new ArrayList<String>();
                            ArrayList<String> oldTagsArray = new ArrayList<String>();
                            EDTimeline timeline_queue = new EDTimeline();
                            // With an old tag list present, an empty side on either end gives a
                            // removal line that lists every old tag. Otherwise the added and the
                            // removed tags are listed separately.
                            if (!oldValues.get(j).equals(null)) {
                                if (!newValues.get(j).equals(null)) {
                                    for (int k = 0; k < newValues.getJSONArray(j).length(); k++) {
                                        newTagsArray.add((String) newValues.getJSONArray(j).get(k));
                                    }
                                }
                                for (int k = 0; k < oldValues.getJSONArray(j).length(); k++) {
                                    oldTagsArray.add((String) oldValues.getJSONArray(j).get(k));
                                }
                                if (newTagsArray.size() <= 0 || oldTagsArray.size() <= 0) {
                                    // For old tags a and b this builds ' a; b;'. Dropping the last
                                    // character and adding a period gives ' a; b.' for __TAGS__.
                                    String oldList = "";
                                    for (int k = 0; k < oldValues.getJSONArray(j).length(); k++) {
                                        oldList = oldList + " " + oldValues.getJSONArray(j).get(k) + ";";
                                    }
                                    timelineStr = context.getString(R.string.m_txt_timeline_removetags)
                                            .replace("__TAGS__", oldList.substring(0, oldList.length() - 1) + ".");
                                } else {
                                    String newList = "";
                                    String tagTemplate = "";
                                    try {
                                        // For example, old [a, b] and new [b, c] give ' c.' under
                                        // the added-tags template and, further down, ' a.' under
                                        // the removal template, joined by a space.
                                        for (String newTag : newTagsArray) {
                                            if (!oldTagsArray.contains(newTag)) {
                                                newList += " " + newTag + ";";
                                                tagTemplate = context.getString(R.string.m_txt_timeline_addedtags);
                                            }
                                        }
                                        // With no added tag, newList is empty, substring throws,
                                        // and the catch keeps timelineStr as it was. tagTemplate
                                        // then stays empty, which the removal step checks.
                                        newList = newList.substring(0, newList.length() - 1);
                                        newList = newList + ".";
                                        timelineStr = tagTemplate.replace("__TAGS__", newList);
                                    } catch (Exception ex) {

                                    }

                                    // removed tags are listed after the added ones, under their own template
                                    String removedList = "";
                                    for (String oldTag : oldTagsArray) {
                                        if (!newTagsArray.contains(oldTag)) {
                                            removedList += " " + oldTag + ";";
                                        }
                                    }
                                    if (!removedList.isEmpty()) {
                                        String removedStr = context.getString(R.string.m_txt_timeline_removetags)
                                                .replace("__TAGS__", removedList.substring(0, removedList.length() - 1) + ".");
                                        // When only removals exist, the removal text stands alone;
                                        // otherwise it follows the added-tags text.
                                        timelineStr = tagTemplate.isEmpty() ? removedStr : timelineStr + " " + removedStr;
                                    }
                                }
                            } else {
                                // With no old tags, every new tag is listed as added.
                                if (!newValues.get(j).equals(null)) {
                                    for (int k = 0; k < newValues.getJSONArray(j).length(); k++) {
                                        newTagsArray.add((String) newValues.getJSONArray(j).get(k));
                                    }
                                }
                                // An empty new list makes substring throw, and the catch leaves
                                // timelineStr unchanged.
                                try {
                                    String tagTemplate = context.getString(R.string.m_txt_timeline_addedtags);
                                    String newList = "";
                                    for (int k = 0; k < newValues.getJSONArray(j).length(); k++) {
                                        newList = newList + " " + newValues.getJSONArray(j).get(k) + ";";
                                    }
                                    timelineStr = tagTemplate.replace("__TAGS__", newList.substring(0, newList.length() - 1) + ".");
                                } catch (Exception ex) {

                                }
                            }

                            timeline_queue.setTimeLine(timelineStr);
                            timeline_queue.setOnNote(false);
                            timeline_queue.setEmail(author);
                            timeline_queue.setDate(dispDate);
                            timeline_queue.setTime(timeStamp);
                            timeline_queue.setWeek(weekDay);
                            if (timelineItems.size() < 2)
                                timelineItems.add(timeline_queue);
                        }
                        /*
                         * Timeline string for description
                         */
                        else if (value.trim().equalsIgnoreCase("description")) {
                            // Uses the same rules as the title branch, with the description
                            // templates and addTimeline for the cap.
                            EDTimeline timeline_queue = new EDTimeline();
                            timeline_queue.setTimeZone(timeStampForTZ);
                            String person1 = "";
                            String person2 = "";
                            String recentChange = "";
                            String isDesc = "";
                            if (!oldValues.get(j).equals(null)) {
                                if (!newValues.get(j).equals("") && !newValues.get(j).equals(null)) {

                                    person1 = (String) newValues.get(j);
                                    person2 = ((String) oldValues.get(j));
                                    recentChange = "changed";
                                    isDesc = "description";

                                } else if (!oldValues.get(j).equals("") && !oldValues.get(j).equals(null)) {
                                    person2 = (String) oldValues.get(j);
                                    person1 = "";
                                    recentChange = "removed";
                                    isDesc = "description";
                                }
                            } else if (!newValues.get(j).equals("") && !newValues.get(j).equals(null)) {

                                person1 = (String) newValues.get(j);
                                person2 = "";
                                recentChange = "added";
                                isDesc = "description";
                            }

                            switch (recentChange) {
                                case "added":
                                    if (isDesc.equalsIgnoreCase("description")) {
                                        timelineStr = context.getString(R.string.m_txt_timeline_dec_added)
                                                .replace("__PERSON__", "")
                                                .replace("__DESCRIPTION_TEXT__", "'" + person1 + "'").trim();
                                    }
                                    break;
                                case "removed":
                                    if (isDesc.equalsIgnoreCase("description")) {
                                        timelineStr = context.getString(R.string.m_txt_timeline_dec_removed)
                                                .replace("__PERSON__", "")
                                                .replace("__DESCRIPTION_TEXT__", "'" + person2 + "'").trim();
                                    }
                                    break;
                                case "changed":
                                    if (isDesc.equalsIgnoreCase("description")) {
                                        timelineStr = context.getString(R.string.m_txt_timeline_dec_changed)
                                                .replace("__PERSON__", "")
                                                .replace("__OLD_DESCRIPTION__", "'" + person2 + "'")
                                                .replace("__NEW_DESCRIPTION__", "'" + person1 + "'").trim();
                                    }
                                    break;
                                default:
                                    break;
                            }

                            timeline_queue.setTimeLine(timelineStr);
                            timeline_queue.setOnNote(false);
                            timeline_queue.setEmail(author);
                            timeline_queue.setDate(dispDate);
                            timeline_queue.setTime(timeStamp);
                            timeline_queue.setWeek(weekDay);
                            if (!recentChange.equals("")) {
                                addTimeline(timeline_queue);
                            }
                        }
                        /*
                          * Timeline string for duedate
                         */
                        else if (value.trim().equalsIgnoreCase("duedate")) {
                            EDTimeline timeline_queue = new EDTimeline();

                            // A JSON null due date becomes an empty string before formatting. This
                            // branch uses only the set-due-date template, even when the date was
                            // cleared.
                            String objDueDate = newValues.isNull(j) ? "" : (String) newValues.get(j);

                            String dispObjDueDate = AppHelper.getInstance().formatDisplayDate(objDueDate);
                            String timelineStr1 = context.getString(R.string.m_txt_timeline_set_duedate)
                                    .replace("__PERSON__", "")
                                    .replace("__SELECTED_DATE__", dispObjDueDate).trim();

                            timelineStr = timelineStr1;

                            timeline_queue.setTimeLine(timelineStr);
                            timeline_queue.setOnNote(false);
                            timeline_queue.setEmail(author);
                            timeline_queue.setDate(dispDate);
                            timeline_queue.setTime(timeStamp);
                            timeline_queue.setWeek(weekDay);
                            if (timelineItems.size() < 2)
                                timelineItems.add(timeline_queue);
                        }
                        /*
                         *Timeline string for comment
                         */
                        else if (value.trim().equalsIgnoreCase("comment")) {
                            // Uses the same reversed-index lookup as the status branch and also
                            // passes the stored comments for matching by time.
                            EDTimeline timeline_queue = buildCommentTimeline((HashMap) changes.get(jsonArray_reverse.length() - 1 - i), commentList);
                            // comments not visible to the current user are skipped
                            if (timeline_queue != null) {
                                timeline_queue.setEmail(author);
                                timeline_queue.setDate(dispDate);
                                timeline_queue.setTime(timeStamp);
                                timeline_queue.setWeek(weekDay);
                                if (timelineItems.size() < 2)
                                    timelineItems.add(timeline_queue);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the ticket record and resolves the role of the current user
     */
    @Override
    public void loadTicket() {
        // Both steps sit in one try. If role resolution throws, ticketState is already set and
        // userRole keeps its previous value, which is empty on the first load.
        try {
            ticketState = new TicketRecord(docId);
            // Fills the record from the database for the session's current project.
            ticketState.loadFromDatabase(docId, AppConfig.getInstance().getAppSession().getCurrentProjectId());
            resolveUserRole();
        } catch (Exception ex) {
        }
    }

    @Override
    public TicketRecord getTicketState(){
        return ticketState;
    }

    @Override
    public List<UserContactInfoModel> getContacts() {
        return contacts;
    }



    @Override
    public void onTagSelected(String tag) {
        // Only a tag not yet stored marks the form as edited. The tags themselves are saved later
        // from the view's tag tokens.
        if (!ticketState.getTags().contains(tag)) {
            setLoading(true);
        }
    }

    @Override
    public void onContactRemoved(UserContactInfoModel model) {
        // Any removal marks the form as edited; the actual lists are read from the view when the
        // ticket is saved.
        setLoading(true);
    }

    @Override
    public void onNoteChanged(String note) {
        // The note text is not stored here; only the edited flag is set.
        setLoading(true);
    }

    @Override
    public void onResponsibleSelected(UserContactInfoModel model) {
        // Picking the current responsible again, compared ignoring case, does nothing.
        if (!ticketState.getResponsibleEmail().equalsIgnoreCase(model.getEmail())) {
            AppUtils.getInstance().addToUserList(model.getEmail());
            // contains uses the model's equals, and containsContact compares emails ignoring case.
            // Both must fail before the model is added to the list and the repository.
            if (!contacts.contains(model) && !containsContact(contacts, model)) {
                contacts.add(model);
                TicketRepository.getInstance().addContact(model);
            }
            setLoading(true);
            // Moves the status selection to index 1 whenever a different responsible is picked.
            view.setStatusSelection(1);
        }
    }

    @Override
    public void onConsultedSelected(UserContactInfoModel model) {
        // Unlike the responsible check, this is a case-sensitive list membership test.
        if (!ticketState.getConsultedRecipients().contains(model.getEmail())) {
            AppUtils.getInstance().addToUserList(model.getEmail());
            if (!contacts.contains(model) && !containsContact(contacts, model)) {
                contacts.add(model);
                TicketRepository.getInstance().addContact(model);
            }
            setLoading(true);
        }
    }

    @Override
    public void onInformedSelected(UserContactInfoModel model) {
        // Same flow as the consulted handler, checked against the informed emails.
        if (!ticketState.getInformedEmails().contains(model.getEmail())) {
            AppUtils.getInstance().addToUserList(model.getEmail());
            if (!contacts.contains(model) && !containsContact(contacts, model)) {
                contacts.add(model);
                TicketRepository.getInstance().addContact(model);
            }
            setLoading(true);
        }
    }

    @Override
    public void setLoading(boolean value) {
        // Navigation is turned off for either value passed.
        loading = value;
        view.setNavigationEnabled(false);
    }
    @Override
    public void setComment(EDTicketComment comment) {
        // The comment is saved at once together with any other edits on the form, because
        // saveTicket builds every change in one pass.
        pendingComment = comment;
        pendingSave = true;
        saveTicket();
    }

    /**
     * Collects the differences between the view and the stored ticket
     *
     * @param serverUpdatedAt the time of the change
     * @return the attachment names and objects of a pending comment, or null
     */
    public final HashMap<String, Object> buildChanges(String serverUpdatedAt) {
        // All three lists are rebuilt for every save, so entries from an earlier save are never
        // appended to the document twice. addCommentChanges also clears the comment list.
        operationList.clear();
        changeHistory.clear();
        commentEntries.clear();
        // One builder per save, tied to the ticket's document id and the app's version name
        // string.
        HistoryEntryBuilder historyEntryBuilder = new HistoryEntryBuilder(ticketState.getDocumentId(), context.getString(R.string.version_name));
        HashMap<Object, Object> changes = newChangeEntry(serverUpdatedAt);
        // The call order fixes the order of changedProperties in the change entry, which is also
        // the order buildTimeline reads. Editing the title and the status gives [title, status],
        // so the title line takes the first free slot.
        addResponsibleChanges(historyEntryBuilder, changes, serverUpdatedAt);
        addConsultedChanges(historyEntryBuilder, changes, serverUpdatedAt);
        addInformedChanges(historyEntryBuilder, changes, serverUpdatedAt);
        addDueDateChange(historyEntryBuilder, changes, serverUpdatedAt);
        addTitleChange(historyEntryBuilder, changes, serverUpdatedAt);
        addDescriptionChange(historyEntryBuilder, changes, serverUpdatedAt);
        addTagChanges(historyEntryBuilder, changes, serverUpdatedAt);
        addStatusChange(historyEntryBuilder, changes, serverUpdatedAt);
        addArchivedChange(historyEntryBuilder, changes, serverUpdatedAt);
        // extras stays null unless a comment is pending, and saveTicket reads null as no
        // attachments to store.
        HashMap<String, Object> extras = pendingSave && pendingComment != null
                ? addCommentChanges(historyEntryBuilder, changes, serverUpdatedAt) : null;
        // Every operationList add above happens alongside a changedProperties add, so a save
        // without edits leaves all three lists empty.
        if (changes != null && !((List) changes.get("changedProperties")).isEmpty()) {
            changeHistory.add(changes);
        }
        return extras;
    }

    public final HashMap<Object, Object> newChangeEntry(String serverUpdatedAt) {
        HashMap<Object, Object> changes = new HashMap<>();
        // The author is the signed-in user's email, and time is the shared save timestamp.
        changes.put("author", SessionManager.getInstance().getCurrentUser().getEmail());
        changes.put("time", serverUpdatedAt);
        changes.put("summary", "user added following fields");
        changes.put("actionType", "updated");
        // The three lists stay parallel: each builder adds one old value and one new value for
        // every property name it adds, and buildTimeline indexes them together.
        changes.put("changedProperties", new ArrayList<>());
        changes.put("oldValues", new ArrayList<>());
        changes.put("newValues", new ArrayList<>());
        // Records the interface and a fixed version string with each change entry.
        Map<String, Object> platform = new HashMap<>();
        platform.put("interface", "android");
        platform.put("version", "6.78");
        changes.put("platform", platform);
        return changes;
    }

    public final void addResponsibleChanges(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        // Compared ignoring case, so a change to the email's letter case alone is not recorded.
        if (!view.getResponsibleEmail().equalsIgnoreCase(ticketState.getResponsibleEmail())) {
            ((List) changes.get("changedProperties")).add("responsible");
            // There are three cases. With no previous responsible, one assign entry is made with
            // old value null. A cleared field gives one revoke entry with new value null. A swap
            // gives a revoke entry for the old email followed by an assign entry for the new one.
            if (ticketState.getResponsibleEmail().isEmpty() && !view.getResponsibleEmail().isEmpty()) {
                HashMap<Object, Object> responsibleEntry = historyEntryBuilder.buildAssignment("responsible", view.getResponsibleEmail(), "assign", serverUpdatedAt);
                operationList.add(responsibleEntry);
                ((List) changes.get("oldValues")).add(null);
                ((List) changes.get("newValues")).add(view.getResponsibleEmail());
            } else if (!ticketState.getResponsibleEmail().isEmpty() && view.getResponsibleEmail().isEmpty()) {
                HashMap<Object, Object> responsibleEntry = historyEntryBuilder.buildAssignment("responsible", ticketState.getResponsibleEmail(), "revoke", serverUpdatedAt);
                operationList.add(responsibleEntry);
                ((List) changes.get("oldValues")).add(ticketState.getResponsibleEmail());
                ((List) changes.get("newValues")).add(null);
            } else {
                // The revoke entry goes into operationList before the assign entry.
                HashMap<Object, Object> revokeEntry = historyEntryBuilder.buildAssignment("responsible", ticketState.getResponsibleEmail(), "revoke", serverUpdatedAt);
                operationList.add(revokeEntry);
                HashMap<Object, Object> assignEntry = historyEntryBuilder.buildAssignment("responsible", view.getResponsibleEmail(), "assign", serverUpdatedAt);
                operationList.add(assignEntry);
                ((List) changes.get("oldValues")).add(ticketState.getResponsibleEmail());
                ((List) changes.get("newValues")).add(view.getResponsibleEmail());
            }
        }
    }

    public final void addConsultedChanges(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        boolean consultedChange = false;
        // Membership is exact, so two emails differing only in case count as one removed and one
        // added.
        for (String email : ticketState.getConsultedRecipients()) {
            if (!view.getConsultedEmails().contains(email)) {
                HashMap<Object, Object> entry = historyEntryBuilder.buildAssignment("consulted", email, "revoke", serverUpdatedAt);
                operationList.add(entry);
                consultedChange = true;
            }
        }
        // Additions are scanned after removals, so revoke entries come first in operationList.
        for (String email : view.getConsultedEmails()) {
            if (!ticketState.getConsultedRecipients().contains(email)) {
                HashMap<Object, Object> entry = historyEntryBuilder.buildAssignment("consulted", email, "assign", serverUpdatedAt);
                operationList.add(entry);
                consultedChange = true;
            }
        }
        // Whole lists are recorded, with null for an empty side. buildTimeline compares them again
        // to name the people, and uses the null to tell a first assignment from a full revocation.
        if (consultedChange) {
            ((List) changes.get("changedProperties")).add("consulted");
            ((List) changes.get("oldValues")).add(ticketState.getConsultedRecipients().isEmpty() ? null : ticketState.getConsultedRecipients());
            ((List) changes.get("newValues")).add(view.getConsultedEmails().isEmpty() ? null : view.getConsultedEmails());
        }
    }

    /**
     * Same rules as the consulted lists, applied to the informed role.
     */
    public final void addInformedChanges(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        boolean informedChange = false;
        for (String email : ticketState.getInformedEmails()) {
            if (!view.getInformedEmails().contains(email)) {
                HashMap<Object, Object> entry = historyEntryBuilder.buildAssignment("informed", email, "revoke", serverUpdatedAt);
                operationList.add(entry);
                informedChange = true;
            }
        }
        for (String email : view.getInformedEmails()) {
            if (!ticketState.getInformedEmails().contains(email)) {
                HashMap<Object, Object> entry = historyEntryBuilder.buildAssignment("informed", email, "assign", serverUpdatedAt);
                operationList.add(entry);
                informedChange = true;
            }
        }
        if (informedChange) {
            ((List) changes.get("changedProperties")).add("informed");
            ((List) changes.get("oldValues")).add(ticketState.getInformedEmails().isEmpty() ? null : ticketState.getInformedEmails());
            ((List) changes.get("newValues")).add(view.getInformedEmails().isEmpty() ? null : view.getInformedEmails());
        }
    }

    public final void addDueDateChange(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        boolean isDatesChanged = false;
        // formatDisplayDate yields "N/A" when no due date is stored. In that case only a non-empty
        // view date counts as a change. Otherwise a non-empty view date is compared with the
        // stored one case-insensitively, since saveTicket keeps the stored date when it is empty.
        String previousDate = AppHelper.getInstance().formatDisplayDate(ticketState.getDueDate());
        if (previousDate.equalsIgnoreCase("N/A")) {
            if (!view.getDueDateText().isEmpty()) {
                // The date goes in as ISO midnight UTC, the same form saveTicket stores in the
                // record.
                HashMap<Object, Object> dueDateEntry = historyEntryBuilder.buildPlanChange(AppUtils.getInstance().toIsoDate(view.getDueDateText()) + "T00:00:00.000Z", serverUpdatedAt);
                operationList.add(dueDateEntry);
                isDatesChanged = true;
            }
        } else if (!view.getDueDateText().isEmpty() && !previousDate.equalsIgnoreCase(view.getDueDateText())) {
            HashMap<Object, Object> dueDateEntry = historyEntryBuilder.buildPlanChange(AppUtils.getInstance().toIsoDate(view.getDueDateText()) + "T00:00:00.000Z", serverUpdatedAt);
            operationList.add(dueDateEntry);
            isDatesChanged = true;
        }
        // The old value is the stored string, or null when it is empty. The new value is derived
        // again from the form text.
        if (isDatesChanged) {
            ((List) changes.get("changedProperties")).add("duedate");
            ((List) changes.get("oldValues")).add(ticketState.getDueDate().isEmpty() ? null : ticketState.getDueDate());
            ((List) changes.get("newValues")).add(view.getDueDateText().isEmpty() ? null : AppUtils.getInstance().toIsoDate(view.getDueDateText()) + "T00:00:00.000Z");
        }
    }

    public final void addArchivedChange(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        // Compares the form's archive toggle with the stored flag. The transition is chosen by
        // matching the form's status against the localized create, start and completed labels. A
        // label matching none of the three adds no operation, but the change entry still lists
        // archived.
        if (view.isArchiveSelected() != ticketState.isArchived()) {
            ((List) changes.get("changedProperties")).add("archived");
            // When archiving, the transition runs from the stored status to the matching archived
            // state. The change entry records null as the old value and the save time as the new
            // one, which buildTimeline reads as archiving.
            if (view.isArchiveSelected()) {
                if (view.getStatusSelection().equalsIgnoreCase(context.getString(R.string.m_lbl_create))) {
                    operationList.add(historyEntryBuilder.buildTransition(ticketState.getStatus(), "create_on_archived", serverUpdatedAt));
                } else if (view.getStatusSelection().equalsIgnoreCase(context.getString(R.string.m_lbl_start))) {
                    operationList.add(historyEntryBuilder.buildTransition(ticketState.getStatus(), "start_on_archived", serverUpdatedAt));
                } else if (view.getStatusSelection().equalsIgnoreCase(context.getString(R.string.m_lbl_cmpltd))) {
                    operationList.add(historyEntryBuilder.buildTransition(ticketState.getStatus(), "complete_on_archived", serverUpdatedAt));
                }
                ((List) changes.get("oldValues")).add(null);
                ((List) changes.get("newValues")).add(serverUpdatedAt);
            } else {
                // De-archiving starts from an archived state derived from the stored status:
                // created maps to create_on_archived, started to start_on_archived, and any other
                // status to complete_on_archived.
                String dearchiveKey = "start_on_archived";
                if (ticketState.getStatus().equalsIgnoreCase("created")) {
                    dearchiveKey = "create_on_archived";
                } else if (!ticketState.getStatus().equalsIgnoreCase("started")) {
                    dearchiveKey = "complete_on_archived";
                }
                // The transition ends at the raw status that matches the form's label.
                if (view.getStatusSelection().equalsIgnoreCase(context.getString(R.string.m_lbl_create))) {
                    operationList.add(historyEntryBuilder.buildTransition(dearchiveKey, "created", serverUpdatedAt));
                } else if (view.getStatusSelection().equalsIgnoreCase(context.getString(R.string.m_lbl_start))) {
                    operationList.add(historyEntryBuilder.buildTransition(dearchiveKey, "started", serverUpdatedAt));
                } else if (view.getStatusSelection().equalsIgnoreCase(context.getString(R.string.m_lbl_cmpltd))) {
                    operationList.add(historyEntryBuilder.buildTransition(dearchiveKey, "completed", serverUpdatedAt));
                }
                ((List) changes.get("oldValues")).add(document.getProperty("archived"));
                ((List) changes.get("newValues")).add(null);
            }
        }
    }

    public final void addStatusChange(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        // The comparison ignores case, but the switch matches exact raw values. A selection other
        // than created, started or completed is recorded in the change entry with no transition.
        if (!ticketState.getStatus().equalsIgnoreCase(view.getStatusSelection())) {
            ((List) changes.get("changedProperties")).add("status");
            ((List) changes.get("oldValues")).add(ticketState.getStatus());
            ((List) changes.get("newValues")).add(view.getStatusSelection());
            String statusValue = view.getStatusSelection();
            switch(statusValue) {
                case "created":
                    // Each target status has its own overrule transition from the stored status; a
                    // move back to created, for example, records overrule_to_created.
                    operationList.add(historyEntryBuilder.buildTransition(ticketState.getStatus(), "overrule_to_created", serverUpdatedAt));
                    break;
                case "started":
                    operationList.add(historyEntryBuilder.buildTransition(ticketState.getStatus(), "overrule_to_started", serverUpdatedAt));
                    break;
                case "completed":
                    operationList.add(historyEntryBuilder.buildTransition(ticketState.getStatus(), "overrule_to_completed", serverUpdatedAt));
                    break;
            }
        }
    }

    public final void addTitleChange(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        // Case-insensitive, so an edit that only changes letter case records nothing here, while
        // saveTicket still stores the new text in the record.
        if (!view.getTitleText().equalsIgnoreCase(ticketState.getTitle())) {
            // buildEdit receives the new text, the field name, the old text and the time, in that
            // order.
            operationList.add(historyEntryBuilder.buildEdit(view.getTitleText(), "title", ticketState.getTitle(), serverUpdatedAt));
            ((List) changes.get("changedProperties")).add("title");
            ((List) changes.get("oldValues")).add(ticketState.getTitle().isEmpty() ? null : ticketState.getTitle());
            ((List) changes.get("newValues")).add(view.getTitleText().isEmpty() ? null : view.getTitleText());
        }
    }

    public final void addDescriptionChange(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        // Same rule as the title, applied to the description field.
        if (!view.getDescriptionText().equalsIgnoreCase(ticketState.getDescription())) {
            operationList.add(historyEntryBuilder.buildEdit(view.getDescriptionText(), "description", ticketState.getDescription(), serverUpdatedAt));
            ((List) changes.get("changedProperties")).add("description");
            ((List) changes.get("oldValues")).add(ticketState.getDescription().isEmpty() ? null : ticketState.getDescription());
            ((List) changes.get("newValues")).add(view.getDescriptionText().isEmpty() ? null : view.getDescriptionText());
        }
    }

    public final void addTagChanges(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        boolean tagsChanged = false;
        // Two one-way scans, each stopping at its first miss. The tags differ only when some tag
        // is on one side and not the other, so reordering [a, b] to [b, a] or repeating a tag
        // counts as no change.
        for (String tag : ticketState.getTags()) {
            if (!view.getTagTokens().contains(tag)) {
                tagsChanged = true;
                break;
            }
        }
        if (!tagsChanged) {
            for (String tag : view.getTagTokens()) {
                if (!ticketState.getTags().contains(tag)) {
                    tagsChanged = true;
                    break;
                }
            }
        }
        if (tagsChanged) {
            // An empty stored list is passed to buildTags as a fresh empty list. The change entry
            // uses null for an empty side, which is how buildTimeline tells additions from
            // removals.
            operationList.add(historyEntryBuilder.buildTags(view.getTagTokens(), "tags", ticketState.getTags().isEmpty() ? new ArrayList<>() : ticketState.getTags(), serverUpdatedAt));
            ((List) changes.get("changedProperties")).add("tags");
            ((List) changes.get("oldValues")).add(ticketState.getTags().isEmpty() ? null : ticketState.getTags());
            ((List) changes.get("newValues")).add(view.getTagTokens().isEmpty() ? null : view.getTagTokens());
        }
    }

    public final HashMap<String, Object> addCommentChanges(HistoryEntryBuilder historyEntryBuilder, HashMap<Object, Object> changes, String serverUpdatedAt) {
        // Cleared again here as well as in buildChanges, so a call to this method on its own also
        // yields a single comment record.
        commentEntries.clear();
        HashMap<String, Object> extras = new HashMap<>();

        List<String> photoNames = new ArrayList<>();
        List<String> docNames = new ArrayList<>();
        List<EDDocAttachment> docObjects = new ArrayList<>();
        for (EDAttachment attachmentItem : pendingComment.getAttachmentList()) {
            String timeStamp = "";
            // A fresh UUID for each attachment. Its first six characters plus the current
            // milliseconds make name collisions within a save unlikely.
            UUID uuid = UUID.randomUUID();
            if (attachmentItem.getAttachmentType().equals("document")) {
                // Document names take the form <docName>-<millis><six uuid chars><extension>, with
                // the extension derived from the document's MIME type.
                timeStamp = System.currentTimeMillis() + uuid.toString().substring(0, 6);
                docNames.add(attachmentItem.getDocument().getDocName() + "-" + timeStamp + AppUtils.getInstance().getExtensionForMimeType(attachmentItem.getDocument().getMimeType()));
                docObjects.add(attachmentItem.getDocument());
            } else if (attachmentItem.getAttachmentType().equals("image")) {
                // Image names take the form <millis>_<six uuid chars>.jpg. The bitmap is appended
                // to the comment's bitmap list, which saveRevision pairs with photoNames by index,
                // so the pairing holds only while that list starts empty.
                timeStamp = System.currentTimeMillis() + "_" + uuid.toString().substring(0, 6);
                photoNames.add(timeStamp + ".jpg");
                pendingComment.getBitmapList().add(attachmentItem.getPhotoBitmap());
            }
        }
        // Photos and documents each get their own note entry, so a comment with both kinds
        // produces two timeline operations carrying the same text.
        if (!photoNames.isEmpty()) {
            operationList.add(historyEntryBuilder.buildNoteWithAttachments(photoNames, pendingComment.getComment(), pendingComment.getSharedEmailList(), pendingComment.isShare(), serverUpdatedAt));
            extras.put("PHOTO_NAMES", photoNames);
        }
        if (!docNames.isEmpty()) {
            operationList.add(historyEntryBuilder.buildNote(docNames, pendingComment.getComment(), pendingComment.getSharedEmailList(), pendingComment.isShare(), serverUpdatedAt));
            extras.put("DOC_NAMES", docNames);
            extras.put("DOC_OBJECTS", docObjects);
        }
        // A text-only comment still produces one note entry.
        if (photoNames.isEmpty() && docNames.isEmpty()) {
            operationList.add(historyEntryBuilder.buildNoteWithoutAttachments(pendingComment.getComment(), pendingComment.getSharedEmailList(), pendingComment.isShare(), serverUpdatedAt));
        }
        HashMap<Object, Object> commentEntry = new HashMap<>();
        commentEntry.put("author", SessionManager.getInstance().getCurrentUser().getEmail());
        // An empty comment text is stored as null.
        commentEntry.put("note", pendingComment.getComment().isEmpty() ? null : pendingComment.getComment());
        commentEntry.put("time", serverUpdatedAt);
        commentEntry.put("public", pendingComment.isShare());
        // allowedUsers is kept only for private comments. buildCommentTimeline reads it only when
        // public is false.
        commentEntry.put("allowedUsers", pendingComment.isShare() ? null : pendingComment.getSharedEmailList());
        List<String> allAttachmentNames = new ArrayList<>();
        allAttachmentNames.addAll(photoNames);
        allAttachmentNames.addAll(docNames);
        // Photo names come before document names in the stored list.
        commentEntry.put("attachments", allAttachmentNames);
        commentEntries.add(commentEntry);
        ((List) changes.get("changedProperties")).add("comment");
        ((List) changes.get("oldValues")).add(null);
        ((List) changes.get("newValues")).add(pendingComment.getComment().isEmpty() ? null : pendingComment.getComment());
        // The bundle holds PHOTO_NAMES, or DOC_NAMES and DOC_OBJECTS, only for the kinds present.
        // An empty map means a text-only comment, and saveTicket then skips the second revision.
        return extras;
    }

    /**
     * Stores the photos and documents of a comment as attachments of a new revision
     */
    public final void saveRevision(UnsavedRevision revision, HashMap<String, Object> bundle) throws Exception {
        // A missing key gives null, which skips that kind below. The catch blocks only turn a
        // value of the wrong type into an empty list.
        List photoNames;
        try {
            photoNames = (List) bundle.get("PHOTO_NAMES");
        } catch (Exception ex) {
            photoNames = new ArrayList<>();
        }
        List docNames;
        try {
            docNames = (List) bundle.get("DOC_NAMES");
        } catch (Exception ex) {
            docNames = new ArrayList<>();
        }
        List docObjects;
        try {
            docObjects = (List) bundle.get("DOC_OBJECTS");
        } catch (Exception ex) {
            docObjects = new ArrayList<>();
        }
        if (photoNames != null) {
            for (int i = 0; i < photoNames.size(); i++) {
                // The i-th photo name pairs with the i-th bitmap on the pending comment.
                Bitmap bitmap = (Bitmap) pendingComment.getBitmapList().get(i);
                // Portrait bitmaps, with width below height, are scaled toward 768x1024, and all
                // others, including square ones, toward 1024x768. Both get a 256x192 thumbnail
                // named by replacing .jpg, so <name>.jpg gives <name>.256x192.jpg.
                if (bitmap.getWidth() < bitmap.getHeight()) {
                    ByteArrayInputStream stream = AppHelper.getInstance().bitmapToStream(bitmap, new AppHelper.DestinationSize(768, 1024));
                    revision.setAttachment((String) photoNames.get(i), "image/jpeg", stream);
                    ByteArrayInputStream thumbnailStream = AppHelper.getInstance().bitmapToStreamHiDpi(bitmap, new AppHelper.DestinationSize(256, 192));
                    revision.setAttachment(((String) photoNames.get(i)).replace(".jpg", "").trim() + ".256x192.jpg",
                            "image/jpeg", thumbnailStream);
                } else {
                    ByteArrayInputStream stream = AppHelper.getInstance().bitmapToStream(bitmap, new AppHelper.DestinationSize(1024, 768));
                    revision.setAttachment((String) photoNames.get(i), "image/jpeg", stream);
                    ByteArrayInputStream thumbnailStream = AppHelper.getInstance().bitmapToStreamHiDpi(bitmap, new AppHelper.DestinationSize(256, 192));
                    revision.setAttachment(((String) photoNames.get(i)).replace(".jpg", "").trim() + ".256x192.jpg",
                            "image/jpeg", thumbnailStream);
                }
            }
        }
        if (docNames != null && docObjects != null) {
            // Documents pair with DOC_OBJECTS by index, and each one's bytes and MIME type are
            // written under its trimmed name.
            for (int i = 0; i < docNames.size(); i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(((EDDocAttachment) docObjects.get(i))
                        .getDocumentContent());
                revision.setAttachment(((String) docNames.get(i)).trim(), ((EDDocAttachment) docObjects.get(i)).getMimeType(),
                        stream);
            }
        }
        // Nothing is stored until this save. An exception from any step above leaves the revision
        // unsaved and reaches saveTicket, which reports the save as failed.
        revision.save(true);
    }


    /**
     * Gets the ticket reporter from the participants document
     *
     * @return the reporter
     */
    @Override
    public String getReporterEmail() {
        // Reads the participants map of the document named by docId. A missing reporter entry or a
        // null email gives an empty string instead of null.
        AppSession appSession = AppConfig.getInstance().getAppSession();
        Document batchDocument = appSession.getDatabaseManager().getDocument(docId);
        Map<String, Object> participants = (HashMap) batchDocument.getProperty("participants");
        if (participants.containsKey("reporter")) {
            Map<String, Object> reporter = (Map<String, Object>) participants.get("reporter");
            if (reporter.containsKey("email") && reporter.get("email") != null) {
                return (String) reporter.get("email");
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * The role is decided by the first match, in this priority: accountable, support (also
     * reported as accountable), responsible, consulted, informed, reporter, and otherwise unknown.
     * A user listed as both consulted and reporter gets consulted.
     */
    public final void resolveUserRole() {
        AppConfig appConfig = AppConfig.getInstance();
        AppSession appSession = appConfig.getAppSession();
        DatabaseManager lokiDBManager_tkt = appSession.getDatabaseManager();
        String currentTicketId = appSession.getCurrentTicketId();
        // The first two checks read the document for the session's current ticket id, which can
        // differ from the bound document used afterwards.
        Document ticketDocument = lokiDBManager_tkt.getDocument(currentTicketId);
        Map<String, Object> participants = (HashMap) ticketDocument.getProperty("participants");
        Map<String, Object> accountable;
        ArrayList<HashMap> support;
        Map<String, Object> responsible;
        ArrayList<HashMap> consulted;
        ArrayList<HashMap> informed;
        Map<String, Object> reporter;

        /**
         * Below code block identifies the user role as accountable
         */
        if (participants.containsKey("accountable")) {
            accountable = (Map<String, Object>) participants.get("accountable");
            if (accountable.containsKey("email")) {
                // Emails are matched ignoring case against the current email from AttachmentStore,
                // the same comparison each check below uses.
                if (((String) accountable.get("email"))
                        .equalsIgnoreCase(AttachmentStore.getCurrentEmail())) {
                    userRole = "accountable";
                    return;
                }
            }
        }

        /**
         * Below code block identifies the user role as Support Team
         */
        if (participants.containsKey("support")) {
            support = (ArrayList<HashMap>) participants.get("support");
            for (HashMap supportItem : support) {
                if (supportItem.containsKey("email")) {
                    if (((String) supportItem.get("email"))
                            .equalsIgnoreCase(AttachmentStore.getCurrentEmail())) {
                        userRole = "accountable";
                        return;
                    }
                }
            }
        }

        // From here the participants come from the bound document instead.
        participants = (HashMap) document.getProperty("participants");
        /**
         * Below code block identifies the user role as responsible
         */
        if (participants.containsKey("responsible")) {
            responsible = (Map<String, Object>) participants.get("responsible");
            if (responsible.containsKey("email")) {
                if (((String) responsible.get("email"))
                        .equalsIgnoreCase(AttachmentStore.getCurrentEmail())) {
                    userRole = "responsible";
                    return;
                }
            }
        }

        /**
         * Below code block identifies the user role as consulted
         */
        if (participants.containsKey("consulted")) {
            consulted = (ArrayList<HashMap>) participants.get("consulted");
            for (HashMap consultedItem : consulted) {
                if (consultedItem.containsKey("email")) {
                    if (((String) consultedItem.get("email"))
                            .equalsIgnoreCase(AttachmentStore.getCurrentEmail())) {
                        userRole = "consulted";
                        return;
                    }
                }
            }
        }

        /**
         * Below code block identifies the user role as informed
         */
        if (participants.containsKey("informed")) {
            informed = (ArrayList<HashMap>) participants.get("informed");
            for (HashMap informedItem : informed) {
                if (informedItem.containsKey("email")) {
                    if (((String) informedItem.get("email"))
                            .equalsIgnoreCase(AttachmentStore.getCurrentEmail())) {
                        userRole = "informed";
                        return;
                    }
                }
            }
        }

        /**
         * Below code block identifies the user role as reporter
         */
        if (participants.containsKey("reporter")) {
            reporter = (Map<String, Object>) participants.get("reporter");
            if (reporter.containsKey("email")) {
                if (((String) reporter.get("email"))
                        .equalsIgnoreCase(AttachmentStore.getCurrentEmail())) {
                    userRole = "reporter";
                    return;
                }
            }
        }
        // Reached when no role matched, including when none of the role keys exist.
        userRole = "unknown";
    }

    /**
     * Binds the presenter to a document
     * @param _docId the id
     * @param _context the context
     */
    @Override
    public void bind(String _docId, Context _context) {
        // Must run before loadTicket, loadAttachments, saveTicket and the timeline builders, which
        // use document, docId or context.
        this.context = _context;
        this.docId = _docId;
        try {
            AppConfig appConfig = AppConfig.getInstance();
            AppSession appSession = appConfig.getAppSession();
            DatabaseManager lokiDBManager = appSession.getDatabaseManager();
            document = lokiDBManager.getDocument(_docId);


        } catch (Exception ex) {
            // A failed lookup is only printed; document keeps its previous value, which is null on
            // the first bind.
            ex.printStackTrace();
        }
    }

    /**
     * A linear scan comparing emails ignoring case; it returns false for an empty list.
     */
    public final boolean containsContact(List<UserContactInfoModel> contacts, UserContactInfoModel contactModel) {
        boolean bolvalue = false;
        for (UserContactInfoModel model : contacts) {
            if (model.getEmail().equalsIgnoreCase(contactModel.getEmail())) {
                bolvalue = true;
                break;
            }
        }
        return bolvalue;
    }

    /**
     * The emails exactly as stored, in list order, for raw-string membership checks such as the
     * one in loadContacts.
     */
    public List<String> getContactEmails(){
        List<String>emailIds  = new ArrayList<>();
        for(UserContactInfoModel userContactInfoModel:contacts){
            emailIds.add(userContactInfoModel.getEmail());
        }
        return emailIds;
    }

    /**
     * Turns one stored change entry into a status line, or returns null when a status change has
     * no old value. It scans changedProperties, setting a transition key and the previous status,
     * then picks the template by that key.
     */
    public final EDTimeline buildStatusTimeline(HashMap<Object, Object> edLogEntry) {
        String row1Val = "";
        String row2Val = "";
        EDTimeline timelineItem = new EDTimeline();
        ArrayList<String> arrayList1 = null;
        ArrayList<String> arrayList2 = null;
        ArrayList<String> arrayList3 = null;
        if (edLogEntry.containsKey("changedProperties") && edLogEntry.get("changedProperties") != null) {
            arrayList1 = (ArrayList<String>) edLogEntry.get("changedProperties");
        }
        if (edLogEntry.containsKey("newValues") && edLogEntry.get("newValues") != null) {
            arrayList2 = (ArrayList<String>) edLogEntry.get("newValues");
        }
        if (edLogEntry.containsKey("oldValues") && edLogEntry.get("oldValues") != null) {
            arrayList3 = (ArrayList<String>) edLogEntry.get("oldValues");
        }
        // The loop continues after a match, so a later property can overwrite values set by an
        // earlier one.
        for (int i = 0; i < arrayList1.size(); i++) {
            if (arrayList1.get(i).equals("status")) {
                // A null old status returns null, and buildTimeline skips it.
                if (arrayList3.get(i) == null) {
                    return null;
                }
                // Old completed and new started give overrule_to_started with completed as the
                // previous status, so the line reads from the completed label to the start label.
                // Any other old status with new started uses start_on_create, shown as create to
                // start.
                if (arrayList2.get(i).equals("started")) {
                    if (arrayList3.get(i).equals("completed")) {
                        row2Val = "overrule_to_started";
                        row1Val = "completed";
                    } else {
                        row1Val = "started";
                        row2Val = "start_on_create";
                    }
                } else if (arrayList2.get(i).equals("completed")) {
                    // A move to completed keeps the actual old status. The overrule_to_completed
                    // case below shows created as the create label and any other status as the
                    // start label.
                    row1Val = arrayList3.get(i);
                    row2Val = "overrule_to_completed";
                } else if (arrayList2.get(i).equals("created")) {
                    if (arrayList3.get(i).equals("completed")) {
                        row1Val = "completed";
                    } else if (arrayList3.get(i).equals("started")) {
                        row1Val = "started";
                    } else {
                        // A move to created from neither completed nor started is skipped by
                        // continue, which leaves the key unset.
                        continue;
                    }
                    row2Val = "overrule_to_created";
                }
            } else if (arrayList1.get(i).equals("archived")) {
                // Archived sets only the previous status: created for a null old value, empty
                // otherwise. With no transition key set, the default case turns this into the
                // archive or de-archive line.
                if (arrayList3.get(i) == null) {
                    row1Val = "created";
                } else {
                    row1Val = "";
                }
            }
        }
        timelineItem.setTimeZone(edLogEntry.containsKey("time") ? edLogEntry.get("time").toString() : "");
        String timelineStr = "";
        // Each case puts its old and new status labels into a template, blanking __PERSON__.
        switch (row2Val) {
            case "start_on_create":
                String oldStatus = context.getString(R.string.m_lbl_create);
                String newStatus = context.getString(R.string.m_lbl_start);
                String timeline_status_change = context.getString(R.string.m_txt_timeline_status_change);
                timeline_status_change = timeline_status_change
                        .replace("__PERSON__", "")
                        .replace("__OLD_STATUS__", oldStatus)
                        .replace("__NEW_STATUS__", newStatus).trim();
                timelineStr = timeline_status_change;
                break;
            case "complete_on_create":
                oldStatus = row1Val.equalsIgnoreCase("created") ? context.getString(R.string.m_lbl_create) : context.getString(R.string.m_lbl_start);
                newStatus = context.getString(R.string.m_lbl_cmpltd);
                timeline_status_change = context.getString(R.string.m_txt_timeline_status_change);
                timeline_status_change = timeline_status_change
                        .replace("__PERSON__", "")
                        .replace("__OLD_STATUS__", oldStatus)
                        .replace("__NEW_STATUS__", newStatus).trim();
                timelineStr = timeline_status_change;
                break;
            case "overrule_to_created":
                oldStatus = row1Val.equalsIgnoreCase("started") ? context.getString(R.string.m_lbl_start) : context.getString(R.string.m_lbl_cmpltd);
                newStatus = context.getString(R.string.m_lbl_create);
                timeline_status_change = context.getString(R.string.m_txt_timeline_status_change);
                timeline_status_change = timeline_status_change
                        .replace("__PERSON__", "")
                        .replace("__OLD_STATUS__", oldStatus)
                        .replace("__NEW_STATUS__", newStatus).trim();
                timelineStr = timeline_status_change;
                break;
            case "overrule_to_started":
                oldStatus = row1Val.equalsIgnoreCase("created") ? context.getString(R.string.m_lbl_create) : context.getString(R.string.m_lbl_cmpltd);
                newStatus = context.getString(R.string.m_lbl_start);
                timeline_status_change = context.getString(R.string.m_txt_timeline_status_change);
                timeline_status_change = timeline_status_change
                        .replace("__PERSON__", "")
                        .replace("__OLD_STATUS__", oldStatus)
                        .replace("__NEW_STATUS__", newStatus).trim();
                timelineStr = timeline_status_change;
                break;
            case "start_on_reopened":
                oldStatus = row1Val.equalsIgnoreCase("started") ? context.getString(R.string.m_lbl_start) : context.getString(R.string.m_lbl_reopened_audit);
                newStatus = context.getString(R.string.m_lbl_start);
                timeline_status_change = context.getString(R.string.m_lbl_reopened_audit);
                timeline_status_change = timeline_status_change
                        .replace("__PERSON__", "")
                        .replace("__OLD_STATUS__", oldStatus)
                        .replace("__NEW_STATUS__", newStatus).trim();
                timelineStr = timeline_status_change;
                break;
            case "overrule_to_completed":
                oldStatus = row1Val.equalsIgnoreCase("created") ? context.getString(R.string.m_lbl_create) : context.getString(R.string.m_lbl_start);
                newStatus = context.getString(R.string.m_lbl_cmpltd);
                timeline_status_change = context.getString(R.string.m_txt_timeline_status_change);
                timeline_status_change = timeline_status_change
                        .replace("__PERSON__", "")
                        .replace("__OLD_STATUS__", oldStatus)
                        .replace("__NEW_STATUS__", newStatus).trim();
                timelineStr = timeline_status_change;
                break;
            case "created_on_reopened":
                oldStatus = row1Val.equalsIgnoreCase("created") ? context.getString(R.string.m_lbl_create) : context.getString(R.string.m_lbl_reopened_audit);
                newStatus = context.getString(R.string.m_lbl_cmpltd);
                timeline_status_change = context.getString(R.string.m_lbl_reopened_audit);
                timeline_status_change = timeline_status_change
                        .replace("__PERSON__", "")
                        .replace("__OLD_STATUS__", oldStatus)
                        .replace("__NEW_STATUS__", newStatus).trim();
                timelineStr = timeline_status_change;
                break;
            // Reached when no transition key was set. A previous status of created, started or
            // completed gives the archive text, and anything else the de-archive text. For
            // example, changedProperties [archived] with old values [null] gives created, and so
            // the archive text.
            default:
                timelineStr = row1Val.equals("created") || row1Val.equals("started") || row1Val.equals("completed")
                        ? context.getString(R.string.m_txt_timeline_archive_tkt_adt)
                        : context.getString(R.string.m_txt_timeline_dearchive_tkt_adt);
                timelineStr = timelineStr
                        .replace("__PERSON__", "")
                        .replace("__TICKET_OR_AUDIT__", "ticket").trim();
                break;
        }
        timelineItem.setTimeLine(timelineStr);
        timelineItem.setOnNote(false);
        return timelineItem;
    }

    /**
     * Builds a comment line with its attachments from one change entry and the stored comments, or
     * returns null when the current user may not see the comment.
     */
    public final EDTimeline buildCommentTimeline(HashMap<Object,Object> edLogEntry, ArrayList<HashMap<Object,Object>> comments){
        String timelineStr = "";
        EDTimeline timelineItem = new EDTimeline();
        ArrayList<String> arrayList1 = null;
        ArrayList<String> arrayList2 = null;
        HashMap<Object, Object> comment = null;
        ArrayList<String> attachments = new ArrayList<>();
        // author and time are read without checks, so an entry lacking either one throws before
        // any line is built.
        String author = edLogEntry.get("author").toString();
        String dispDate = AppHelper.getInstance().formatDisplayDate(edLogEntry.get("time").toString());

        timelineItem.setEmail(author);
        timelineItem.setDate(dispDate);
        timelineItem.setNoteDate(dispDate);
        // Time and weekday fall back to empty strings when time is missing, though the date above
        // already required it.
        timelineItem.setTime(edLogEntry.containsKey("time") && edLogEntry.get("time") != null ? AppHelper.getInstance().formatTimeIst(edLogEntry.get("time").toString()) : "");
        timelineItem.setWeek(edLogEntry.containsKey("time") && edLogEntry.get("time") != null ? AppHelper.getInstance().getDayOfWeek(edLogEntry.get("time").toString()) : "");
        timelineItem.setTimeZone(edLogEntry.containsKey("time") ? edLogEntry.get("time").toString() : "");


        if (edLogEntry.containsKey("changedProperties") && edLogEntry.get("changedProperties") != null) {
            arrayList1 = (ArrayList<String>) edLogEntry.get("changedProperties");
        }
        if (edLogEntry.containsKey("newValues") && edLogEntry.get("newValues") != null) {
            arrayList2 = (ArrayList<String>) edLogEntry.get("newValues");
        }

        // Matches the comment by its time string, since addCommentChanges gives a comment the same
        // time as its change entry. The loop does not stop at the first hit, so among comments
        // with equal times the last one wins.
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).get("time").equals(edLogEntry.get("time").toString())) {
                comment = comments.get(i);
            }
        }
        // With no matching comment, containsKey throws on null and the catch leaves the attachment
        // list empty.
        try {
            if (comment.containsKey("attachments") && comment.get("attachments") != null) {
                attachments = (ArrayList<String>) comment.get("attachments");
            }
        } catch (Exception ex) {
        }
        String recentNote = "";
        // The note shown is the new value recorded under comment in this entry.
        for (int i = 0; i < arrayList1.size(); i++) {
            if (arrayList1.get(i).equals("comment")) {
                recentNote = arrayList2.get(i);
            }
        }
        String cmt_text = context.getString(R.string.m_txt_timeline_commented);
        cmt_text = cmt_text
                .replace("__PERSON__", "")
                .replace("__COMMENT_TEXT__", "'" + recentNote + "'").trim();
        timelineStr = cmt_text;
        if (attachments.size() > 0) {
            for (String item : attachments) {
                try {
                    // A name for which convertValue gives jpg or png is shown through its
                    // thumbnail attachment, named by getThumbnailName. Any other name is loaded
                    // whole as a document, with its MIME type and Base64-encoded content.
                    if (AppUtils.getInstance().convertValue(item).equalsIgnoreCase("jpg") || AppUtils.getInstance().convertValue(item).equalsIgnoreCase("png")) {
                        Attachment thumbnailAttachment = document.getCurrentRevision().getAttachment(AppUtils.getInstance().getThumbnailName(item));
                        Bitmap metadata = BitmapFactory.decodeStream(thumbnailAttachment.getContent());
                        timelineItem.getEdAttachmentList().add(new EDAttachment("image", item, "unknown", metadata));
                    } else {
                        EDDocAttachment photoAttachment = new EDDocAttachment();
                        photoAttachment.setDocName(item);
                        Attachment rawFile = document.getCurrentRevision().getAttachment(item);
                        photoAttachment.setMimeType(rawFile.getMetadata().get("content_type").toString());
                        photoAttachment.setDocumentContent(Base64Encoder.encode(rawFile.getContent()));
                        EDAttachment filename = new EDAttachment("document", "unknown", photoAttachment);
                        timelineItem.getEdAttachmentList().add(filename);

                    }
                } catch (NullPointerException ex){

                    // retry with the first letter of the name in lower case
                    try {
                        // The retry treats the file as a document even when the first attempt was
                        // for an image. If the retry also fails, the error is printed or ignored
                        // and nothing is added for that name.
                        EDDocAttachment docAttachment = new EDDocAttachment();
                        String qwerty = item.substring(0, 1).toLowerCase() + item.substring(1);
                        docAttachment.setDocName(qwerty);
                        Attachment rawFile = document.getCurrentRevision().getAttachment(item.substring(0, 1).toLowerCase() + item.substring(1));
                        docAttachment.setMimeType(rawFile.getMetadata().get("content_type").toString());
                        docAttachment.setDocumentContent(Base64Encoder.encode(rawFile.getContent()));
                        EDAttachment docTemp = new EDAttachment("document", "unknown", docAttachment);
                        timelineItem.getEdAttachmentList().add(docTemp);

                    }catch(IOException ex1){
                        ex1.printStackTrace();
                    }catch(CouchbaseLiteException e){
                        e.printStackTrace();
                    }catch(Exception ex2){
                    }

                } catch (CouchbaseLiteException e) {
                } catch (IOException e) {
                }
            }
        }

        timelineItem.setTimeLine(timelineStr);
        timelineItem.setNote(recentNote);
        timelineItem.setOnNote(true);

        // An accountable user sees every comment that reaches here. For anyone else, a share block
        // on the entry decides through its public flag and email list; without one, the stored
        // comment's public flag and allowedUsers decide. A comment with neither is shown.
        if (edLogEntry.containsKey("share")) {
            Map<String, Object> share = (Map<String, Object>) edLogEntry.get("share");
            timelineItem.setTimelineIsPublic((Boolean) share.get("public"));
            timelineItem.setSharedEmailList((ArrayList<String>) share.get("email"));
            if (!getUserRole().equalsIgnoreCase("accountable") && !timelineItem.isTimelineIsPublic() && !timelineItem.getSharedEmailList().contains(AttachmentStore.getCurrentEmail())) {
                return null;
            }
        } else if (comment != null && Boolean.FALSE.equals(comment.get("public"))) {
            // Comments saved here keep their sharing settings in the comments list instead.
            List<String> allowedUsers = (List<String>) comment.get("allowedUsers");
            if (!getUserRole().equalsIgnoreCase("accountable") && (allowedUsers == null || !allowedUsers.contains(AttachmentStore.getCurrentEmail()))) {
                return null;
            }
        }
        return timelineItem;
    }

    /**
     * Adds only while fewer than two lines exist; later calls are dropped without notice.
     */
    public final void addTimeline(EDTimeline newTimeline){
        if(timelineItems.size()<2){
            timelineItems.add(newTimeline);
        }
    }
}
