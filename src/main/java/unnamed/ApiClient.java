/*
 * Singleton whose methods each build fresh routes carrying the session token and hand the reply
 * body to a ResultCallback. Failures are first reduced by ApiCalls.statusOnly to their bare
 * status, so callers can test codes such as "401". Request bodies are small maps built from
 * key/value pairs by ApiCalls.body.
 */
package unnamed;

import android.content.Context;

import retrofit.RetrofitError;

/**
 * REST facade of the project list: session check, licences, phone verification, user document
 * and downloaded files.
 */
public class ApiClient {

    public interface ResultCallback {
        void onSuccess(Object result);

        void onFailure(RetrofitError error);
    }

    private static final ApiClient instance = new ApiClient();

    public static ApiClient getInstance() {
        return instance;
    }

    /** Ends the session on the server; the reply carries "result": true once it is ended. */
    public void logout2(ResultCallback callback) {
        // An empty map is sent as the request body.
        ApiCalls.routes().logout(ApiCalls.body(), ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void claimLicense(String projectId, Object project, ResultCallback callback) {
        // Only the project id goes to the server, under the "project" key.
        ApiCalls.routes().claimLicense(ApiCalls.body("project", projectId), ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void releaseLicense(String pathId, String licenseId, ResultCallback callback) {
        // The path id is sent under the "project" key, alongside the licence id.
        ApiCalls.routes().releaseLicense(ApiCalls.body("project", pathId, "licenseId", licenseId), ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void requestPhoneVerification(String username, ResultCallback callback) {
        ApiCalls.routes().phoneVerification(ApiCalls.body("username", username), ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void removeDownloadedFiles(String projectName) {
        // Fire and forget: both success and failure are discarded.
        ApiCalls.routes().removeDownloadedFiles(projectName, ApiCalls.ignore());
    }

    public void fetchUserDoc(Context context, ResultCallback callback) {
        ApiCalls.routes().userDoc(ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }

    public void updatePhoneNumber(String username, String phoneNumber, ResultCallback callback) {
        ApiCalls.routes().updatePhone(ApiCalls.body("username", username, "phoneNumber", phoneNumber), ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }
}
