package unnamed;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * What the API classes share: the routes on the configured server with the session's bearer
 * token, and the forms the callers expect of results and errors.
 */
final class ApiCalls {

    static ServerRoutes routes() {
        // With no extra headers, only the bearer token is added.
        return routes(new HashMap<String, String>());
    }

    /** The routes, sending the given headers and the access token with every request. */
    static ServerRoutes routes(final Map<String, String> headers) {
        // A new adapter is built on each call, so a changed server address or token applies at
        // once.
        return new RestAdapter.Builder().setEndpoint(ServerUrls.api())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        String token = ServerUrls.accessToken.get();
                        // A caller's own Authorization header replaces the bearer token instead of
                        // going beside it.
                        if (token != null && !headers.containsKey("Authorization")) request.addHeader("Authorization", "Bearer " + token);
                        for (Map.Entry<String, String> h : headers.entrySet()) request.addHeader(h.getKey(), h.getValue());
                    }
                }).build().create(ServerRoutes.class);
    }

    /**
     * Callers test an HTTP failure by its status alone (e.g. "401" ends the session), so the
     * message is built as "<status> " with no reason phrase, as the server sends it.
     */
    static RetrofitError statusOnly(RetrofitError e) {
        Response r = e.getResponse();
        // Network and conversion failures, and errors without a response, pass through unchanged.
        if (e.getKind() != RetrofitError.Kind.HTTP || r == null) return e;
        // getBodyAs on the rebuilt error decodes the body with Gson.
        return RetrofitError.httpError(e.getUrl(), new Response(r.getUrl(), r.getStatus(), "", r.getHeaders(), r.getBody()),
                new GsonConverter(new Gson()), e.getSuccessType());
    }

    /** A JSON object as java.util.HashMap, its objects as HashMaps and arrays as ArrayLists. */
    static HashMap<String, Object> toHashMap(Object json) {
        return new ObjectMapper().convertValue(json, HashMap.class);
    }

    static <T> Callback<T> relay(final Consumer<T> success, final Consumer<RetrofitError> failure) {
        return new Callback<T>() {
            @Override
            public void success(T body, Response response) {
                success.accept(body);
            }

            @Override
            public void failure(RetrofitError error) {
                failure.accept(statusOnly(error));
            }
        };
    }

    /** The server's error code (its "error" field) where it sent one, else the failure's message. */
    static String errorMessage(RetrofitError e) {
        try {
            // No body, a body that is not an object, or unreadable JSON all throw here and fall
            // back to the message.
            Object code = ((Map<?, ?>) e.getBodyAs(Object.class)).get("error");
            if (code != null) return code.toString();
        } catch (RuntimeException noCode) {
        }
        return e.getMessage();
    }

    static <T> Callback<T> ignore() {
        // Both outcomes are dropped, failures included.
        return relay(b -> { }, e -> { });
    }

    static HashMap<String, Object> body(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments alternate key, value, and keys must be Strings. A repeated key keeps its last
        // value. For example, body("project", id) gives {project=id}.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }
}
