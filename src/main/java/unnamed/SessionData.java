/*
 * Holds only the nested AppInfo type, whose abstract accessors describe the installed app for a
 * crash report.
 */
package unnamed;

/**
 * Static data of a crash-reporting session.
 */
public final class SessionData {
    public abstract static class AppInfo {
        public abstract String appIdentifier();
        public abstract String versionCode();
        public abstract String versionName();
        public abstract String installUuid();
        public abstract int deliveryMechanism();
        public abstract String unityVersion();
    }
}
