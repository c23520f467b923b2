/*
 * Converts zzwu responses into FirebaseUserInfo objects for single responses and for lists. A
 * response with no zze value maps to null, and the list variant leaves such entries out.
 */
package unnamed;

import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzwu;

import java.util.ArrayList;
import java.util.List;

/** Mapper that creates {@link UserInfo} from {@link zzwu}. */
public final class UserInfoMapper {
  public static UserInfo toUserInfo(zzwu response) {
    // An empty or null zze makes the response unusable, so null is returned rather than building a
    // partial object.
    if (response == null
        || TextUtils.isEmpty(response.zze())) {
      return null;
    } else {
      // The non-empty check cannot fail here, because the branch above has already ruled out an
      // empty zze.
      return new FirebaseUserInfo(
          response.zzd(),
          response.zzc(),
          response.zza(),
          Preconditions.checkNotEmpty(response.zze()));
    }
  }

  /**
   * Converts a list of {@link zzwu} into a non-null list of {@link UserInfo}.
   */
  public static List<UserInfo> toUserInfoList(List<zzwu> responseList) {
    // Null and empty input both give a new empty mutable list, never null.
    if (responseList == null || responseList.isEmpty()) {
      return new ArrayList<>();
    } else {
      List<UserInfo> userInfoList = new ArrayList<>();
      for (zzwu response : responseList) {
        UserInfo userInfo = toUserInfo(response);
        // Entries that map to null are left out, so the result can be shorter than the input.
        if (userInfo != null) {
          userInfoList.add(userInfo);
        }
      }
      return userInfoList;
    }
  }
}
