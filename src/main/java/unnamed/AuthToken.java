/*
 * Exposes a token result as three getter values and creates it through the abstract Builder.
 */
package unnamed;

/**
 * An installation's auth token as the server returns it.
 */
public abstract class AuthToken {
    public enum ResponseCode {
        OK,
        BAD_CONFIG,
        AUTH_ERROR
    }

    public abstract String getToken();

    public abstract long getExpirationTimestamp();

    public abstract ResponseCode getResponseCode();

    /**
     * Each setter returns the Builder, so calls chain up to build.
     */
    public abstract static class Builder {
        public abstract Builder setToken(String token);

        public abstract Builder setExpirationTimestamp(long expirationTimestamp);

        public abstract Builder setResponseCode(ResponseCode responseCode);

        public abstract AuthToken build();
    }
}
