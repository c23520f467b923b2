/*
 * Callbacks the project presenter uses to report back to the list screen. Most of them pass an
 * error string along with the result. The synced and loaded callbacks also carry the project and
 * its old and new list positions.
 */
package unnamed;

/**
 * The screen ProjectPresenter reports to (ProjectListActivity).
 */
public interface ProjectView {
    void onSyncEnabled(String message, Boolean isEnabled);

    void onSyncFlag(String message);

    void onProjectOpened(String error);

    void onLicenseReleased(String error);

    void showPhoneVerification(String phoneNumber);

    void showMfaPrompt(String phoneNumber);

    void showError(String message);

    void onProjectSaved(String error, int state);

    void onProjectSynced(String error, int oldPosition, int newPosition, ProjectSync project);

    void onProjectLoaded(String error, int oldPosition, int newPosition, ProjectSync project);

    void refreshProjects(boolean reload);
}
