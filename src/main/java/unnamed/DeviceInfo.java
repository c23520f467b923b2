package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Gives the installation a lasting device id on first start (started with OpenUDIDService). */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        // Written only when absent, so the id stays the same across starts until the app's data is
        // cleared.
        if (!prefs.contains("openudid")) {
            prefs.edit().putString("openudid", UUID.randomUUID().toString()).apply();
        }
    }
}
