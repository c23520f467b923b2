/*
 * Immutable registration record generated by AutoValue. Each transition method copies the record
 * through toBuilder, changes some properties and builds a new instance, leaving the receiver
 * unchanged. State checks compare getState() with Registration.State constants. A fresh builder
 * starts in ATTEMPT_MIGRATION with both times at 0.
 */
package unnamed;

import com.google.auto.value.AutoValue;

import unnamed.Registration.State;

@AutoValue
public abstract class RegistrationState {
    static {
        builder().setToken("").setMessage("").setKeyId("").setName("").build();
    }

    public abstract String getToken();
    public abstract State getState();
    public abstract String getMessage();
    public abstract String getKeyId();
    public abstract String getName();

    public abstract long getUpdatedTime();

    /**
     * The builder presets only state and the two times. AutoValue's build() throws
     * IllegalStateException for unset non-nullable properties, so token, message, key id and name
     * must be set before build().
     */
    public static Builder builder()
    {
         return new AutoValue_RegistrationState.Builder()
                 .setUpdatedTime(0L)
                 .setState(State.ATTEMPT_MIGRATION)
                 .setTimestamp(0L);
    }

    public abstract  Builder toBuilder();

    /**
     * The registrationId becomes the token, the secret the key id and the packageName the name.
     * The message keeps its previous value.
     */
    public RegistrationState registered(String registrationId, String packageName, long updatedTime, String secret,
                                          long timestamp)
    {
        return toBuilder()
            .setToken(registrationId)
            .setState(State.REGISTERED)
            .setKeyId(secret)
            .setName(packageName)
            .setTimestamp(timestamp)
            .setUpdatedTime(updatedTime).build();
    }

    /**
     * Stores the package name as the token. The key id, name and times keep their previous values.
     */
    public RegistrationState unregistered(String packageName)
    {
        return toBuilder().setToken(packageName).setState(State.UNREGISTERED).build();
    }

    public boolean isRegisterError()
    {
        return getState() == State.REGISTER_ERROR;
    }
    public boolean needsGeneration()
    {
        // Also true for the state a fresh builder starts in, ATTEMPT_MIGRATION.
        return getState() == State.NOT_GENERATED || getState() == State.ATTEMPT_MIGRATION;
    }
    public boolean isRegistered()
    {
        return getState() == State.REGISTERED;
    }

    public boolean isUnregistered()
    {
        return getState() == State.UNREGISTERED;
    }

    public boolean isAttemptMigration()
    {
        return getState() == State.ATTEMPT_MIGRATION;
    }

    /**
     * Empties only the key id; the token keeps its value.
     */
    public RegistrationState clearToken()
    {
        return toBuilder().setKeyId("").build();
    }

    public RegistrationState resetToNotGenerated()
    {
        return toBuilder().setState(State.NOT_GENERATED).build();
    }

    /**
     * Sets the message and the error state; all other properties are kept.
     */
    public RegistrationState registerError(String errorReason)
    {
        return toBuilder().setMessage(errorReason).setState(State.REGISTER_ERROR).build();
    }
    /**
     * Replaces the key id and both times, and leaves the state unchanged.
     */
    public RegistrationState withTokenAndTimes(String secret, long timestamp,long updatedTime)
    {
        return toBuilder()
                .setKeyId(secret)
                .setTimestamp(timestamp)
                .setUpdatedTime(updatedTime)
                .build();
    }

    public abstract long getTimestamp();
    @AutoValue.Builder
    public abstract static class Builder
    {

        public abstract Builder setToken(String value);
        public abstract Builder setState(State value);
        public abstract Builder setMessage(String value);
        public abstract Builder setName(String packageName);
        public abstract Builder setKeyId(String secret);

        public abstract Builder setTimestamp(long timestamp);
        public abstract Builder setUpdatedTime(long timestamp);
        public abstract RegistrationState build();
    }
}
