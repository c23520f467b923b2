package unnamed;

import java.util.function.Supplier;

/**
 * The one setting for the server addresses. The addresses the code names are the defaults; the
 * system property "edcontrols.server" (e.g. http://127.0.0.1:8080) points all of them at one
 * server, which is how runs and tests reach the stand-in on this machine.
 */
public final class ServerUrls {
    /**
     * Defaults only. Callers go through api(), files() and the rest so that the property can
     * redirect them.
     */
    public static final String API = "https://comm.projectsite.example";
    public static final String FILES = "https://files-api.example";
    public static final String MAPBOX = "https://api.mapbox.com";
    public static final String OVERLAYS = "https://overlays.example";

    /** Where the API classes read the session's access token (SessionManager hands it on). */
    public static Supplier<String> accessToken = () -> SessionManager.getInstance().getAccessToken();

    public static String api() {
        return pick(API);
    }

    public static String files() {
        return pick(FILES);
    }

    public static String mapbox() {
        return pick(MAPBOX);
    }

    public static String overlays() {
        return pick(OVERLAYS);
    }

    /**
     * The property is read on every call. An empty value counts as unset, so the named default is
     * used.
     */
    public static String pick(String url) {
        String server = System.getProperty("edcontrols.server");
        return server == null || server.isEmpty() ? url : server;
    }
}
