/*
 * Immutable result holding a status, message and timestamp, built through an AutoValue-generated
 * builder. builder() presets the timestamp to 0, so callers may skip setTimestamp but must set
 * status and message before build().
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class CheckResult {

    public static Builder builder() {
        return new AutoValue_CheckResult.Builder().setTimestamp(0);
    }

    public enum Status { OK, BAD_CONFIG, AUTH_ERROR }


    public abstract Status status();

    public abstract String message();

    public abstract long timestamp();

    @AutoValue.Builder
    public abstract static class Builder {

        public abstract Builder setStatus(Status value);

        public abstract Builder setMessage(String value);

        public abstract Builder setTimestamp(long value);

        public abstract CheckResult build();
    }
}
