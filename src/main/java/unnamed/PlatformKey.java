/*
 * Describes a key by alias, purposes and padding, and puts the work in a delegate chosen by
 * Android version: API 28 (P) and above get PlatformKeyApi28, older versions get
 * PlatformKeyLegacy. Equality and hashing pass straight to that delegate, so two keys match when
 * their delegates match.
 */
package unnamed;

import android.os.Build;

public final class PlatformKey {
    public PlatformKeyDelegate adapter;
    public PlatformKey(String alias, int purposes, int encryptionPadding) {
        // The delegate implementation depends on the platform version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            adapter = new PlatformKeyApi28(alias, purposes, encryptionPadding);
        } else {
            adapter = new PlatformKeyLegacy(alias, purposes, encryptionPadding);
        }
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof PlatformKey)) {
            return false;
        }
        PlatformKey otherKey = (PlatformKey) other;
        return adapter.equals(otherKey.adapter);
    }

    @Override
    public int hashCode() {
        return adapter.hashCode();
    }
}
