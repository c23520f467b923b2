/*
 * Rebuilds an AccountInfo from a SafeParcel-encoded Parcel by reading tagged fields until the
 * object's end offset and keeping each value under its field id. Fields can arrive in any order,
 * and a field id that is absent leaves its local at null, or false for isAnonymous. Ids this
 * creator does not handle are skipped, so the loop still reaches the end offset.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.firebase_auth_api.zzwq;

import java.util.ArrayList;

/** Android-specific parcelable creator of {@link AccountInfo}. */
public final class AccountInfoCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    // Reads the object header and returns the parcel position where this object's data ends, which
    // bounds the loop below.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    zzwq authApiData = null;
    MetadataInfo metadataInfo = null;
    String email = null;
    String displayName = null;
    ArrayList<MetadataInfo> providerInfo = null;
    ArrayList<String> providerIds = null;
    String localId = null;
    boolean isAnonymous = false;
    SessionInfo sessionInfo = null;
    Boolean isNewUser = null;
    UserMetadata userMetadata = null;
    TokenInfo tokenInfo = null;

    while (parcel.dataPosition() < end) {
      // Each field header packs the field id and the field size; the reader calls below use it to
      // consume exactly that field.
      int i = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(i)) {
        case 1:
          authApiData = SafeParcelReader.createParcelable(parcel, i, zzwq.CREATOR);
          break;
        case 2:
          metadataInfo = SafeParcelReader.createParcelable(parcel, i, MetadataInfo.CREATOR);
          break;
        case 3:
          email = SafeParcelReader.createString(parcel, i);
          break;
        case 4:
          displayName = SafeParcelReader.createString(parcel, i);
          break;
        case 5:
          providerInfo =
              SafeParcelReader.createTypedList(parcel, i, MetadataInfo.CREATOR);
          break;
        case 6:
          providerIds = SafeParcelReader.createStringList(parcel, i);
          break;
        case 7:
          localId = SafeParcelReader.createString(parcel, i);
          break;
        case 8:
          isNewUser = SafeParcelReader.readBooleanObject(parcel, i);
          break;
        case 9:
          userMetadata = SafeParcelReader.createParcelable(parcel, i, UserMetadata.CREATOR);
          break;
        case 10:
          isAnonymous = SafeParcelReader.readBoolean(parcel, i);
          break;
        case 11:
          sessionInfo =
              SafeParcelReader.createParcelable(parcel, i, SessionInfo.CREATOR);
          break;
        case 12:
          tokenInfo = SafeParcelReader.createParcelable(parcel, i, TokenInfo.CREATOR);
          break;
        default:
          // Unknown ids are stepped over by their encoded size rather than failing, so the
          // remaining fields still parse.
          SafeParcelReader.skipUnknownField(parcel, i);
          break;
      }
    }
    // Checks that reading stopped exactly at the end offset, so a field that overran the object's
    // bounds fails here.
    SafeParcelReader.ensureAtEnd(parcel, end);
    // Arguments are passed in field-id order 1 through 12, matching the AccountInfo constructor's
    // parameter order.
    return
        new AccountInfo(
            authApiData,
            metadataInfo,
            email,
            displayName,
            providerInfo,
            providerIds,
            localId,
            isNewUser,
            userMetadata,
            isAnonymous,
            sessionInfo,
            tokenInfo);
  }

  @Override
  public final Object[] newArray(int size) {
    // Typed array creation required by the Parcelable.Creator contract.
    return new AccountInfo[size];
  }
}
