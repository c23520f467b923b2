/*
 * The pre-API-28 key spec adds no state, so it equals an API 28 spec with the same values.
 */
package unnamed;

/**
 * Key spec before API 28.
 */
public final class PlatformKeyLegacy extends PlatformKeyDelegate {
    public PlatformKeyLegacy(String alias, int purposes, int encryptionPadding) {
        super(alias, purposes, encryptionPadding);
    }
}
