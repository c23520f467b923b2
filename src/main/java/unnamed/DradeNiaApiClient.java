package unnamed;

import retrofit.RetrofitError;

/**
 * REST facade of a map's file links (MapTicketFragment): file name -> signed download link.
 */
public class DradeNiaApiClient {

    public interface ResponseCallback {
        void onSuccess(Object data);

        void onFailure(RetrofitError error);
    }

    /**
     * Made when the class loads and shared by all callers.
     */
    private static final DradeNiaApiClient instance = new DradeNiaApiClient();

    public static DradeNiaApiClient getInstance() {
        return instance;
    }

    public void getMapLinks(String database, String mapId, ResponseCallback callback) {
        // The server's answer goes to the callback unchanged.
        ApiCalls.routes().mapLinks(database, mapId, ApiCalls.relay(callback::onSuccess, callback::onFailure));
    }
}
