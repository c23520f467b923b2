/*
 * A single shared instance turns each server route of ApiCalls.routes() into a method and hands
 * the reply to the caller's callback through ApiCalls.relay, which takes one handler for success
 * and one for failure. Most methods pass the reply on as it came. fetchUserWorkItem, fetchUserInfo
 * and fetchSignedLink first turn it into a HashMap with ApiCalls.toHashMap, and fetchSignedLink
 * unpacks the privacy fields from it. claimLicense keeps the project's name in the session's
 * pendingClaims set while the request runs. downloadFiles discards the reply.
 */
package unnamed;

import android.content.Context;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The app's main REST facade: user documents, work items, licences, file downloads, database
 * sizes, map links and print jobs. Results reach the callbacks on the main thread.
 */
public class DradeNiaApi {

    public interface ResultCallback {
        void onSuccess(Object result);

        void onFailure(RetrofitError error);
    }

    /**
     * Has the same two methods as ResultCallback; the print methods take this one.
     */
    public interface ApiCallback {
        void onSuccess(Object data);

        void onFailure(RetrofitError error);
    }

    /** Told the state of the user's privacy statement (EDLoginActivity). */
    public interface SignedLinkCallback {
        void openProjectListActivity(boolean isPrivacyAccepted, String privacyPolicyStatementLink, String privacyPolicyVersion, boolean isMandatory);

        void dismissLoading();
    }

    /** A project whose sync database has a remote address (ProjectSync). */
    public interface Remote {
        URL getRemoteUrl();
    }

    /**
     * Created eagerly when the class loads; the class keeps no other state, so all callers share
     * the same instance.
     */
    private static final DradeNiaApi instance = new DradeNiaApi();

    public static DradeNiaApi getInstance() {
        return instance;
    }

    /**
     * A failure reaches the callback only as showNetworkError, without the error itself.
     */
    public void fetchUserWorkItem(String workItem, final WorkItemCallback callback) {
        ApiCalls.routes().workItems(workItem, ApiCalls.relay(
                (Object o) -> callback.onItemsLoaded(ApiCalls.toHashMap(o)), e -> callback.showNetworkError()));
    }

    public void claimLicense(String projectName, Object project, ResultCallback callback) {
        // The name is added before the request and removed in both outcomes, so the set holds it
        // while the claim is in flight. Two overlapping claims of one name share one set entry,
        // and the first to finish removes it.
        java.util.Set<String> pending = SessionManager.getInstance().pendingClaims;
        pending.add(projectName);
        ApiCalls.routes().claimLicense(ApiCalls.body("project", projectName), ApiCalls.relay(o -> {
            pending.remove(projectName);
            callback.onSuccess(o);
        }, e -> {
            pending.remove(projectName);
            callback.onFailure(e);
        }));
    }

    public void releaseLicense(String id, String licenseId, ResultCallback callback) {
        // The request body carries both the project id and the licence id.
        ApiCalls.routes().releaseLicense(ApiCalls.body("project", id, "licenseId", licenseId), ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void fetchSignedLink(String email, final SignedLinkCallback callback) {
        // On failure only dismissLoading runs, so the project list is not opened.
        ApiCalls.routes().privacy(email, ApiCalls.relay((Object o) -> {
            HashMap<String, Object> map = ApiCalls.toHashMap(o);
            // Boolean.TRUE.equals makes a missing or non-Boolean "accepted" or "mandatory" count
            // as false. "link" and "version" are cast as they come, so either may be null.
            callback.openProjectListActivity(Boolean.TRUE.equals(map.get("accepted")), (String) map.get("link"),
                    (String) map.get("version"), Boolean.TRUE.equals(map.get("mandatory")));
        }, e -> callback.dismissLoading()));
    }

    /** Records the user's acceptance of the statement's version; done runs once the server answered. */
    public void acceptPrivacy(String version, Runnable done) {
        // done runs on failure too, so the caller goes on whether or not the acceptance was
        // stored.
        ApiCalls.routes().acceptPrivacy(ApiCalls.body("version", version), ApiCalls.relay(o -> done.run(), e -> done.run()));
    }

    public void fetchUserDoc(Context context, ResultCallback callback) {
        ApiCalls.routes().userDoc(ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void fetchUserInfo(Context context, final ResultCallback callback) {
        // On success the callback gets the reply as a HashMap, not as the raw object.
        ApiCalls.routes().userInfo(ApiCalls.relay((Object o) -> callback.onSuccess(ApiCalls.toHashMap(o)), callback::onFailure));
    }

    public void fetchLatestVersion(ResultCallback callback) {
        ApiCalls.routes().version(ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void downloadFiles(String projectName, String removed) {
        // The removed text goes in the body under "removed", and the reply is ignored.
        ApiCalls.routes().downloadFiles(projectName, ApiCalls.body("removed", removed), ApiCalls.ignore());
    }

    public void fetchDataBaseCount(Remote project, ResultCallback callback) {
        // Only the last path segment names the database. For example, a path of "/db/alpha" has
        // its last '/' at 3, so substring(4) gives "alpha". A path with no '/' is sent whole.
        String path = project.getRemoteUrl().getPath();
        ApiCalls.routes().databaseCount(path.substring(path.lastIndexOf('/') + 1), ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void fetchAllUrls(String projectName, ResultCallback callback) {
        ApiCalls.routes().allUrls(projectName, ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void fetchPrintLayout(String module, ApiCallback callback) {
        ApiCalls.routes().printLayouts(module, ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void sendExcelPrint(String projectId, String type, Map<String, Object> options, ApiCallback callback) {
        ApiCalls.routes().excelPrint(projectId, type, options, ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void sendExternalPrint(Map<String, Object> payload, ApiCallback callback) {
        ApiCalls.routes().externalPrint(payload, ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void sendPrintRequest2(Map<String, Object> payload, ApiCallback callback) {
        ApiCalls.routes().print(payload, ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }
}
