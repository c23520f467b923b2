/*
 * An interface with no state of its own, declared as getters and void commands. The getters return
 * the form's raw content as Strings, string lists, ints and flags, and the commands open pickers,
 * screens and dialogs or report a finished save, comment, archive change, tour or onboarding step.
 */
package unnamed;

import com.dradenia.model.ticket.EDTicketComment;

import java.util.List;

/** The ticket screen as TicketPresenter sees it: the values typed in and what it is told to show. */
public interface TicketFormView {
    void onSaveSuccess();

    void onSaveFailed();

    void loadTicketDetails();

    void openFilePicker();

    void showSavingDialog();

    int getOrientation();

    int getPaneCount();

    String getResponsibleEmail();

    List<String> getConsultedEmails();

    List<String> getInformedEmails();

    String getTitleText();

    String getDescriptionText();

    String getDueDateText();

    String getStatusSelection();

    List<String> getTagTokens();

    boolean isKeyboardVisibleValue();

    boolean isArchiveSelected();

    String getReporterEmail();

    void openCamera();

    void openGallery();

    void openAttachmentEditor();

    void openAuditDetail(String docId);

    void onArchiveChanged(boolean isArchived);

    void setNavigationEnabled(boolean enabled);

    /**
     * Takes a position index, while getStatusSelection returns a String.
     */
    void setStatusSelection(int position);

    void onCommentSaved(EDTicketComment comment);

    void onTourComplete();

    void onOnboardingDismissed();
}
