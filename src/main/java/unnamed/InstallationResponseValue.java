/*
 * An immutable value holding the result of an installation call: a URI, an fid, a refresh token,
 * an auth token and a response code. It is normally assembled through the nested Builder, whose
 * setters fill public fields and return the builder for chaining. build() copies those fields into
 * a new value. Equality, hashing and the string form are all computed from the same five fields.
 */
package unnamed;

public final class InstallationResponseValue
    extends InstallationResponse
{
    public final String uri;
    public final String fid;
    public final String refreshToken;
    public final AuthToken authToken;
    public final InstallationResponse.ResponseCode responseCode;

    @Override
    public AuthToken getAuthToken()
    {
        return authToken;
    }

    @Override
    public String getFid()
    {
        return fid;
    }

    @Override
    public String getRefreshToken()
    {
        return refreshToken;
    }

    @Override
    public InstallationResponse.ResponseCode getResponseCode()
    {
        return responseCode;
    }

    @Override
    public String getUri()
    {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        // Any InstallationResponse can be equal to this one, not only this class, because the
        // other side is read through its getters. Each field pair matches when both are null or
        // when equals holds.
        if (o == this) return true;
        if (o instanceof InstallationResponse) {
            InstallationResponse that = (InstallationResponse) o;
            return (this.uri == null ? that.getUri() == null : this.uri.equals(that.getUri()))
                    && (this.fid == null ? that.getFid() == null : this.fid.equals(that.getFid()))
                    && (this.refreshToken == null ? that.getRefreshToken() == null : this.refreshToken.equals(that.getRefreshToken()))
                    && (this.authToken == null ? that.getAuthToken() == null : this.authToken.equals(that.getAuthToken()))
                    && (this.responseCode == null ? that.getResponseCode() == null : this.responseCode.equals(that.getResponseCode()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Before each field's hash (0 for null) is XORed in, h is multiplied by the constant, so
        // swapping two fields' values changes the result. When every field is null, h is the
        // constant raised to the fifth power, wrapped in int arithmetic.
        int h = 1;
        h *= 1000003;
        h ^= (uri == null) ? 0 : uri.hashCode();
        h *= 1000003;
        h ^= (fid == null) ? 0 : fid.hashCode();
        h *= 1000003;
        h ^= (refreshToken == null) ? 0 : refreshToken.hashCode();
        h *= 1000003;
        h ^= (authToken == null) ? 0 : authToken.hashCode();
        h *= 1000003;
        h ^= (responseCode == null) ? 0 : responseCode.hashCode();
        return h;
    }

    @Override
    public String toString() {
        // The output includes both tokens in full.
        return "InstallationResponse{"
                + "uri=" + uri + ", "
                + "fid=" + fid + ", "
                + "refreshToken=" + refreshToken + ", "
                + "authToken=" + authToken + ", "
                + "responseCode=" + responseCode
                + "}";
    }

    public InstallationResponseValue(
            String uri,
            String fid,
            String refreshToken,
            AuthToken authToken,
            InstallationResponse.ResponseCode responseCode) {
        this.uri = uri;
        this.fid = fid;
        this.refreshToken = refreshToken;
        this.authToken = authToken;
        this.responseCode = responseCode;
    }

    /**
     * The fields are public and mutable, so a builder can be reused. Each build() snapshots the
     * current values into a new value.
     */
    public static final class Builder
            extends InstallationResponse.Builder
    {
        public String uri;
        public String fid;
        public String refreshToken;
        public AuthToken authToken;
        public InstallationResponse.ResponseCode responseCode;
        @Override
        public InstallationResponse.Builder setFid(String fid)
        {
            this.fid = fid;
            return this;
        }
        @Override
        public InstallationResponse.Builder setRefreshToken(String refreshToken)
        {
            this.refreshToken = refreshToken;
            return this;
        }
        @Override
        public InstallationResponse.Builder setUri(String uri)
        {
            this.uri = uri;
            return this;
        }
        @Override
        public InstallationResponse.Builder setAuthToken(AuthToken authToken)
        {
            this.authToken = authToken;
            return this;
        }
        @Override
        public InstallationResponse.Builder setResponseCode(InstallationResponse.ResponseCode responseCode)
        {
            this.responseCode = responseCode;
            return this;
        }
        @Override
        public InstallationResponse build() {
            // No field is checked, so any setter that was never called leaves that field null in
            // the result.
            return new InstallationResponseValue(
                    this.uri,
                    this.fid,
                    this.refreshToken,
                    this.authToken,
                    this.responseCode);
        }
    }

}
