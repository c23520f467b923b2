/*
 * Lists what the project list screen asks of its presenter: removing, opening and syncing
 * projects, phone and multi-factor checks, photo results, per-project actions and Google sign-out.
 * Most of these calls take the caller's Context, and canSelectProject answers with a boxed
 * Boolean.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * What the project list asks of its presenter (ProjectPresenter).
 */
public interface ProjectActions {
    void removeProject(ProjectSync project, int index, Context cntx);

    void detachView();

    void syncEnabled(Boolean isEnabled, Context cntx);

    void syncFlag(Boolean isReload);

    void openProject(Integer position, ProjectSync project, Context cntx);

    void syncCurrentProject();

    void verifyPhone(Context cntx, String phoneNumber);

    Boolean canSelectProject(ProjectSync project);

    void onPhotoResult(Context cntx, Intent data);

    void handleProjectAction(ProjectSync project, int viewId, Context cntx);

    void signOutGoogle(Context conx, GoogleSignInOptions gso);

    void checkMfa(Context cntx);

    void registerPhone(Context cntx, String phoneNumber);
}
