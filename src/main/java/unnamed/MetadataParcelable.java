package unnamed;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * A user-metadata value written as a SafeParcelable.
 */
public interface MetadataParcelable extends SafeParcelable {
}
