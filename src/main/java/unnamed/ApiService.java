package unnamed;

import java.util.HashMap;

/**
 * REST facade of the demo-account check (FullScreenDialogFragment). The answer stays a Gson map
 * with a Boolean "result".
 */
public class ApiService {

    public interface NetworkResponseListener {
        void onSuccess(Object response);

        void onError(String errorMessage, String source);
    }

    private static ApiService instance;

    /**
     * Synchronized so two threads starting at once share one instance.
     */
    public static synchronized ApiService getInstanceLazy() {
        if (instance == null) instance = new ApiService();
        return instance;
    }

    public void checkDemoUser2(HashMap<String, String> headers, NetworkResponseListener listener) {
        // onError gets the server's "error" code or else the message, and source is always "".
        ApiCalls.routes(headers).demoStatus(ApiCalls.relay(listener::onSuccess, e -> listener.onError(ApiCalls.errorMessage(e), "")));
    }
}
