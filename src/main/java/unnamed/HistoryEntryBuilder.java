/*
 * Builds the maps that record one document history entry each: an assignment, an edit, a status
 * transition, a due-date change, a tag change, a note or the document's creation. Each map carries
 * a "type" string naming its kind. Every builder adds an actor or author map holding the current
 * user's email from AttachmentStore, lowercased and trimmed, and addInterfaceInfo adds the
 * interface name and version to it. The rev given to the constructor goes into every entry from
 * this builder as "_rev" unless it is empty. Times arrive as ready-made strings, and the maps are
 * returned unserialized.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryEntryBuilder {
    /**
     * These are the keys addInterfaceInfo writes into each actor or author map. They are public
     * and not final, so changing them renames the keys in every entry built afterwards.
     */
    public String interfaceKey = "interface";
    public String interfaceVersionKey = "interfaceVersion";
    /**
     * Must not be null, because each builder calls rev.equals(""). An empty string means no "_rev"
     * key is written.
     */
    public String rev;
    /**
     * Copied into every actor or author map under interfaceVersionKey. A null value is stored as
     * null.
     */
    public String interfaceVersion;

    public HistoryEntryBuilder(String r, String iVersion){
        rev=r;
        interfaceVersion = iVersion;
    }
    /**
     * The actor is always the signed-in user, while person is the assignee given by email. That
     * email is trimmed but, unlike the actor's, not lowercased. A null email throws a
     * NullPointerException at trim().
     */
    public HashMap<Object, Object> buildAssignment(String role,String email, String operation, String tim){
        HashMap<Object, Object> assignment = new HashMap<>();
        HashMap<String, String> actor = new HashMap<>();
        HashMap<String, String> person = new HashMap<>();

        actor.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        actor.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(actor);
        assignment.put("actor", actor);
        if(!rev.equals("")){
            assignment.put("_rev",rev);
        }
        assignment.put("operation", operation);
        person.put("email", email.trim());
        person.put("type", "IB.EdBundle.Document.Person");

        assignment.put("type", "IB.EdBundle.Document.Assignment");
        assignment.put("person", person);
        assignment.put("role", role);
        assignment.put("time", tim);

        return assignment;
    }
    /**
     * The operation comes from which strings are empty, and both must be non-null. Example: value
     * "5" with oldValue "" gives "added" and only newValue. Value "5" with oldValue "3" gives
     * "changed" with both values. Value "" with oldValue "3" keeps oldValue but ends as "removed".
     */
    public HashMap<Object, Object> buildEdit(String value, String operationType, String oldValue, String tim){
        HashMap<Object, Object> edit = new HashMap<>();
        HashMap<String, String> actor = new HashMap<>();

        if(!rev.equals("")){
            edit.put("_rev", rev);
        }
        actor.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        actor.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(actor);

        edit.put("actor", actor);
        edit.put("type", "IB.EdBundle.Document.Edit");
        if(value.length()!=0){
            edit.put("newValue",value);
        }
        if(oldValue.length()!=0) {
            edit.put("oldValue", oldValue);
            edit.put("operation", "changed");
        }
        else {
            edit.put("operation", "added");
        }
        // This check runs after the changed/added choice so that it overwrites it. Any entry with
        // an empty new value is therefore "removed", whatever the old value was.
        if(value.length()==0)
            edit.put("operation", "removed");

        edit.put("operationType", operationType);
        edit.put("time", tim);
        return edit;
    }
    /**
     * Stores start and transition exactly as given. Unlike assignments and edits, this entry has
     * no "operation" key.
     */
    public HashMap<Object, Object> buildTransition(String start, String transition, String time){
        HashMap<Object, Object> status = new HashMap<>();
        HashMap<String, String> actor = new HashMap<>();
        if(!rev.equals("")){
            status.put("_rev", rev);
        }
        actor.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        actor.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(actor);
        status.put("start", start);
        status.put("transition", transition);
        status.put("time", time);
        status.put("type","IB.EdBundle.Document.Transition");
        status.put("actor",actor);
        return status;
    }
    /**
     * The changes string is nested as {"changes": {"dueDate": changes}}. This builder can express
     * only a due-date change.
     */
    public HashMap<Object, Object> buildPlanChange(String changes, String time){
        HashMap<Object, Object> planChange = new HashMap<>();
        HashMap<String, String> actor = new HashMap<>();
        if(!rev.equals("")){
            planChange.put("_rev", rev);
        }
        actor.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        actor.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(actor);
        planChange.put("actor",actor);
        planChange.put("type","IB.EdBundle.Document.PlanChange");
        planChange.put("time",time);

        HashMap <String, Object>valueChange = new HashMap<>();
        valueChange.put("dueDate",changes);
        planChange.put("changes", valueChange);
        return planChange;
    }
    /**
     * "oldValue" is always written, even when oldTags is null or empty, and only "operation"
     * differs. A non-empty oldTags gives "changed", otherwise "added". There is no "removed" case
     * here. Both lists are stored by reference, so later changes to them show in the map.
     */
    public HashMap<Object, Object> buildTags(List<String> tags, String  operationType, List<String> oldTags, String time){
        HashMap<Object, Object> tgs = new HashMap<>();
        HashMap<String, String> actor = new HashMap<>();
        if(!rev.equals("")){
            tgs.put("_rev", rev);
        }
        actor.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        actor.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(actor);

        tgs.put("actor", actor);
        tgs.put("type","IB.EdBundle.Document.Tags");
        tgs.put("newValue",tags);
        if(!(oldTags==null || oldTags.isEmpty())) {
            tgs.put("oldValue", oldTags);
            tgs.put("operation", "changed");
        }
        else{
            tgs.put("oldValue", oldTags);
            tgs.put("operation", "added");
        }

        tgs.put("operationType",operationType);
        tgs.put("time",time);
        return tgs;
    }
    /**
     * "body" is written only inside the rev check, so a note built with an empty rev has no body.
     * When rev is non-empty, bodyText must be non-null. The images go under "docAttachments" here,
     * not "attachments".
     */
    public HashMap<Object, Object> buildNote(List<String> images, String bodyText, List<String>sharedWith, boolean pub, String time){
        HashMap<Object, Object> note = new HashMap<>();
        HashMap<String, String> author = new HashMap<>();
        HashMap<String, Object> share = new HashMap<>();
        if(!rev.equals("")){
            note.put("_rev",  rev);
            if(!bodyText.equals("") && !bodyText.equals(null)) {
                note.put("body", bodyText);
            }
        }

        author.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        author.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(author);
        note.put("author",author);
        note.put("type", "IB.EdBundle.Document.Note");
        note.put("time", time);
        note.put("docAttachments",images);
        share.put("public",pub);
        share.put("email",sharedWith);
        note.put("share", share);
        return note;
    }
    /**
     * Same layout as buildNote, except that the images list is stored under "attachments".
     */
    public HashMap<Object, Object> buildNoteWithAttachments(List<String> images, String bodyText, List<String>sharedWith, boolean pub, String time){
        HashMap<Object, Object> note = new HashMap<>();
        HashMap<String, String> author = new HashMap<>();
        HashMap<String, Object> share = new HashMap<>();
        if(!rev.equals("")){
            note.put("_rev",  rev);
            if(!bodyText.equals("") && !bodyText.equals(null)) {
                note.put("body", bodyText);
            }
        }

        author.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        author.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(author);
        note.put("author",author);
        note.put("type", "IB.EdBundle.Document.Note");
        note.put("time", time);
        note.put("attachments",images);
        share.put("public",pub);
        share.put("email",sharedWith);
        note.put("share", share);
        return note;
    }
    /**
     * Writes a fresh empty list under "attachments" so that the key is always present. The body
     * follows the same rev-dependent rule as buildNote.
     */
    public HashMap<Object, Object> buildNoteWithoutAttachments(String bodyText, List<String>sharedWith, boolean pub, String time){
        HashMap<Object, Object> note = new HashMap<>();
        HashMap<String, String> author = new HashMap<>();
        HashMap<String, Object> share = new HashMap<>();
        if(!rev.equals("")){
            note.put("_rev",  rev);
            if(!bodyText.equals("") && !bodyText.equals(null)) {
                note.put("body", bodyText);
            }
        }

        author.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        author.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(author);
        note.put("author",author);
        note.put("type", "IB.EdBundle.Document.Note");
        note.put("time", time);
        note.put("attachments",new ArrayList<String>());
        share.put("public",pub);
        share.put("email",sharedWith);
        note.put("share", share);
        return note;
    }
    /**
     * The operation is fixed to "creation". The template version is nested as {"templateInfo":
     * {"version": ...}}.
     */
    public HashMap<Object, Object> buildCreation(String templateVersion, String time){
        HashMap<Object, Object> creation = new HashMap<>();
        HashMap<String, String> actor = new HashMap<>();
        HashMap<String, String> templateInfo = new HashMap<>();
        if(!rev.equals("")){
            creation.put("_rev", rev);
        }
        actor.put("email", AttachmentStore.getUserEmail().toLowerCase().trim());
        actor.put("type", "IB.EdBundle.Document.Person");
        addInterfaceInfo(actor);
        templateInfo.put("version", templateVersion);
        creation.put("actor", actor);
        creation.put("operation", "creation");
        creation.put("templateInfo",templateInfo);
        creation.put("time",time);
        creation.put("type","IB.EdBundle.Document.Creation");
        return creation;
    }

    /**
     * Changes the given map in place. The interface name is always the literal "android".
     */
    public final void addInterfaceInfo(HashMap<String, String> map){
        map.put(interfaceKey,"android");
        map.put(interfaceVersionKey, interfaceVersion);
    }
}
