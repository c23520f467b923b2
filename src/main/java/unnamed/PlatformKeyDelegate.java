/*
 * Holds a key's alias, purposes and padding in public final fields that are set once in the
 * constructor. equals and hashCode compare all three, so two specs with the same values match even
 * across subclasses, for example a legacy spec and an API 28 spec.
 */
package unnamed;

/**
 * A platform key's spec: alias, purposes and encryption padding; equal specs are equal keys.
 */
public abstract class PlatformKeyDelegate {
    public final String alias;
    public final int purposes;
    public final int encryptionPadding;

    protected PlatformKeyDelegate(String alias, int purposes, int encryptionPadding) {
        this.alias = alias;
        this.purposes = purposes;
        this.encryptionPadding = encryptionPadding;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PlatformKeyDelegate)) return false;
        PlatformKeyDelegate other = (PlatformKeyDelegate) o;
        return alias.equals(other.alias) && purposes == other.purposes
                && encryptionPadding == other.encryptionPadding;
    }

    @Override
    public int hashCode() {
        // With an alias hash h, purposes 3 and padding 1, the result is (h*31+3)*31+1, and any int
        // overflow simply wraps.
        return (alias.hashCode() * 31 + purposes) * 31 + encryptionPadding;
    }
}
