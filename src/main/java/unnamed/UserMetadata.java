/*
 * Immutable pair of last sign-in and creation timestamps. It can be written out as a JSON object
 * or into a Parcel through SafeParcelWriter, and CREATOR is the Parcelable creator used to read it
 * back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserMetadata implements MetadataParcelable {

    public static final Parcelable.Creator<UserMetadata> CREATOR = new UserMetadataCreator();
    public final long lastSignInTimestamp;
    public final long creationTimestamp;

    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("lastSignInTimestamp", lastSignInTimestamp);
            obj.put("creationTimestamp", creationTimestamp);
        } catch (JSONException ignored) {}
        return obj;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes the two fields under ids 1 and 2 inside an object header; finishObjectHeader
        // fills in the header's length from pos.
        int pos = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeLong(dest, 1, this.lastSignInTimestamp);
        SafeParcelWriter.writeLong(dest, 2, this.creationTimestamp);
        SafeParcelWriter.finishObjectHeader(dest, pos);
    }

    public UserMetadata(long lastSignInTimestamp, long creationTimestamp) {
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.creationTimestamp = creationTimestamp;
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
