/*
 * Abstract value describing a registration answer. Instances come from a concrete Builder, whose
 * setters return the builder so calls can be chained before build.
 */
package unnamed;

/**
 * The server's answer to an installation's registration.
 */
public abstract class InstallationResponse {
    /**
     * Read through getResponseCode to tell an OK answer from BAD_CONFIG.
     */
    public enum ResponseCode {
        OK,
        BAD_CONFIG
    }

    public abstract String getUri();

    public abstract String getFid();

    public abstract String getRefreshToken();

    public abstract AuthToken getAuthToken();

    public abstract ResponseCode getResponseCode();

    public abstract static class Builder {
        public abstract Builder setUri(String uri);

        public abstract Builder setFid(String fid);

        public abstract Builder setRefreshToken(String refreshToken);

        public abstract Builder setAuthToken(AuthToken authToken);

        public abstract Builder setResponseCode(ResponseCode responseCode);

        public abstract InstallationResponse build();
    }
}
