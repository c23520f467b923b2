/*
 * Holds an app's identifier, version code, version name, install UUID, deliveryMechanism number
 * and an optional unityVersion as final fields. The SessionData.AppInfo accessors return these
 * fields, and equals, hashCode and toString compare and print them by value.
 */
package unnamed;

public final class AppData extends SessionData.AppInfo {
    public final String appIdentifier;
    public final String versionCode;
    public final String versionName;
    public final String installUuid;
    public final int deliveryMechanism;
    public final String unityVersion;

    /**
     * The four string fields must be non-null and fail fast with a NullPointerException naming the
     * field. unityVersion may be null, and deliveryMechanism is a primitive with no check.
     */
    public AppData(String appIdentifier, String versionCode, String versionName, String installUuid, int deliveryMechanism, String unityVersion) {
        if (appIdentifier == null) {
            throw new NullPointerException("Null appIdentifier");
        }
        this.appIdentifier = appIdentifier;
        if (versionCode == null) {
            throw new NullPointerException("Null versionCode");
        }
        this.versionCode = versionCode;
        if (versionName == null) {
            throw new NullPointerException("Null versionName");
        }
        this.versionName = versionName;
        if (installUuid == null) {
            throw new NullPointerException("Null installUuid");
        }
        this.installUuid = installUuid;
        this.deliveryMechanism = deliveryMechanism;
        this.unityVersion = unityVersion;
    }

    @Override
    public String appIdentifier() {
        return this.appIdentifier;
    }

    @Override
    public int deliveryMechanism() {
        return this.deliveryMechanism;
    }

    @Override
    public String installUuid() {
        return this.installUuid;
    }

    @Override
    public String unityVersion() {
        return this.unityVersion;
    }

    @Override
    public String versionCode() {
        return this.versionCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any SessionData.AppInfo is compared through its accessors, so the other object need not
        // be an AppData to be equal.
        if (obj instanceof SessionData.AppInfo) {
            SessionData.AppInfo other = (SessionData.AppInfo) obj;
            if (this.appIdentifier.equals(other.appIdentifier()) && this.versionCode.equals(other.versionCode()) && this.versionName.equals(other.versionName()) && this.installUuid.equals(other.installUuid()) && this.deliveryMechanism == other.deliveryMechanism()) {
                String unityVersion = this.unityVersion;
                // unityVersion is matched null-safely: two nulls are equal, but a null and a value
                // are not.
                if (unityVersion == null ? other.unityVersion() == null : unityVersion.equals(other.unityVersion())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public String versionName() {
        return this.versionName;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals. It starts from appIdentifier's hash XOR
        // 1000003, then for each next field multiplies by 1000003 and XORs that field's hash, with
        // int overflow wrapping. A null unityVersion adds 0.
        return ((((((((((this.appIdentifier.hashCode() ^ 1000003) * 1000003) ^ this.versionCode.hashCode()) * 1000003) ^ this.versionName.hashCode()) * 1000003) ^ this.installUuid.hashCode()) * 1000003) ^ this.deliveryMechanism) * 1000003) ^ (this.unityVersion == null ? 0 : this.unityVersion.hashCode());
    }

    @Override
    public String toString() {
        return "AppData{appIdentifier=" + this.appIdentifier + ", versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", installUuid=" + this.installUuid + ", deliveryMechanism=" + this.deliveryMechanism + ", unityVersion=" + this.unityVersion + "}";
    }
}
