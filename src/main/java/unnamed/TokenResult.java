/*
 * An immutable AuthToken value holding a token string, an expiration timestamp and a response
 * code. equals compares against any AuthToken through its getters, and hashCode mixes the same
 * three fields. TokenResultBuilder collects the fields with chained setters. Its build requires
 * only the timestamp, so token and response code may be null.
 */
package unnamed;

public final class TokenResult extends AuthToken {

    public final String token;
    public final long expirationTimestamp;
    public final AuthToken.ResponseCode responseCode;

    public TokenResult(String token, long expirationTimestamp, AuthToken.ResponseCode responseCode) {
        this.token = token;
        this.expirationTimestamp = expirationTimestamp;
        this.responseCode = responseCode;
    }

    @Override
    public AuthToken.ResponseCode getResponseCode() {
        return responseCode;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to any AuthToken, not only a TokenResult, when token, timestamp and response code
        // match through the getters; a null field equals only a null.
        if (o == this) {
            return true;
        } else if (o instanceof AuthToken) {
            AuthToken that = (AuthToken) o;
            return (this.token == null ? that.getToken() == null : this.token.equals(that.getToken()))
                    && this.expirationTimestamp == that.getExpirationTimestamp()
                    && (this.responseCode == null ? that.getResponseCode() == null : this.responseCode.equals(that.getResponseCode()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each field, in the same order equals compares them; a
        // null field adds 0.
        int h = 1;
        h *= 1000003;
        h ^= (token == null) ? 0 : token.hashCode();
        h *= 1000003;
        // Folds the timestamp's high 32 bits into its low ones, and the compound assignment
        // narrows the long to int. E.g. 0x100000005 gives 1 ^ 5 = 4.
        h ^= (expirationTimestamp >>> 32) ^ expirationTimestamp;
        h *= 1000003;
        h ^= (responseCode == null) ? 0 : responseCode.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "TokenResult{"
                + "token=" + token + ", "
                + "tokenExpirationTimestamp=" + expirationTimestamp + ", "
                + "responseCode=" + responseCode
                + "}";
    }

    public static final class TokenResultBuilder extends AuthToken.Builder {
        public String token;
        /**
         * Boxed so that null means the timestamp was never set, which build rejects.
         */
        public Long expirationTimestamp;
        public ResponseCode responseCode;

        @Override
        public AuthToken.Builder setToken(String token) {
            this.token = token;
            return this;
        }

        @Override
        public AuthToken.Builder setExpirationTimestamp(long tokenExpirationTimestamp) {
            this.expirationTimestamp = tokenExpirationTimestamp;
            return this;
        }

        @Override
        public AuthToken.Builder setResponseCode(ResponseCode responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        @Override
        public AuthToken build() {
            // Collects the names of unset required properties; only the timestamp is checked.
            String missing = "";
            if (this.expirationTimestamp == null) {
                missing += " tokenExpirationTimestamp";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing the timestamp cannot fail here because a null one threw above.
            return new TokenResult(
                    this.token,
                    this.expirationTimestamp,
                    this.responseCode
            );
        }
    }
}
