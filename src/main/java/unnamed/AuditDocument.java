/*
 * Holds one audit's fields in memory, fills them from the audit's stored document or from a
 * template, and turns them back into document properties. refresh reads the audit document: load,
 * loadDocument, reload, getAuditInfo, openDatabaseDocument and loadFromQueryRow all go through it.
 * It reads from the database set by openDatabaseDocument, or else from the default one.
 * buildProperties and buildUpdatedProperties return property maps for a new or a next revision,
 * each adding an operation entry for the timeline, but they do not store them. toggleArchive is
 * the one method here that writes to the database.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.QueryRow;
import com.dradenia.edcontrols.R;
import com.dradenia.model.EDAttachment;
import com.dradenia.model.audits.EDAuditCategory;
import com.dradenia.model.audits.EDAuditMap;
import com.dradenia.model.audits.EDAuditQuestion;
import com.dradenia.model.audits.EDAuditSignature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One audit of the open project: read from its document for the audit list and the dashboard, and
 * edited and written back by the audit screen. A new audit has an empty id until it is saved.
 */
@SuppressWarnings("unchecked")
public class AuditDocument extends BaseDocument {
    /**
     * Null or empty until the audit is saved. reload replaces it, and every read of the audit's
     * own document uses this value through document().
     */
    private String documentID;
    private String name;
    private String status;
    private String responsibleEmail;
    private String signerName;
    /**
     * An empty string, not null, means no date; fields writes an empty due or completion date back
     * as a stored null.
     */
    private String dueDate = "";
    private String completionDate = "";
    private String lastModifiedDate = "";
    /** The names of the maps the audit uses. */
    private String prefix = "";
    /** Percent of the questions answered. */
    private int progress;
    /**
     * Used when the document has no auditType; refresh applies the same default.
     */
    private String type = "area";
    private String objectID;
    private String templateID;
    private String groupId;
    /**
     * One list instance for the object's whole life. refresh clears and refills it, so a list got
     * from getInformedEmails stays current.
     */
    private final ArrayList<String> informedEmails = new ArrayList<>();
    /**
     * Replaced, not cleared, by refresh and setLinkedMaps, so a list got earlier from getMaps is
     * no longer the audit's after either call.
     */
    private ArrayList<EDAuditMap> maps = new ArrayList<>();
    /**
     * Final and cleared on each read, like informedEmails.
     */
    private final ArrayList<EDAuditCategory> categories = new ArrayList<>();
    /** Null while the audit has no signatures of its own. */
    private ArrayList<EDAuditSignature> signatures;
    /**
     * Null means the default database; only openDatabaseDocument sets it.
     */
    private Database database;

    public AuditDocument(String documentID) {
        super(documentID);
        this.documentID = documentID;
    }

    public String getId() { return documentID; }
    public String getDocumentID() { return documentID; }
    @Override
    public String getDocumentId() { return documentID; }
    public boolean isIdEmpty() { return documentID == null || documentID.isEmpty(); }
    public String getDisplayId() { return IdUtils.shortId(documentID, 6); }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getResponsibleEmail() { return responsibleEmail; }
    public void setResponsibleEmail(String email) { this.responsibleEmail = email; }
    public String getResponsible() { return responsibleEmail == null ? "" : responsibleEmail; }
    public String getSignerName() { return signerName; }
    public String getSignature() { return signerName == null ? "" : signerName; }
    public String getDueDate() { return dueDate; }
    public void setDueDate(String dueDate) { this.dueDate = dueDate; }
    public String getCompletionDate() { return completionDate; }
    public void setCompletedDate(String date) { this.completionDate = date; }
    public String getLastModifiedDate() { return lastModifiedDate; }
    public String getPrefix() { return prefix; }
    public int getProgress() { return progress; }
    public String getType() { return type; }
    public String getObjectID() { return objectID; }
    public String getTemplateID() { return templateID; }
    public ArrayList<String> getInformedEmails() { return informedEmails; }
    /** The audit read afresh from its document, with its template and template group. */
    public AuditDocument getAuditInfo() { refresh(); return this; }
    public String getTemplateId() { return templateID == null ? "" : templateID; }
    /**
     * Reads the stored document on each call instead of the groupId field. An unsaved audit gives
     * an empty string even after setTypeAndTemplate took a groupId from its template.
     */
    public String getGroupId() {
        Document document = document();
        return document == null || document.getProperty("groupId") == null ? "" : (String) document.getProperty("groupId");
    }
    public ArrayList<EDAuditMap> getMaps() { return maps; }
    public void setLinkedMaps(ArrayList<EDAuditMap> maps) { this.maps = maps; }
    public ArrayList<EDAuditCategory> getCategories() { return categories; }
    public ArrayList<EDAuditSignature> getSignatures() { return signatures; }

    /** A saved audit has a history to show. */
    public boolean isEditableState() { return !isIdEmpty(); }

    /** Open for changes while neither archived nor completed. */
    public boolean isEditable() { return !isArchived() && !"completed".equals(status); }

    /** The signatures get image names (and a date) once they are drawn. */
    public void setSignatures(List<EDAuditSignature> list) {
        // Only the list is copied. The signature objects are shared with the caller, so the names
        // and dates set below change them too.
        signatures = new ArrayList<>(list);
        for (int i = 0; i < signatures.size(); i++) {
            EDAuditSignature signature = signatures.get(i);
            if (signature.getBitmapSignatureImage() != null && (signature.getSignatureImageName() == null || signature.getSignatureImageName().isEmpty())) {
                // Only a drawn signature without a name gets one. The index keeps names apart
                // within one call, e.g. signature_0_<millis>.png and signature_1_<millis>.png for
                // two drawings in the same millisecond.
                signature.setSignatureImageName("signature_" + i + "_" + System.currentTimeMillis() + ".png");
            }
            if (signature.getBitmapSignatureImage() != null && signature.getSignatureDate() == null) {
                // A drawn signature without a date gets the current UTC time; an existing date is
                // kept.
                signature.setSignatureDate(AppUtils.getInstance().getUtcTimestamp());
            }
        }
    }

    /** One empty signature for the signed-in user. */
    public ArrayList<EDAuditSignature> getDefaultSignatures() {
        ArrayList<EDAuditSignature> list = new ArrayList<>();
        EDAuditSignature signature = new EDAuditSignature();
        signature.setSignatureName(AttachmentStore.getUserEmail());
        list.add(signature);
        return list;
    }

    /** The ids of all tickets linked to the audit's questions. */
    public ArrayList<Object> getTickets() {
        ArrayList<Object> tickets = new ArrayList<>();
        // Duplicates stay, so a ticket linked to two questions appears twice.
        for (EDAuditCategory category : categories)
            for (EDAuditQuestion question : category.getListQuestions())
                tickets.addAll(question.getListTicket());
        return tickets;
    }

    /** The photos of the object (ticket) an object audit is about. */
    public ArrayList<Object> getAttachments() {
        ArrayList<Object> list = new ArrayList<>();
        // Without an objectID, or when that ticket is not in the database, the list comes back
        // empty.
        Document ticket = objectID == null ? null : DatabaseManager.getInstance().getExistingDocument(objectID, database());
        if (ticket == null || ticket.getCurrentRevision() == null) return list;
        for (Attachment attachment : ticket.getCurrentRevision().getAttachments()) {
            String file = attachment.getName();
            // Skips the .256x192 thumbnails stored beside photos and any file that is not .jpg or
            // .png. A photo whose decode throws is left out.
            if (!file.contains(".256x192") && (file.endsWith(".jpg") || file.endsWith(".png"))) {
                try {
                    list.add(new EDAttachment("image", file, "cloud", BitmapFactory.decodeStream(attachment.getContent())));
                } catch (Exception ignored) {
                }
            }
        }
        return list;
    }

    private Database database() {
        return database != null ? database : DatabaseManager.getInstance().getDatabase();
    }

    private Document document() {
        // An unsaved audit has no document, so every reader that goes through here gets null for
        // it.
        return isIdEmpty() ? null : DatabaseManager.getInstance().getExistingDocument(documentID, database());
    }

    /** A new audit of the given type, with the template's categories and questions. */
    public void setTypeAndTemplate(String type, String objectId, String templateId) {
        this.type = type;
        this.objectID = objectId;
        this.templateID = templateId;
        // The status is set to started even when the template is missing; in that case name,
        // groupId and categories stay as they were.
        this.status = "started";
        Document template = DatabaseManager.getInstance().getExistingDocument(templateId, database());
        if (template == null) return;
        Map<String, Object> props = template.getProperties();
        name = props.get("name") == null ? null : props.get("name").toString();
        groupId = props.get("groupId") == null ? null : props.get("groupId").toString();
        readCategories(props.get("questions"));
    }

    public void load() {
        refresh();
    }

    public void loadDocument() {
        refresh();
    }

    public void reload(String id) {
        documentID = id;
        refresh();
    }

    /** Reads the audit from the database of the project named or given by id (the dashboard's audits live in several). */
    public Document openDatabaseDocument(String databaseId) throws Exception {
        // Switches the database for every later read by this object, not just for this call.
        database = AppConfig.getInstance().getDatabaseHelper(databaseId).getDatabase();
        refresh();
        return document();
    }

    /** The row gives the archived flag (key[1]), status (value[3]) and responsible (value[4]); the rest comes from the document. */
    public void loadFromQueryRow(QueryRow row) {
        // refresh runs first, so the row's archived, status and responsible values below override
        // the ones read from the document.
        refresh();
        setArchived((Boolean) ((List<?>) row.getKey()).get(1));
        status = (String) ((List<?>) row.getValue()).get(3);
        responsibleEmail = (String) ((List<?>) row.getValue()).get(4);
    }

    public void refresh() {
        Document doc = document();
        Map<String, Object> props = doc == null ? null : doc.getProperties();
        // A missing document leaves every field as it was, so an unsaved audit keeps what
        // setTypeAndTemplate gave it.
        if (props == null) return;
        name = text(props.get("name"));
        status = text(props.get("status"));
        type = props.get("auditType") == null ? "area" : props.get("auditType").toString();
        objectID = text(props.get("objectId"));
        templateID = text(props.get("template"));
        groupId = text(props.get("groupId"));
        // Any stored value, such as the timestamp toggleArchive writes, counts as archived; only a
        // missing or null value means not archived.
        setArchived(props.get("archived") != null);
        Map<String, Object> dates = props.get("dates") instanceof Map ? (Map<String, Object>) props.get("dates") : new HashMap<String, Object>();
        dueDate = dates.get("dueDate") == null ? "" : dates.get("dueDate").toString();
        completionDate = dates.get("completionDate") == null ? "" : dates.get("completionDate").toString();
        setCreationDate(text(dates.get("creationDate")));
        // With no lastModifiedDate, the creation date stands in, and the relative-time label is
        // made from it.
        lastModifiedDate = dates.get("lastModifiedDate") == null ? getCreationDate() : dates.get("lastModifiedDate").toString();
        setLastModified(AppUtils.getInstance().getRelativeTime("" + lastModifiedDate));
        Map<String, Object> participants = props.get("participants") instanceof Map ? (Map<String, Object>) props.get("participants") : new HashMap<String, Object>();
        // The responsible person must be a map; anything else leaves the e-mail null.
        responsibleEmail = participants.get("responsible") instanceof Map ? text(((Map<String, Object>) participants.get("responsible")).get("email")) : null;
        informedEmails.clear();
        if (participants.get("informed") instanceof List)
            for (Map<String, Object> person : (List<Map<String, Object>>) participants.get("informed"))
                if (person.get("email") != null) informedEmails.add(person.get("email").toString());
        // A fresh list on each read, so maps linked earlier through setLinkedMaps are dropped.
        maps = new ArrayList<>();
        List<String> mapNames = new ArrayList<>();
        if (props.get("maps") instanceof List)
            for (Map<String, Object> entry : (List<Map<String, Object>>) props.get("maps")) {
                EDAuditMap map = new EDAuditMap();
                map.setMapId(text(entry.get("mapid")));
                map.setMapName(text(entry.get("mapname")));
                maps.add(map);
                if (map.getMapName() != null) mapNames.add(map.getMapName());
            }
        // Joins the map names, e.g. two maps named North and South give "North, South". Maps
        // without a name are left out.
        prefix = android.text.TextUtils.join(", ", mapNames);
        readSignatures(doc, props.get("signature"));
        readCategories(props.get("questions"));
        // Counts from the raw stored questions, not from the categories just parsed.
        progress = progress(props.get("questions"));
    }

    /** Percent of the questions answered, from an audit's "questions" (its document's, or a server work item's). */
    public static int progress(Object questions) {
        // Each question of each category counts once, and in a category marked notApplicable every
        // question counts as answered. Integer division rounds down: 7 answered of 9 gives 700 / 9
        // = 77. With no questions the result is 0.
        int total = 0, answered = 0;
        if (questions instanceof List)
            for (Map<String, Object> category : (List<Map<String, Object>>) questions)
                if (category.get("questions") instanceof List)
                    for (Map<String, Object> question : (List<Map<String, Object>>) category.get("questions")) {
                        total++;
                        if (isAnswered(question) || Boolean.TRUE.equals(category.get("notApplicable"))) answered++;
                    }
        return total == 0 ? 0 : answered * 100 / total;
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }

    private void readSignatures(Document doc, Object stored) {
        // Both are cleared first, so a document without signatures leaves them null; getSignature
        // then returns an empty string.
        signatures = null;
        signerName = null;
        if (!(stored instanceof List) || ((List<?>) stored).isEmpty()) return;
        signatures = new ArrayList<>();
        for (Map<String, Object> entry : (List<Map<String, Object>>) stored) {
            EDAuditSignature signature = new EDAuditSignature();
            signature.setSignatureName(text(entry.get("name")));
            signature.setSignatureDate(text(entry.get("date")));
            signature.setSignatureImageName(text(entry.get("image")));
            // An image name with no matching attachment leaves the bitmap null. A decode failure
            // is swallowed, and the signature is kept without its bitmap.
            Attachment image = entry.get("image") == null ? null : doc.getCurrentRevision().getAttachment(entry.get("image").toString());
            try {
                if (image != null) signature.setBitmapSignatureImage(BitmapFactory.decodeStream(image.getContent()));
            } catch (Exception ignored) {
            }
            signatures.add(signature);
        }
        // The list cannot be empty here, because empty input returned above.
        signerName = signatures.get(0).getSignatureName();
    }

    /** Categories and questions as the template or audit document stores them, with any answers. */
    private void readCategories(Object stored) {
        categories.clear();
        if (!(stored instanceof List)) return;
        for (Map<String, Object> entry : (List<Map<String, Object>>) stored) {
            EDAuditCategory category = new EDAuditCategory();
            category.setCategoryName(text(entry.get("categoryName")));
            // The stored notApplicable flag goes to NaSelected. setNotApplicable below takes a
            // different value: whether any question of the category is yes/no/n.a.
            category.setNaSelected(Boolean.TRUE.equals(entry.get("notApplicable")));
            Map<String, Object> categorySettings = entry.get("settings") instanceof Map ? (Map<String, Object>) entry.get("settings") : new HashMap<String, Object>();
            category.setDuplicateCategory(Boolean.TRUE.equals(categorySettings.get("duplicate")));
            boolean yesNoNa = false;
            List<EDAuditQuestion> questions = new ArrayList<>();
            if (entry.get("questions") instanceof List)
                for (Map<String, Object> stored2 : (List<Map<String, Object>>) entry.get("questions")) {
                    EDAuditQuestion question = new EDAuditQuestion();
                    question.setQuestionName(text(stored2.get("question")));
                    question.setDescription(stored2.get("description") == null ? "" : stored2.get("description").toString());
                    Map<String, Object> settings = stored2.get("settings") instanceof Map ? (Map<String, Object>) stored2.get("settings") : new HashMap<String, Object>();
                    // A question with no answertype counts as yesnona.
                    question.setAnswerType(settings.get("answertype") == null ? "yesnona" : settings.get("answertype").toString());
                    question.setAddingTicketMandatory(Boolean.TRUE.equals(settings.get("ticketRequired")));
                    // Choice settings and options are read only for multiplechoice questions.
                    if ("multiplechoice".equals(question.getAnswerType())) {
                        question.setChoice(text(settings.get("choice")));
                        if (settings.get("answer") instanceof List)
                            question.setListMultipleChoice(new ArrayList<CharSequence>((List<String>) settings.get("answer")));
                    }
                    // Becomes true once any question of the category is yesnona and stays true.
                    yesNoNa |= "yesnona".equals(question.getAnswerType());
                    Object answer = stored2.get("answer");
                    List<CharSequence> answers = new ArrayList<>();
                    // A stored list is taken whole. A single non-blank value becomes a one-item
                    // list, and a blank or missing answer gives an empty list.
                    if (answer instanceof Collection) answers.addAll((Collection<String>) answer);
                    else if (answer != null && !answer.toString().trim().isEmpty()) answers.add(answer.toString());
                    question.setListAnswer(answers);
                    if (stored2.get("tickets") instanceof List) question.setListTicket(new ArrayList<>((List<String>) stored2.get("tickets")));
                    if (stored2.get("attachments") instanceof List) question.setAttachment(new ArrayList<>((List<String>) stored2.get("attachments")));
                    questions.add(question);
                }
            category.setNotApplicable(yesNoNa);
            category.setListQuestions(questions);
            categories.add(category);
        }
    }

    /**
     * Works the other way from readCategories. notApplicable is written from NaSelected, and
     * answers, options, tickets and attachments are written as new lists, so the stored map shares
     * no list with the questions.
     */
    private List<Map<String, Object>> writeCategories() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (EDAuditCategory category : categories) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("categoryName", category.getCategoryName());
            entry.put("notApplicable", category.isNaSelected());
            Map<String, Object> categorySettings = new HashMap<>();
            categorySettings.put("duplicate", category.isDuplicateCategory());
            entry.put("settings", categorySettings);
            List<Map<String, Object>> questions = new ArrayList<>();
            for (EDAuditQuestion question : category.getListQuestions()) {
                Map<String, Object> stored = new HashMap<>();
                stored.put("question", question.getQuestionName());
                stored.put("description", question.getDescription());
                Map<String, Object> settings = new HashMap<>();
                settings.put("answertype", question.getAnswerType());
                settings.put("ticketRequired", question.isAddingTicketMandatory());
                if ("multiplechoice".equals(question.getAnswerType())) {
                    settings.put("choice", question.getChoice());
                    settings.put("answer", strings(question.getListMultipleChoice()));
                }
                stored.put("settings", settings);
                // Answers are always written as a list, even a single one; readCategories and
                // isAnswered both accept that form.
                stored.put("answer", strings(question.getListAnswer()));
                stored.put("tickets", new ArrayList<>(question.getListTicket()));
                stored.put("attachments", new ArrayList<>(question.getAttachment()));
                questions.add(stored);
            }
            entry.put("questions", questions);
            list.add(entry);
        }
        return list;
    }

    private static List<String> strings(List<CharSequence> values) {
        List<String> list = new ArrayList<>();
        for (CharSequence value : values) list.add(value.toString());
        return list;
    }

    private static Map<String, Object> person(String email) {
        Map<String, Object> person = new HashMap<>();
        person.put("email", email);
        person.put("type", "IB.EdBundle.Document.Person");
        return person;
    }

    /** The audit's own fields, as both a new and an updated document store them. */
    private Map<String, Object> fields(String modifiedDate, Map<String, Object> oldDates) {
        // The dates start from the old ones, so creationDate and any other stored date survive an
        // update.
        Map<String, Object> props = new HashMap<>();
        props.put("name", name);
        props.put("status", status);
        props.put("auditType", type);
        props.put("template", templateID);
        // objectId is written only when set. In an update, a stored objectId therefore survives
        // from the copy of the old properties.
        if (objectID != null) props.put("objectId", objectID);
        props.put("lastmodifier", person(AttachmentStore.getUserEmail()));
        Map<String, Object> dates = new HashMap<>(oldDates);
        dates.put("lastModifiedDate", modifiedDate);
        dates.put("dueDate", dueDate == null || dueDate.isEmpty() ? null : dueDate);
        dates.put("completionDate", completionDate == null || completionDate.isEmpty() ? null : completionDate);
        props.put("dates", dates);
        // participants is replaced whole, so an update without a responsible e-mail drops the
        // stored responsible.
        Map<String, Object> participants = new HashMap<>();
        if (responsibleEmail != null && !responsibleEmail.isEmpty()) participants.put("responsible", person(responsibleEmail));
        List<Map<String, Object>> informed = new ArrayList<>();
        for (String email : informedEmails) informed.add(person(email));
        participants.put("informed", informed);
        props.put("participants", participants);
        List<Map<String, Object>> mapList = new ArrayList<>();
        for (EDAuditMap map : maps) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("mapid", map.getMapId());
            entry.put("mapname", map.getMapName());
            mapList.add(entry);
        }
        props.put("maps", mapList);
        List<Map<String, Object>> signatureList = new ArrayList<>();
        if (signatures != null)
            for (EDAuditSignature signature : signatures) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("name", signature.getSignatureName());
                entry.put("date", signature.getSignatureDate());
                // The image name is written only for a drawn signature; readSignatures looks that
                // name up as an attachment.
                if (signature.getBitmapSignatureImage() != null) entry.put("image", signature.getSignatureImageName());
                signatureList.add(entry);
            }
        props.put("signature", signatureList);
        props.put("questions", writeCategories());
        return props;
    }

    /** The timeline reads oldValues and newValues in step with changedProperties: one value each a changed property. */
    private static Map<String, Object> operation(String actionType, String time, Resources resources, List<String> changed, Map<String, Object> old, Map<String, Object> props) {
        // Values are looked up by key in old and props, so changedProperties, oldValues and
        // newValues have the same length and order. A created entry passes an empty list and gets
        // empty value lists.
        Map<String, Object> entry = new HashMap<>();
        entry.put("author", AttachmentStore.getUserEmail());
        entry.put("time", time);
        entry.put("actionType", actionType);
        entry.put("changedProperties", changed);
        List<Object> oldValues = new ArrayList<>(), newValues = new ArrayList<>();
        for (String key : changed) {
            oldValues.add(old.get(key));
            newValues.add(props.get(key));
        }
        entry.put("oldValues", oldValues);
        entry.put("newValues", newValues);
        Map<String, Object> platform = new HashMap<>();
        platform.put("interface", "android");
        // The version name comes from the given Resources.
        platform.put("version", resources.getString(R.string.version_name));
        entry.put("platform", platform);
        return entry;
    }

    /** The properties of a new audit document, created now by the signed-in user. */
    public Map<String, Object> buildProperties(String modifiedDate, Resources resources) {
        // For a new audit, creationDate and lastModifiedDate are both the given time.
        Map<String, Object> dates = new HashMap<>();
        dates.put("creationDate", modifiedDate);
        Map<String, Object> props = fields(modifiedDate, dates);
        props.put("type", "IB.EdBundle.Document.Audit");
        // project and groupId are set only here; an update keeps the stored values through its
        // copy of the old properties.
        props.put("project", DocumentRepository.getInstance().getProjectId());
        props.put("groupId", groupId);
        props.put("author", person(AttachmentStore.getUserEmail()));
        List<Map<String, Object>> operations = new ArrayList<>();
        operations.add(operation("created", modifiedDate, resources, new ArrayList<String>(), new HashMap<String, Object>(), props));
        props.put("operation", operations);
        return props;
    }

    /**
     * The next revision of a stored audit. toggleArchive archives it (the time it was archived) or
     * takes it out of the archive; either way one operation entry names what changed.
     */
    public Map<String, Object> buildUpdatedProperties(String modifiedDate, Resources resources, Map<String, Object> old, boolean toggleArchive) {
        // Starts from a copy of the stored properties, so keys this class does not manage, such as
        // Couchbase Lite's _id and _rev, carry over.
        Map<String, Object> props = new HashMap<>(old);
        Map<String, Object> oldDates = old.get("dates") instanceof Map ? (Map<String, Object>) old.get("dates") : new HashMap<String, Object>();
        props.putAll(fields(modifiedDate, oldDates));
        if (toggleArchive) {
            // Flips the state: a missing archived value gets the time, and a present one is set to
            // null.
            props.put("archived", old.get("archived") == null ? modifiedDate : null);
            setArchived(props.get("archived") != null);
        }
        List<String> changed = new ArrayList<>();
        // A key counts as changed when its string form differs from the old one; keys starting
        // with an underscore, and operation itself, are skipped. For example, when only the status
        // moves from started to completed, the list holds status, dates (its lastModifiedDate is
        // new) and any other key whose text differs.
        for (String key : props.keySet())
            if (!key.startsWith("_") && !key.equals("operation") && !String.valueOf(props.get(key)).equals(String.valueOf(old.get(key))))
                changed.add(key);
        // The old operation list is copied and one entry appended, so the history grows by one
        // with each update.
        List<Map<String, Object>> operations = old.get("operation") instanceof List ? new ArrayList<>((List<Map<String, Object>>) old.get("operation")) : new ArrayList<Map<String, Object>>();
        operations.add(operation("updated", modifiedDate, resources, changed, old, props));
        props.put("operation", operations);
        return props;
    }

    /** The ids of the tickets linked to the questions of the given document properties. */
    public Set<String> buildParticipants(Object properties) {
        // Unlike getTickets, this works on stored properties and drops duplicate ids, keeping the
        // order in which they are first seen.
        Set<String> ids = new LinkedHashSet<>();
        Object stored = ((Map<String, Object>) properties).get("questions");
        if (stored instanceof List)
            for (Map<String, Object> category : (List<Map<String, Object>>) stored)
                if (category.get("questions") instanceof List)
                    for (Map<String, Object> question : (List<Map<String, Object>>) category.get("questions"))
                        if (question.get("tickets") instanceof List) ids.addAll((List<String>) question.get("tickets"));
        return ids;
    }

    /** Archives the audit (the time it was archived) or takes it out of the archive again. */
    public void toggleArchive(Context context) {
        // Stores a new revision at once, unlike buildUpdatedProperties, and adds no operation
        // entry. A missing document or a failed write leaves the in-memory archived flag as it
        // was.
        Document doc = document();
        if (doc == null) return;
        Map<String, Object> props = new HashMap<>(doc.getProperties());
        props.put("archived", props.get("archived") == null ? AppUtils.getInstance().getUtcTimestamp() : null);
        try {
            doc.putProperties(props);
        } catch (Exception e) {
            return;
        }
        setArchived(props.get("archived") != null);
    }

    /** A question counts as answered when its answer is set and not blank (a choice list: not empty). */
    public static boolean isAnswered(Map<String, Object> question) {
        Object answer = question.get("answer");
        if (answer == null) return false;
        // A collection counts as answered when it has any element, whatever that element holds.
        if (answer instanceof Collection) return !((Collection<?>) answer).isEmpty();
        return !answer.toString().trim().isEmpty();
    }

    /** A question counts as answered once it has an answer and, where the template asks for one, a linked ticket. */
    public static boolean isAnswered(EDAuditQuestion question) {
        boolean answered = false;
        // At least one answer must be non-blank. When a ticket is mandatory, at least one linked
        // ticket is needed too: the answer "Yes" with ticketRequired and no tickets gives false.
        for (CharSequence answer : question.getListAnswer()) answered |= answer.toString().trim().length() > 0;
        return answered && (!question.isAddingTicketMandatory() || !question.getListTicket().isEmpty());
    }
}
