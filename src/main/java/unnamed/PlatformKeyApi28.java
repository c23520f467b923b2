package unnamed;

/**
 * Key spec on API 28 and later.
 */
public final class PlatformKeyApi28 extends PlatformKeyDelegate {
    /**
     * Same fields as the legacy spec; an equal legacy spec compares equal to it.
     */
    public PlatformKeyApi28(String alias, int purposes, int encryptionPadding) {
        super(alias, purposes, encryptionPadding);
    }
}
