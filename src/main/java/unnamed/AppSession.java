package unnamed;

/**
 * The signed-in user's session in the open project, as the ticket screen reads it: the project's
 * database, the people picked on its ticket screens so far, and the project's own document.
 */
public class AppSession {
    public DatabaseManager getDatabaseManager() {
        return DatabaseManager.getInstance();
    }

    /** The e-mails picked on the ticket screens of the open project (AppUtils.addToUserList). */
    public ProjectInfo getAddressBook() {
        // The address book is the open project's info object, so it changes when another project
        // opens.
        return AppConfig.getInstance().getCurrentProject().getProjectInfo();
    }

    public String getCurrentProjectId() {
        return AppConfig.getInstance().getCurrentProject().getProjectId();
    }

    /** The open project's own document (its id is the project id), where its accountable and support team are listed. */
    public String getCurrentTicketId() {
        // The project's own document shares the project's id, so this returns the same value as
        // getCurrentProjectId.
        return getCurrentProjectId();
    }
}
