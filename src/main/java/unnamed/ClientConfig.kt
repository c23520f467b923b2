package unnamed

/** Sign-in client settings; the server address comes from the app's server setting. */
class ClientConfig private constructor(val serverUrl: String) {
    class Builder {
        /**
         * The Builder takes no settings; serverUrl is always AppleConstants.REDIRECT_URI.
         */
        fun build(): ClientConfig = ClientConfig(AppleConstants.REDIRECT_URI)
    }
}
