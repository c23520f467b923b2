package unnamed;

import androidx.core.app.ActivityCompat;

/** ActivityCompat, as AppUtils asks for runtime permissions. */
public class PermissionRequester extends ActivityCompat {
}
