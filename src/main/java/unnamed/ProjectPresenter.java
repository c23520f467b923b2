/*
 * Turns project-list actions from a ProjectView into calls on AppConfig, SessionManager, ApiClient
 * and DocumentRepository, and reports results back through the view's callbacks. Most work is
 * asynchronous, and callbacks read the view field when they fire, so detachView silences only
 * those callbacks that check for null. The project's state number picks the action in openProject
 * and handleProjectAction. Opening may claim a license and store it in the current user's claimed
 * contracts, releasing an earlier claim first, and syncCurrentProject releases one again.
 * canSelectProject stores the project that onPhotoResult later writes a photo to.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.UnsavedRevision;
import com.dradenia.edcontrols.R;
import com.dradenia.model.networkapi.ClaimLicenseResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;

public class ProjectPresenter implements ProjectActions {


    /**
     * This field receives every result, and detachView sets it to null.
     */
    public ProjectView view;
    /**
     * Set only by canSelectProject when it returns true. onPhotoResult dereferences it without a
     * check, so it must be set first.
     */
    public ProjectSync currentProject;

    public ProjectPresenter(ProjectView view) {
        this.view = view;
    }

    /**
     * Calls logout2 on the server and ends the local session when the reply has result true or the
     * call fails with 401 or 403. Any other reply keeps the session.
     */
    public final void verifySessionRemote() {
        ApiClient.getInstance().logout2(new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {

                HashMap<String, Object> json = null;
                try {
                    // Gson turns the response into JSON and Jackson reads it back as a map so
                    // fields can be checked by name. For example, a response with result true
                    // becomes {result=true}, whose value's toString is "true". Parse errors are
                    // swallowed and the session is kept.
                    json = new ObjectMapper().readValue(
                            new Gson().toJson(obj),
                            new TypeReference<HashMap<String, Object>>() {
                            });
                    if(json.containsKey("result")
                            && json.get("result").toString().equals("true")) {
                        SessionManager.getInstance().logout();
                    }
                }catch (Exception e){
                }
            }

            @Override
            public void onFailure(RetrofitError error) {

                // The status comes from the error message text, so only messages that trim to
                // exactly 401 or 403 count.
                if(error.getMessage().trim().equals("401")
                        || error.getMessage().trim().equals("403")) {
                    SessionManager.getInstance().logout();
                }

            }
        });
    }

    // Blanks the stored key of every map in the project
    public void clearMapKeys(final ProjectSync project) {

        // The callback receives a list of strings. An error leaves every key untouched.
        DocumentRepository.getInstance().fetchMapsForGroup(project.getDatabase(), project.getName(), true, new DocumentRepository.QueryCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<String> mapKeys = (ArrayList<String>) result;
                for (int x = 0; x < mapKeys.size(); x++) {
                    try {
                        // Mode 0 keeps the preference file private to the app. Each item is
                        // "mapId,md5" and the key is the map id. Each key is committed on its own,
                        // so a failure on one key does not stop the rest.
                        SharedPreferences pref = AppContext.instance.getSharedPreferences("mapkeyid", 0); // 0 - for private mode
                        SharedPreferences.Editor editor = pref.edit();
                        // The text before the first comma is the key, and an item without a comma
                        // uses the whole string. The value is overwritten with an empty string,
                        // not removed.
                        editor.putString(mapKeys.get(x).split(",")[0], "");
                        editor.commit();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void removeProject(final ProjectSync project, final int index, final Context cntx) {

        AlertDialogHelper.get().showDialog(cntx, false, null, cntx.getResources().getString(R.string.m_lbl_pjt_titl),
                (SessionManager.getInstance().isSyncReady()) ? cntx.getResources().getString(R.string.m_wrn_rem_proj) :
                        cntx.getResources().getString(R.string.m_wrn_remv_proj_offline)
                , cntx.getResources().getString(R.string.m_lbl_no), null,
                cntx.getResources().getString(R.string.m_lbl_yes), new AlertDialogHelper.NegativeListener() {
                    @Override
                    public void onClick() {
                        clearMapKeys(project);
                        AlertDialogHelper.get().restartProgress(cntx,cntx.getString(R.string.m_inf_rem_proj));
                        scheduleLoadDelayed(index);
                    }
                });

    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void syncEnabled(final Boolean isEnabled, final Context cntx) {
        if (this.view != null) {
            AppConfig.getInstance().updateSync(isEnabled, new AppConfig.SyncListener() {

                @Override
                public void onSync(String str,Boolean isEnabled) {
                    view.onSyncEnabled(str,isEnabled);
                }
            });
        }

    }

    @Override
    public void syncFlag(Boolean isReload) {
        if (this.view != null) {
            AppConfig.getInstance().updateSync(isReload, new AppConfig.SyncListener() {
                @Override
                public void onSync(String str,Boolean isReload) {
                    view.onSyncFlag(str);
                }
            });
        }


    }

    @Override
    public void openProject(Integer geometry, final ProjectSync project, final Context cntx) {


        final SessionManager session = SessionManager.getInstance();

        if (this.view != null) {
            switch (project.getState()) {
                case 1:
                case 3:
                case 4:
                    // States 1, 3 and 4 open directly only when offline with a project id.
                    // Otherwise the view gets the loading message and nothing is selected.
                    if (!session.isSyncReady() && project.getProjectId() != null) {
                        AppConfig.getInstance().selectProject(project);
                        this.view.onProjectOpened(null);
                        return;
                    }
                    this.view.onProjectOpened(session.getLocalizedString(R.string.m_ldng_pjts));
                    break;
                case 2:

                    // In state 2 the license checks run only if setArea accepts the name. The
                    // checks run in order: an existing claim for this id, then offline, then a
                    // server claim.
                    String projectName = project.getPresenter().getProjectName();
                    if (session.setArea(projectName)) {
                        ProjectInfo projectInfo =  project.getPresenter();
                        final String projectId = projectInfo.getProjectId();
                        // Records the id being opened in the shared AppUtils instance before any
                        // network call.
                        AppUtils.getInstance().lastValue=projectId;
                        final UserDocumentStore store = session.getCurrentUser();
                        final HashMap<String, String> claimed = store.getClaimedContracts();


                        // A claim already held for this project id opens without contacting the
                        // server.
                        if (claimed != null) {
                            if (claimed.containsKey(projectId)) {
                                AppConfig.getInstance().selectProject(project);
                                this.view.onProjectOpened(null);
                                return;
                            }
                        }

                        // When offline, the project opens without claiming a license.
                        if (!session.isSyncReady()) {
                            AppConfig.getInstance().selectProject(project);
                            this.view.onProjectOpened(null);
                            return;
                        }


                        // Every reply below, including a failed claim, ends by opening the
                        // project; the claim only decides what is stored in claimed contracts.
                        ApiClient.getInstance().claimLicense(projectId, project, new ApiClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {

                                final ClaimLicenseResponse response = (ClaimLicenseResponse) obj;
                                final String licenseId = response.getLicenseId();
                                String pathId = null;
                                String licenseToRevoke = null;

                                if (licenseId != null && claimed != null) {

                                    // HashMap order is unspecified, so with several entries the
                                    // one picked here is not fixed, and only that one is released.
                                    // An empty map leaves both values null.
                                    for (final String key : claimed.keySet()) {
                                        pathId = key;
                                        licenseToRevoke = claimed.get(key);
                                        break;
                                    }

                                    if (pathId != null && licenseToRevoke != null) {
                                        //revoke claim for the previous or failed claim license

                                        ApiClient.getInstance().releaseLicense(pathId, licenseToRevoke, new ApiClient.ResultCallback() {
                                            @Override
                                            public void onSuccess(Object obj) {

                                                // Removes the earlier claims as a whole map, then
                                                // stores a one-entry map from projectId to
                                                // licenseId. This inner claimed shadows the outer
                                                // one.
                                                store.removeClaimedContract(claimed);
                                                final HashMap<String, String> claimed = new HashMap<String, String>();
                                                claimed.put(projectId, licenseId);
                                                store.addClaimedContracts(claimed);
                                                AppConfig.getInstance().selectProject(project);
                                                view.onProjectOpened(null);
                                            }

                                            @Override
                                            public void onFailure(RetrofitError error) {

                                                // When the release fails, the earlier entries stay
                                                // and the new claim is added beside them before
                                                // opening.
                                                final HashMap<String, String> claimed = new HashMap<String, String>();
                                                claimed.put(projectId, licenseId);
                                                store.addClaimedContracts(claimed);
                                                AppConfig.getInstance().selectProject(project);
                                                view.onProjectOpened(null);
                                            }
                                        });

                                    }

                                } else if (licenseId != null) {
                                    // With no earlier claims, the new license is stored and the
                                    // project opens.
                                    final HashMap<String, String> claimed = new HashMap<String, String>();
                                    claimed.put(projectId, licenseId);
                                    store.addClaimedContracts(claimed);
                                    AppConfig.getInstance().selectProject(project);
                                    view.onProjectOpened(null);
                                } else {
                                    // With no license id in the reply, the project opens without
                                    // storing a claim.
                                    AppConfig.getInstance().selectProject(project);
                                    view.onProjectOpened(null);
                                }
                            }

                            @Override
                            public void onFailure(RetrofitError error) {

                                AppConfig.getInstance().selectProject(project);
                                view.onProjectOpened(null);
                            }
                        });


                    } else {
                        // If setArea refuses the name, the project is still selected and opened.
                        AppConfig.getInstance().selectProject(project);
                        this.view.onProjectOpened(null);
                    }
                    break;
                case 0:
                    // State 0 reports the no-project message, and unknown states report the
                    // loading message.
                    this.view.onProjectOpened(session.getLocalizedString(R.string.m_inf_no_proj));
                    break;
                default:
                    this.view.onProjectOpened(session.getLocalizedString(R.string.m_ldng_pjts));
                    break;
            }
        }
    }

    @Override
    public void syncCurrentProject() {

        String pathId = null;
        String licenseId = null;
        final HashMap<String, String> openLicenses = SessionManager.getInstance().getCurrentUser().getClaimedContracts();

        if (openLicenses != null) {
            for (final String key : openLicenses.keySet()) {
                pathId = key;
                licenseId = openLicenses.get(key);
                break;
            }

            if (pathId != null && licenseId != null) {

                ApiClient.getInstance().releaseLicense(pathId, licenseId, new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        verifySessionRemote();
                        if(view!=null) view.onLicenseReleased(null);
                    }

                    @Override
                    public void onFailure(RetrofitError error) {

                        // Only 401 or 403 failures reach the view, and both are reported as "403".
                        // Any other failure sends no callback and skips the session recheck.
                        if(view!=null
                                && (error.getMessage().trim().equals("401")
                                || error.getMessage().trim().equals("403")) ) {
                            verifySessionRemote();
                            view.onLicenseReleased("403");
                        }
                    }
                });

            } else {
                verifySessionRemote();
                if(view!=null) view.onLicenseReleased(null);
            }
        } else {
            verifySessionRemote();
            if(view!=null) view.onLicenseReleased(null);
        }
    }

    @Override
    public void verifyPhone(final Context cntx, final String phoneNumber) {

        ApiClient.getInstance().requestPhoneVerification(SessionManager.getInstance().getCurrentUser().username, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                HashMap<String, Object> json = null;
                try {
                    json = new ObjectMapper().readValue(
                            new Gson().toJson(obj),
                            new TypeReference<HashMap<String, Object>>() {
                            });

                    // The prompt shows when phoneNumberVerified is false, missing or null, so
                    // {phoneNumberVerified=true} shows nothing. A non-Boolean value throws in the
                    // cast, the exception is swallowed and no prompt appears.
                    if(json.containsKey("phoneNumberVerified")
                            && json.get("phoneNumberVerified")!=null) {
                       if(!(Boolean) json.get("phoneNumberVerified")) {
                           view.showPhoneVerification(phoneNumber);
                       }
                    } else {
                        view.showPhoneVerification(phoneNumber);
                    }
                }catch (Exception e){
                }
            }

            @Override
            public void onFailure(RetrofitError error) {

            }
        });
    }

    @Override
    public Boolean canSelectProject(ProjectSync project) {

        if (this.view != null) {
            ProjectInfo pp = project.getPresenter();
            if (SessionManager.getInstance().setArea(pp.getProjectName())
                    && SessionManager.getInstance().hasAccessFor(pp.getProjectId())) {
                currentProject = project;
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onPhotoResult(Context cntx, Intent data) {

        if (data != null && data.getExtras() != null && data.getExtras().containsKey("data") && data.getExtras().get("data") != null) {
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            byte[] fileresult = AppUtils.getInstance().toPngBytes(bitmap);
            ByteArrayInputStream is = new ByteArrayInputStream(fileresult);
            // The new revision is built from the document's current revision, so the attachment is
            // added on top of its latest content.
            UnsavedRevision revision = DocumentRepository.getInstance().getExistingDocument(currentProject.getProjectId(), currentProject.getDatabase()).getCurrentRevision().createRevision();
            revision.setAttachment("photo.jpg", "image/jpeg", is);

            try {
                // A save failure is logged and shown but not rethrown.
                revision.save();
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                if(this.view!=null) this.view.showError(cntx.getString(R.string.m_err_try_again));
            }
            // The cached bitmap is set whether or not the save succeeded.
            currentProject.getPresenter().bitmap = bitmap;

        } else {
            if(this.view!=null)this.view.showError(cntx.getString(R.string.m_err_photo));
        }

    }


    @Override
    public void handleProjectAction(ProjectSync project, int viewId, final Context cntx) {

        if (this.view != null) {
            switch (project.getState()) {
                case 3:
                case 4:
                    AppConfig.getInstance().unloadProject(project);
                    this.view.refreshProjects(true);
                    break;
                case 1:

                    AppConfig.getInstance().saveProject(project, new AppConfig.ProjectSaveListener() {
                        @Override
                        public void onSaved(String err) {

                            // The listener reads the project's state after the save, so the view
                            // sees the state as it is then.
                            view.onProjectSaved(err, project.getState());
                            view.refreshProjects(true);
                        }
                    });
                    break;
                case 0:

                    // When offline, state 0 shows a no-network dialog and stops.
                    if (!SessionManager.getInstance().isSyncReady()) {
                        AlertDialogHelper.get().showDialog(cntx, false, null, cntx.getResources().getString(R.string.m_lbl_pjt_titl),
                                cntx.getResources().getString(R.string.m_err_no_nw),
                                cntx.getResources().getString(R.string.m_btn_ok), null, null, null);
                        return;
                    } else {

                        AlertDialogHelper.get().restartProgress(cntx, cntx.getResources().getString(R.string.m_ldng_lding));
                        // The storage check, save and list update run in this order. A non-null
                        // error at either step ends with onProjectSynced(error or warning, -1, -1,
                        // null).
                        SessionManager.getInstance().checkStorageSpace(project, new SessionManager.ResultCallback() {
                            @Override
                            public void onFinished(String err) {

                                if (err == null) {

                                    AppConfig.getInstance().saveProject(project, new AppConfig.ProjectSaveListener() {
                                        @Override
                                        public void onSaved(String err) {

                                            if (err == null) {
                                                // viewId is used as a list index into the current
                                                // projects, so it must match the row's position. The
                                                // project is then appended to the synced list, which
                                                // becomes the project list, and its position is
                                                // found by name in that list.
                                                AppConfig.getInstance().getProjects().remove(viewId);
                                                ArrayList<ProjectSync> projects = AppConfig.getInstance().getSyncedProjects();
                                                projects.add(project);
                                                AppConfig.getInstance().setProjects(projects);
                                                int position = indexOfProject(project,projects);
                                                view.onProjectSynced(err, viewId,position, project);
                                                view.refreshProjects(true);
                                                // The cloud tour is marked ended only after a
                                                // successful sync.
                                                AppHelper.getInstance().markTourEnded(cntx,OnboardingHelper.TourType.PROJECT_CLOUD_TOUR.name());
                                            } else {
                                                view.onProjectSynced(SessionManager.getInstance().getLocalizedString(R.string.m_wrn_proj_sync), -1, -1, null);
                                            }
                                        }
                                    });
                                } else {
                                    view.onProjectSynced(err, -1, -1, null);
                                }
                            }
                        });
                    }

                    break;
                case 2:

                    // Shows the same confirmation as removeProject. On yes it also removes
                    // downloaded files by project name and reloads by name through scheduleLoad.
                    AlertDialogHelper.get().showDialog(cntx, false, null, cntx.getResources().getString(R.string.m_lbl_pjt_titl),
                            (SessionManager.getInstance().isSyncReady()) ? cntx.getResources().getString(R.string.m_wrn_rem_proj) :
                                    cntx.getResources().getString(R.string.m_wrn_remv_proj_offline)
                            , cntx.getResources().getString(R.string.m_lbl_no), null,
                            cntx.getResources().getString(R.string.m_lbl_yes), new AlertDialogHelper.NegativeListener() {
                                @Override
                                public void onClick() {
                                    clearMapKeys(project);
                                    AlertDialogHelper.get().restartProgress(cntx, cntx.getString(R.string.m_inf_rem_proj));
                                    ApiClient.getInstance().removeDownloadedFiles(project.getName());
                                    scheduleLoad(viewId, project);
                                }
                            });
                default:
            }

        }
    }

    /**
     * After a one-second delay, loads the project at index, appends it to the project list and
     * reports its position. The no-argument Handler posts to the calling thread, which must have a
     * Looper. Unlike scheduleLoad, it does not refresh the list afterwards.
     */
    public final void scheduleLoadDelayed(final int index) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AppConfig.getInstance().loadProject(index, new AppConfig.ProjectLookupListener() {
                    @Override
                    public void onLoaded(final String err, ProjectSync proj) {

                        if (err == null) {
                            ArrayList<ProjectSync> projects = AppConfig.getInstance().getProjects();
                            // A same-named earlier entry is found first, since names match
                            // case-insensitively. For example, with [Alpha, b] plus a loaded
                            // alpha, the position is 0.
                            projects.add(proj);
                            AppConfig.getInstance().setProjects(projects);
                            int position = indexOfProject(proj,projects);
                            // The view is told only while it is still attached.
                            if (view != null) view.onProjectLoaded(null,index, position, proj);
                        } else {
                            if (view != null) view.onProjectLoaded(err, -1, -1, null);
                        }
                    }
                });
            }
        }, 1000);
    }


    @Override
    public void signOutGoogle(Context conx, GoogleSignInOptions gso) {
        if (gso != null) {
            GoogleSignIn.getClient(conx, gso).signOut();
        }

    }

    @Override
    public void checkMfa(final Context cntx) {

        SharedPreferences pref = cntx.getSharedPreferences("last_enterd_emailid", 0);
        if (pref.contains("mfa_verification") && pref.getString("mfa_verification", null) != null &&
                pref.getString("mfa_verification", null).equals("success")) {
        } else if (SessionManager.getInstance().isSyncReady()) {
            ApiClient.getInstance().fetchUserDoc(cntx, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    HashMap<String, Object> json = null;
                    try {
                        json = new ObjectMapper().readValue(
                                new Gson().toJson(obj),
                                new TypeReference<HashMap<String, Object>>() {
                                });

                        // The prompt needs mfaEnabled true, a userInfo map and a non-null
                        // phoneNumber. Any missing piece or failed cast ends quietly.
                        if (json.containsKey("mfaEnabled")
                                && json.get("mfaEnabled") != null) {
                            if ((Boolean) json.get("mfaEnabled")) {
                                if (json.containsKey("userInfo")
                                        && json.get("userInfo") != null) {
                                    HashMap<String, Object> userInfo =
                                            (HashMap<String, Object>) json.get("userInfo");
                                    if (userInfo.containsKey("phoneNumber")
                                            && userInfo.get("phoneNumber") != null) {
                                        String phoneNumber = userInfo.get("phoneNumber").toString();
                                        view.showMfaPrompt(phoneNumber);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onFailure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    public void registerPhone(Context cntx, String phoneNumber) {

        ApiClient.getInstance().updatePhoneNumber(SessionManager.getInstance().getCurrentUser().username, phoneNumber, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                SessionManager.getInstance().markMfaVerified();
            }

            @Override
            public void onFailure(RetrofitError error) {

            }
        });

    }

    // Position of the first matching project; the last position when none matches
    public int indexOfProject(ProjectSync pr, ArrayList<ProjectSync> projects) {

        // Starting at -1 makes an empty list return -1. For example, names [Alpha, beta] with pr
        // named BETA give 1, and pr named gamma also gives 1.
        int i = -1;
        String projId = pr.getPresenter().getProjectName();
        for (ProjectSync proj : projects) {
            i++;
            if (proj.getPresenter().getProjectName().equalsIgnoreCase(projId)) {
                break;
            }

        }

        return i;

    }


    /**
     * Works like scheduleLoadDelayed but looks the project up by index and name, and refreshes the
     * list after either outcome.
     */
    public final void scheduleLoad(final int index, final ProjectSync project) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                AppConfig.getInstance().loadProjectByName(index, project.getName(), new AppConfig.ProjectLookupListener() {
                    @Override
                    public void onLoaded(String err, ProjectSync proj) {

                        if (err == null) {
                            ArrayList<ProjectSync> projects = AppConfig.getInstance().getProjects();
                            projects.add(proj);
                            AppConfig.getInstance().setProjects(projects);
                            int position = indexOfProject(proj,projects);
                            if (view != null) view.onProjectLoaded(null, index,position, proj);
                        } else {
                            if (view != null) view.onProjectLoaded(err, -1, -1, null);
                        }
                        if (view != null) view.refreshProjects(true);
                    }
                });
            }
        }, 1000);


    }
}
