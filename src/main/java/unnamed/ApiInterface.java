/*
 * Singleton with one call, the user's statistics, whose reply body or status-only failure reaches
 * the given ResultCallback through ApiCalls.relay.
 */
package unnamed;

import retrofit.RetrofitError;

/**
 * REST facade of the user's score (ScoreLoader).
 */
public class ApiInterface {

    public interface ResultCallback {
        void onSuccess(Object result);

        void onFailure(RetrofitError error);
    }

    private static final ApiInterface instance = new ApiInterface();

    public static ApiInterface getInstance() {
        return instance;
    }

    public void fetchUserStats(ResultCallback callback) {
        ApiCalls.routes().userStats(ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }
}
