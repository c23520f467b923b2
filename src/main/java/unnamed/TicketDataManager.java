/*
 * Declares the ticket operations the ticket screen uses: binding to a document, loading the
 * ticket, contacts, linked summaries and attachments, building a timeline, reporting user and
 * ticket facts, taking edits, and saving or unarchiving. The load and build methods return
 * nothing, so their results are read through separate getters.
 */
package unnamed;

import android.content.Context;

import com.dradenia.model.EDAttachment;
import com.dradenia.model.EDTimeline;
import com.dradenia.model.UserContactInfoModel;
import com.dradenia.model.ticket.EDTicketComment;

import java.util.List;

/** The ticket behind the ticket screen: loading it, editing it, and saving it as a new revision. */
public interface TicketDataManager {
    /**
     * The only method here that takes the ticket's document id and a context.
     */
    void bind(String documentId, Context context);

    void loadTicket();

    TicketRecord getTicketState();

    void loadContacts();

    List<UserContactInfoModel> getContacts();

    void loadTicketSummaries();

    List<TicketSummary> getTicketSummaries();

    void loadAttachments();

    List<EDAttachment> getAttachments();

    void buildTimeline();

    List<EDTimeline> getTimelineItems();

    String getUserRole();

    String getReporterEmail();

    String getTicketName();

    boolean isReporter();

    boolean isArchived();

    boolean isLoading();

    void setLoading(boolean value);

    boolean hasOperationChanges();

    void onTagSelected(String tag);

    void onContactRemoved(UserContactInfoModel model);

    void onNoteChanged(String note);

    void onResponsibleSelected(UserContactInfoModel model);

    void onConsultedSelected(UserContactInfoModel model);

    void onInformedSelected(UserContactInfoModel model);

    void setComment(EDTicketComment comment);

    void saveTicket();

    void unarchive();
}
