/*
 * Rebuilds a UserMetadata from a safe-parcel by reading field headers up to the object's end
 * position, keeping field 1 as the last sign-in time and field 2 as the creation time.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a UserMetadata as written by UserMetadata.writeToParcel (field 1 last sign-in, 2 creation).
 */
public final class UserMetadataCreator implements Parcelable.Creator<UserMetadata> {
    @Override
    public UserMetadata createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        long lastSignIn = 0;
        long creation = 0;
        // Unknown field ids are skipped, so fields absent from the parcel stay 0 and extra fields
        // are ignored.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: lastSignIn = SafeParcelReader.readLong(parcel, header); break;
                case 2: creation = SafeParcelReader.readLong(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the end position given by the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserMetadata(lastSignIn, creation);
    }

    @Override
    public UserMetadata[] newArray(int size) {
        return new UserMetadata[size];
    }
}
