/*
 * Collects app-wide helpers behind one lazily created shared instance, reached through
 * getInstance, which also holds loose screen and session state in public fields. Methods that take
 * no Context read the context field, so setContext must run before the directory, version,
 * camera-permission, event-logging and TIFF helpers are used. Storage helpers choose between the
 * app's internal files folder and an external folder, and the directory getters return paths
 * without creating them. Access and login helpers combine SessionManager, AppConfig's database
 * manager and TicketRepository to decide what the user may do, showing a snackbar when a tap is
 * refused. The rest format sizes, times, dates, names and images.
 */
package unnamed;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dradenia.edcontrols.R;
import com.dradenia.openuddi.OpenUDIDService;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.beyka.tiffbitmapfactory.IProgressListener;
import org.beyka.tiffbitmapfactory.TiffConverter;

public class AppUtils {
    /**
     * Created on the first getInstance call and reused afterwards; nothing in this class resets
     * it.
     */
    public static AppUtils instance;
    /**
     * Set only through setContext; every method here that reads context without taking one as a
     * parameter needs it set first.
     */
    public Context context;

    public static List<DocumentItem> items = new ArrayList<DocumentItem>();
    public static List<String> pathList = new ArrayList<String>();
    public String timestamp;

    public String message = "";
    public Boolean dirty = false;
    public static Boolean enabled = true;

    /** The audit the audit screen has open. */
    public String currentDocumentId;
    /** The open audit is read-only for the signed-in user; its questions can't be changed. */
    public boolean isEditBlocked;
    /** The open audit has not been saved yet. */
    public boolean isNewAudit;
    /** The warning that informed people are told of the audit shows once until the audit screen is left. */
    public static boolean informedWarningStatus = true;
    /** The people informed of the audits made in this session. */
    public static ArrayList<String> informedEmailList = new ArrayList<>();

    public Boolean locked = false;

    public static boolean busy = false;
    public Boolean shown = false;

    public Boolean ready = false;
    public int retryCount = 0;
    public int position = 0;
    public static List<String> nameList =new ArrayList<String>();
    public static List<String> idList =new ArrayList<String>();

    public String lastValue = "";
    public Boolean loaded = false;
    public int level = 0;
    public Boolean connected;
    public int count = 0;

    /**
     * Returns the single shared instance, creating it on first use; later calls return the same
     * object.
     */
    public static AppUtils getInstance(){
        if(instance == null){
            instance = new AppUtils();
        }
        return instance;
    }
    public String convertValue(final String value) {
        return ValueConverter.convert(value);
    }

    /**
     * Clears login data from the last-email preferences; a null preferences object, as from a null
     * context, makes this a no-op. Keys are removed only when present, and all edits land in one
     * commit at the end.
     */
    public void clearSavedLoginData(Context mContext, boolean isLogoutClicked) {
        SharedPreferences preferences = getLastEmailPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (preferences.contains("contract_id")) {
                editor.remove("contract_id");
            }
            if (preferences.contains("ed_users")) {
                editor.remove("ed_users");
            }
            // Reads as: not a logout click and a token is stored. So the stored token and the
            // session's in-memory token are cleared only outside an explicit logout; a logout
            // click keeps the stored token.
            if (!(isLogoutClicked || !preferences.contains("access_token"))) {
                editor.remove("access_token");
                SessionManager.getInstance().setAccessToken((String) null);
            }
            if (preferences.contains("licenseId")) {
                editor.remove("licenseId");
            }
            if (preferences.contains("lastLicenseId")) {
                editor.remove("lastLicenseId");
            }
            if (preferences.contains("last_contract_id")) {
                editor.remove("last_contract_id");
            }
            if (preferences.contains("appType")) {
                editor.remove("appType");
            }
            if (preferences.contains("id")) {
                editor.remove("id");
            }

            if (preferences.contains("ed_users")) {
                editor.remove("ed_users");
            }
            if (preferences.contains("mfa_verification")) {
                editor.remove("mfa_verification");
            }
            // The cached names are always blanked in memory, while the stored names are
            // overwritten with empty strings rather than removed, and only when those keys already
            // exist.
            AttachmentStore.cachedFirstName = "";
            AttachmentStore.cachedLastName = "";
            if (preferences.contains("first_name")) {
                editor.putString("first_name", "");
            }
            if (preferences.contains("last_name")) {
                editor.putString("last_name", "");
            }
            // commit writes synchronously, so the cleared values are stored when the method
            // returns.
            editor.commit();
        }
    }

    public int getStatusBarHeight(Context c) {
        int result = 0;
        // Looks up the platform's own status bar dimension by name; an identifier of 0 means it
        // was not found, and the result stays 0.
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void ignoreMessage(String type) {
    }

    public void ignoreEventPair(String eventType, String eventArgs) {
    }

    /**
     * A null context raises NullPointerException inside, which is turned into a null return;
     * callers must handle null.
     */
    public SharedPreferences getFileSavePreferences(Context mContext) {
        try {
            return mContext.getSharedPreferences("file_save_preference", 0);
        } catch (NullPointerException npe) {
            return null;
        }

    }

    /**
     * The second argument is forwarded as the per-step multiplier of decodeSampledBitmap. Null
     * data, a NullPointerException or an out-of-memory error during decoding all give null instead
     * of throwing.
     */
    public Bitmap decodeSampledBitmapSafe(byte[] data, int reqWidth) {
        if (data == null) {
            return null;
        }
        try {
            return decodeSampledBitmap(data, reqWidth);
        } catch (NullPointerException e) {
            return null;
        } catch (OutOfMemoryError e2) {
            return null;
        }
    }

    /**
     * The layout params cast requires the snackbar's parent to give CoordinatorLayout params;
     * showSnackbarWithGravity is the FrameLayout twin and showSnackbarCompact leaves the params
     * untouched.
     */
    public void showSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, 0);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(snackbarView.getResources().getColor(R.color.status_bar_color));
        TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv.setMaxLines(5);
        if (tv != null) {
            if (Build.VERSION.SDK_INT > 16) {
                tv.setTextAlignment(4);
            }
            tv.setGravity(1);
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = 81;
        snackbarView.setLayoutParams(params);
        snackbar.setDuration(0);
        snackbar.show();
    }

    public void requestCameraPermission(Activity activity) {
        PermissionRequester.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 0);
    }

    /**
     * Divides by 1024 until the value is below 1024, stepping through the unit names. Example:
     * "2048" becomes 2.0 after one step, so i is 1 and the result is "2.00 KB"; "500" stays in
     * bytes as "500.00 bytes". The input must parse as a double, or NumberFormatException is
     * thrown.
     */
    public String formatFileSize(String size) {
        DecimalFormat precision = new DecimalFormat("0.00");
        String value = size;
        String[] units = new String[]{"bytes", "KB", "MB", "GB"};
        Double sizeInDouble = Double.parseDouble(value);
        double newSize = sizeInDouble.doubleValue();
        int i = 0;
        while (i < units.length) {
            if (newSize < 1024.0d) {
                break;
            }
            newSize = sizeInDouble.doubleValue() / 1024.0d;
            sizeInDouble = Double.valueOf(newSize);
            i++;
        }
        return precision.format(sizeInDouble) + " " + units[i];


    }

    /**
     * The external branch needs both the app flagged as installed on external storage, via
     * hasLargeHeap, and external storage mounted writable; otherwise the internal files folder is
     * used. When several external files dirs exist the second is taken, else the first.
     */
    public File getTileViewImagesDir() {
        boolean isLargeHeap = getInstance().hasLargeHeap(context);
        boolean isExternalMemoryAvailable = Environment.getExternalStorageState().equals("mounted") && !Environment.getExternalStorageState().equals("mounted_ro");
        File picturesDir;
        if (isLargeHeap && isExternalMemoryAvailable) {
            File[] appPictureDirs2 = ContextHelper.getExternalFilesDirs(context, null);
            // The parent of the external files dir is the app's own external folder, so the
            // DradeNia tree sits beside "files" rather than inside it.
            String baseDir = "" + appPictureDirs2[appPictureDirs2.length > 1 ? 1 : 0].getParentFile().getAbsolutePath();
            picturesDir = new File(baseDir + "/DradeNia/TileViewImages");
        } else {
            picturesDir = new File(context.getFilesDir().getAbsolutePath() + "/DradeNia/TileViewImages");
        }
        return picturesDir;

    }

    /**
     * Same choice of base folder as getTileViewImagesDir, ending in OverlayTileViewImages instead.
     */
    public File getOverlayTileViewImagesDir() {
        boolean isLargeHeap = getInstance().hasLargeHeap(context);
        boolean isExternalMemoryAvailable = Environment.getExternalStorageState().equals("mounted") && !Environment.getExternalStorageState().equals("mounted_ro");
        File picturesDir;
        if (isLargeHeap && isExternalMemoryAvailable) {
            File[] appPictureDirs2 = ContextHelper.getExternalFilesDirs(context, null);
            String baseDir = "" + appPictureDirs2[appPictureDirs2.length > 1 ? 1 : 0].getParentFile().getAbsolutePath();
            picturesDir = new File(baseDir + "/DradeNia/OverlayTileViewImages");
        } else {
            picturesDir = new File(context.getFilesDir().getAbsolutePath() + "/DradeNia/OverlayTileViewImages");
        }

        return picturesDir;
    }


    /**
     * Holds the login data that clearSavedLoginData removes; like getFileSavePreferences it
     * returns null when the context is null.
     */
    public SharedPreferences getLastEmailPreferences(Context mContext) {
        try {
            return mContext.getSharedPreferences("last_enterd_emailid", 0);
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * 262144 is the external-storage bit of the application flags, so this is true only when the
     * app is installed on external storage; its data is then kept there too.
     */
    public boolean hasLargeHeap(Context mContext) {
        // A missing own package is not an expected case, so the checked exception is rethrown
        // unchecked rather than answered with false.
        try {
            return 262144 == (mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).applicationInfo.flags & 262144);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Reloads project info when a database manager exists; any exception, including from a null
     * user or project, is swallowed so the caller never sees a failure.
     */
    public void refreshSession(Context mContext) {
        try {
            if (!(AppUtils.getInstance().getLastEmailPreferences(mContext) == null || SessionManager.getInstance().getCurrentUser() == null)) {
                SessionManager.getInstance().getCurrentUser().getEmail();

            }
            if (AppConfig.getInstance().getDatabaseManager() != null) {
                AppConfig.getInstance().getDatabaseManager().getProjectInfo().reload();

            }


        } catch (NullPointerException npe) {
            String message = "" + npe.getMessage();

        } catch (Exception e) {
            String message = "" + e.getMessage();
        }
    }

    public void setContext(Context mContext) {
        context = mContext;
    }

    /**
     * Returns the string "true" when fingerprint login can be used, otherwise a localized message
     * telling why not, so callers compare against "true". Below API 23 it is always the
     * not-available message.
     */
    public String getFingerprintStatus(Context context) {
        String fingerprintFlag = "";
        if (Build.VERSION.SDK_INT >= 23) {
            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService("keyguard");
            FingerprintManager mFingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
            // A null manager skips this branch; if the permission is held, the later
            // hasEnrolledFingerprints call then throws inside the try and yields the not-available
            // message.
            if (mFingerprintManager != null && !mFingerprintManager.isHardwareDetected()) {
                fingerprintFlag = context.getResources().getString(R.string.m_lbl_fingerprint_not_available);
            } else if (ContextHelper.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") != 0) {
                fingerprintFlag = context.getResources().getString(R.string.m_lbl_fingerprint_not_available);
            } else {
                try {
                    // No enrolled fingerprint or no secure lock screen gives the not-set message,
                    // distinct from missing hardware or permission.
                    if (!mFingerprintManager.hasEnrolledFingerprints() || !mKeyguardManager.isKeyguardSecure()) {
                        return context.getResources().getString(R.string.m_lbl_fingerprint_not_set);
                    }
                } catch (Exception e) {
                    // a failing check is treated as fingerprint being unavailable
                    return context.getResources().getString(R.string.m_lbl_fingerprint_not_available);
                }
                fingerprintFlag = "true";
            }
        } else {
            fingerprintFlag = context.getResources().getString(R.string.m_lbl_fingerprint_not_available);
        }
        return fingerprintFlag;
    }

    /**
     * Boolean form of the same checks as getFingerprintStatus, short-circuited in order so a null
     * manager returns false before any call on it. Unlike getFingerprintStatus, exceptions from
     * the manager calls are not caught here.
     */
    public boolean canUseFingerprint(Context context) {
        boolean isVerified = false;
        if (Build.VERSION.SDK_INT >= 23) {
            KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService("keyguard");
            FingerprintManager mFingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
            if (mFingerprintManager == null || !mFingerprintManager.isHardwareDetected() || ContextHelper.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") != 0 || !mFingerprintManager.hasEnrolledFingerprints() || !mKeyguardManager.isKeyguardSecure()) {
                return false;
            }
            return true;
        }
        return isVerified;
    }

    /**
     * Focus is requested first so the keyboard opens for that view; a null view does nothing.
     */
    public void showKeyboard(Activity activity, View editview) {
        if (editview != null) {
            editview.requestFocus();
            ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInput(2, 1);
        }
    }

    /**
     * Clears focus and hides the keyboard using the focused view's window token; with no focused
     * view nothing happens.
     */
    public void hideKeyboard(Activity activity) {
        View focusedView = activity.getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
            ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    /**
     * Wraps the bitmap with a 10 pixel corner radius; any exception during creation yields null.
     */
    public Drawable getRoundedDrawable(Bitmap bitmap, Context context) {
        RoundedBitmapDrawable roundedDrawable = null;
        try {
            RoundedBitmapDrawable imageDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            imageDrawable.setCornerRadius((float) 10);
            return imageDrawable;
        } catch (Exception ex) {
            return roundedDrawable;
        }
    }

    /**
     * Unlike the other preference getters, a null context is not caught here.
     */
    public SharedPreferences getUpdateAlertPreferences(Context context) {
        return context.getSharedPreferences("update_alert_first_time", 0);
    }

    /**
     * Inserts ".256x192" before the extension found after the last dot. Example: "photo.jpg" has
     * length 9 and extension "jpg", so the prefix is substring(0, 5), "photo", giving
     * "photo.256x192.jpg". An empty name gives null.
     */
    public String getThumbnailName(String name) {
        if (name.length() != 0) {
            int length = name.length();
            String extension = name.substring(name.lastIndexOf(46) + 1);
            return name.substring(0, (length - 1) - extension.length()) + ".256x192." + extension;
        }
        return null;
    }

    /**
     * Same choice of base folder as getTileViewImagesDir, ending in LibraryFile.
     */
    public File getLibraryFileDir() {
        boolean isLargeHeap = getInstance().hasLargeHeap(context);
        boolean isExternalMemoryAvailable = Environment.getExternalStorageState().equals("mounted") && !Environment.getExternalStorageState().equals("mounted_ro");
        File picturesDir;
        if (isLargeHeap && isExternalMemoryAvailable) {
            File[] appPictureDirs2 = ContextHelper.getExternalFilesDirs(context, null);
            String baseDir = "" + appPictureDirs2[appPictureDirs2.length > 1 ? 1 : 0].getParentFile().getAbsolutePath();
            picturesDir = new File(baseDir + "/DradeNia/LibraryFile");
        } else {
            picturesDir = new File(context.getFilesDir().getAbsolutePath() + "/DradeNia/LibraryFile");
        }

        return picturesDir;
    }

    /**
     * Scans the internal files directory for an entry whose path, cut at its last dot, equals
     * files/ed_users ignoring case; finding one keeps the Svg folder internal.
     */
    public File getSvgDir() {
        File[] files = context.getFilesDir().listFiles();
        int length = files.length;
        int i = 0;
        boolean isFileExists = false;
        while (i < length) {
            String path = files[i].getAbsolutePath();
            if (path.substring(0, path.lastIndexOf(".")).equalsIgnoreCase(context.getFilesDir().getAbsolutePath() + "/ed_users")) {
                isFileExists = true;
                break;
            } else {
                i++;
            }
        }

        // external storage is only used when no ed_users file is kept in the files directory
        File picturesDir;
        if (getInstance().getMountedVolumes(false, context) != null && !isFileExists) {
            // Reached only when getMountedVolumes, asked without the primary volume, found a
            // mounted volume, which excludes the case of a single emulated one.
            boolean isExternalMemoryAvailable = Environment.getExternalStorageState().equals("mounted") && !Environment.getExternalStorageState().equals("mounted_ro");
            if (isExternalMemoryAvailable) {
                File[] appPictureDirs = ContextHelper.getExternalFilesDirs(context, null);
                String baseDir = appPictureDirs[appPictureDirs.length > 1 ? 1 : 0].getParentFile().getAbsolutePath() + "/DradeNia/Svg";
                picturesDir = new File(baseDir);
            } else {
                picturesDir = new File(context.getFilesDir().getAbsolutePath() + "/DradeNia/Svg");
            }
        } else {
            picturesDir = new File(context.getFilesDir().getAbsolutePath() + "/DradeNia/Svg");
        }

        return picturesDir;
    }

    /**
     * The stored timestamp and the current one from getUtcTimestamp are parsed with the same
     * pattern and the same default time zone, so their difference is the real elapsed time. Any
     * parse failure or other exception gives null.
     */
    public String getRelativeTime(String timestamp) {
        SimpleDateFormat utc_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date timestampDate = utc_format.parse(timestamp);
            AppUtils appUtils = getInstance();
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try {
                return formatElapsed(timestampDate, utcFormat.parse(appUtils.getUtcTimestamp()));
            } catch (ParseException e) {

                return null;
            }
        } catch (Exception e2) {

            return null;
        }
    }

    /**
     * Breaks the gap d2 minus d1 into whole units and reports only the largest nonzero one, with
     * years and months approximated as 360 and 30 days. Example: 45 days gives round(1.5) = 2, so
     * "2m"; 5,400,000 ms gives days 0 and hours 1, so "1h" with the 30 minutes dropped. "m" means
     * months and "min" minutes.
     */
    public String formatElapsed(Date d1, Date d2) {
        long msec = d2.getTime() - d1.getTime();
        long seconds = (msec / 1000) % 60;
        long minutes = (msec / 60000) % 60;
        long hours = (msec / 3600000) % 24;
        long days = msec / 86400000;
        if (days > 360) {
            return Math.round(((float) days) / 360.0f) + "y";
        } else if (days > 30) {
            return Math.round(((float) days) / 30.0f) + "m";
        } else if (days > 0) {
            return Math.round((float) days) + "d";
        } else if (hours > 0) {
            return hours + "h";
        } else {
            if (minutes > 0) {
                return minutes + "min";
            }
            // A negative gap, with d2 before d1, leaves every unit below one and ends here as
            // "just now".
            if (seconds >= 1) {
                return seconds + "sec";
            }
            return "just now";
        }
    }

    /**
     * Reads the version name of this package through the context field; the not-found case returns
     * the text "not available".
     */
    public String getAppVersionName() {
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            return manager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "not available";
        }
    }

    /** A font of the app's assets, e.g. "Roboto-Medium.ttf". */
    public android.graphics.Typeface getTypeface(Context context, String asset) {
        // Each call creates a new Typeface from the assets; loadTypeface does the same.
        return android.graphics.Typeface.createFromAsset(context.getAssets(), asset);
    }

    /**
     * Only the integer value 1 counts as a tablet.
     */
    public boolean isTablet(Context mContext) {
        return mContext.getResources().getInteger(R.integer.is_tablet) == 1;
    }

    /**
     * Returns true when the tap must be stopped, after showing a message or asking for the camera
     * permission, and false when the action may go ahead. Users without an accountable role among
     * the project's roles take the first branch; those with one need only the camera permission
     * and access for the project.
     */
    public boolean checkAccess(View view, String mapKey) {

        SessionManager sessionManager = SessionManager.getInstance();
        ProjectInfo projectInfo = AppConfig.getInstance().getDatabaseManager().getProjectInfo();
        if (!sessionManager.hasAccountableRole(projectInfo.getRoles())) {
            // For the geo map, access depends only on the user's email being listed among the
            // reporter participants of that map document; a missing reporter list throws from
            // requireNonNull.
            if (mapKey.equals("EDGeomapMapID")) {
                String username = sessionManager.getCurrentUser().getEmail();
                Map<String, Object> properties = AppConfig.getInstance().getDatabaseManager().getDatabase().getDocument(mapKey).getProperties();
                Map<String, List> participants = (Map<String, List>) properties.get("participants");
                boolean isPresent = false;
                List<Map> participantMap = participants.get("reporter");
                for (int i = 0; i < Objects.requireNonNull(participantMap).size(); i++) {
                    Map<String, ?> stringMap = participantMap.get(i);
                    Object email = stringMap.get("email");
                    if (username.equals(email)) {
                        isPresent = true;
                        break;
                    }
                }
                if (isPresent) {
                    return false;
                } else {
                    showSnackbar(view, view.getContext().getResources().getString(R.string.m_inf_no_permission));
                    return true;
                }
            } else {
                // Reporter mode, or access for the project at a level below 2, lets the user go on
                // to the map and camera checks. Otherwise the refusal is the no-permission text at
                // level 2 or more, whatever the license, and the read-only text below it.
                if (TicketRepository.getInstance().isReporterMode() || (!getInstance().isUnlicensed(view.getContext()) && projectInfo.getLevel() < 2)) {
                    if (TicketRepository.getInstance().isReporterMode() && !TicketRepository.getInstance().canAccessMap(mapKey)) {
                        getInstance().showSnackbar(view, view.getContext().getResources().getString(R.string.m_inf_no_permission));

                        return true;
                    }
                    // A missing camera permission starts the request and blocks this tap; the
                    // view's context must be an Activity for the cast.
                    if (!getInstance().hasCameraPermission()) {
                        getInstance().requestCameraPermission((Activity) view.getContext());

                        return true;
                    }

                } else {
                    if (projectInfo.getLevel() >= 2) {
                        getInstance().showSnackbar(view, view.getContext().getResources().getString(R.string.m_inf_no_permission));
                    } else {
                        getInstance().showSnackbar(view, view.getContext().getResources().getString(R.string.m_inf_read_only));
                    }
                    return true;
                }
            }
        } else {
            // Checked before project access, so a user without camera permission is asked for it
            // first.
            if (!getInstance().hasCameraPermission()) {
                getInstance().requestCameraPermission((Activity) view.getContext());
                return true;
            }
            if (!sessionManager.hasAccessFor(projectInfo.getProjectId())) {
                // The refusal text depends on the session's sync state: not ready gives the
                // not-claimed text, ready gives the no-license text.
                if (!sessionManager.isSyncReady()) {
                    getInstance().showSnackbar(view, view.getContext().getResources().getString(R.string.m_inf_proj_lic_not_claimed));
                } else {
                    getInstance().showSnackbar(view, view.getContext().getResources().getString(R.string.m_inf_proj_no_lic));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the context field, so setContext must have been called.
     */
    public boolean hasCameraPermission() {
        return ContextHelper.checkSelfPermission(context, "android.permission.CAMERA") == 0;
    }

    /**
     * Same reporter-email match as the geo map branch of checkAccess, without any message; a map
     * document with no properties gives false.
     */
    public boolean isReporterParticipant() {
        boolean isPresent;
        isPresent = false;
        String username = SessionManager.getInstance().getCurrentUser().getEmail();
        Map<String, Object> properties = AppConfig.getInstance().getDatabaseManager().getDatabase().getDocument("EDGeomapMapID").getProperties();
        if (properties != null) {
            Map<String, List> participants = (Map<String, List>) properties.get("participants");
            List<Map> participantMap = participants.get("reporter");
            for (int i = 0; i < Objects.requireNonNull(participantMap).size(); i++) {
                Map<String, ?> stringMap = participantMap.get(i);
                Object email = stringMap.get("email");
                if (username.equals(email)) {
                    isPresent = true;
                    break;
                }
            }
        }
        return isPresent;
    }


    /**
     * Starts the UDID service and then initializes DeviceInfo with the same context.
     */
    public void startOpenUdidService(Context mContext) {
        mContext.startService(new Intent(mContext, OpenUDIDService.class));
        DeviceInfo.init(mContext);
    }


    /**
     * Identical to showSnackbar except that the cast expects FrameLayout layout params, so the
     * snackbar's parent must give that type.
     */
    public void showSnackbarWithGravity(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, 0);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(snackbarView.getResources().getColor(R.color.status_bar_color));
        TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv.setMaxLines(5);
        if (tv != null) {
            if (Build.VERSION.SDK_INT > 16) {
                tv.setTextAlignment(4);
            }
            tv.setGravity(1);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = 81;
        snackbarView.setLayoutParams(params);
        snackbar.setDuration(0);
        snackbar.show();
    }


    /**
     * Formats the current time in GMT with a literal Z suffix, the same pattern getRelativeTime
     * parses.
     */
    public String getUtcTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(GregorianCalendar.getInstance().getTime());
    }

    /**
     * Converts a day, abbreviated month name and year string into year-month-day, both read in the
     * default locale, so the month name must be in that locale's language. An unparseable input
     * gives an empty string.
     */
    public String toIsoDate(String dateString) {
        String country = Locale.getDefault().getCountry();
        SimpleDateFormat usLocalSdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = "";
        try {
            return sdf.format(usLocalSdf.parse(dateString));
        } catch (ParseException pe) {
            pe.printStackTrace();
            return formattedDate;
        }
    }

    /**
     * Parsed in the default time zone; an unparseable string gives null.
     */
    public Date parseDateOnly(String dateString) {
        SimpleDateFormat mySqlDateTimeFraction = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return mySqlDateTimeFraction.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Chooses a store app id by a substring match on the file name and opens its store page; the
     * file itself is not opened. If no activity handles the market URI, the resulting runtime
     * exception is caught and the web store page is opened instead.
     */
    public void openFileInViewer(Context context, File file) {
        String param = null;
        if (file.getName().contains(".pdf")) {
            param = "com.adobe.reader";
        } else if (file.getName().contains(".doc") || file.getName().contains(".docx")) {
            param = "com.microsoft.office.word";
        } else if (file.getName().contains(".xlsx") || file.getName().contains(".xls")) {
            param = "com.microsoft.office.excel";
        }
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + param)));
        } catch (RuntimeException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + param)));
        }
    }

    public Typeface loadTypeface(Context context, String filePath) {
        return Typeface.createFromAsset(context.getAssets(), filePath);
    }

    /**
     * Joins the strings with newlines, leaving the newline off after any element equal to the last
     * one. Example: ["a", "b", "a"] gives "ab\na"; an empty list gives an empty buffer.
     */
    public StringBuffer joinLines(List<String> value) {
        StringBuffer tempMessage = new StringBuffer();
        for (String message : value) {
            if (((String) value.get(value.size() - 1)).equals(message)) {
                tempMessage.append("" + message);
            } else {
                tempMessage.append(message + "\n");
            }
        }
        return tempMessage;
    }

    /**
     * Must run right after startActivity so it replaces that transition.
     */
    public void animateSlideIn(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * finish comes first so the override applies to the closing transition.
     */
    public void finishWithSlideAnimation(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    /**
     * Scales to exactly width by height with filtering, ignoring aspect ratio, then compresses as
     * JPEG at quality 100.
     */
    public byte[] scaleToJpegBytes(final Bitmap bitmap, final int width, final int height) {
        final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * PNG is lossless, so the quality value does not change the bytes.
     */
    public byte[] toPngBytes(final Bitmap bitmap) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Uses the default locale for the month name, the same shape toIsoDate reads back.
     */
    public String formatDate(Date input) {
        return new SimpleDateFormat("dd MMM yyyy").format(input);
    }

    /**
     * The input is trimmed before matching, so surrounding spaces do not fail it. The domain needs
     * at least one label ending in a dot, followed by a final part of 2 to 64 letters, so an
     * address without a dot after the @ is rejected.
     */
    public boolean isValidEmail(String target) {
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,64}$", 2).matcher(target.trim()).matches();
    }

    /**
     * Returns the storage root paths of mounted volumes among the app's storage dirs, or null
     * rather than an empty list. The first entry is included only when includePrimary is set or it
     * is the only entry; later entries are included when mounted.
     */
    @TargetApi(11)
    public List<String> getMountedVolumes(final boolean includePrimary, Context mContext) {

        final File[] dirs = ContextHelper.getStorageDirs(mContext);
        if ((null == dirs) || (dirs.length == 0))
            return (null);
        if (dirs.length == 1) {
            if ((null == dirs[0]) || (!"mounted".equals(StorageStateHelper.getStorageState(dirs[0]))))
                return (null);
            // a single emulated volume only counts when the primary volume is requested
            if (!includePrimary && (Build.VERSION.SDK_INT >= 11) && Environment.isExternalStorageEmulated())
                return (null);
        }

        final List<String> result = new ArrayList<String>();
        // A single entry has already passed the checks above, so it is added even when
        // includePrimary is false.
        if ((includePrimary) | (1 == dirs.length))
            result.add(getStorageRootPath(dirs[0]));
        for (int i = 1; i < dirs.length; ++i) {
            final File file = dirs[i];
            if (null != file && "mounted".equals(StorageStateHelper.getStorageState(file)))
                result.add(getStorageRootPath(dirs[i]));
        }
        return (result.isEmpty() ? null : result);
    }

    /**
     * Climbs parent folders while each reports the same total space as the start, stopping at the
     * topmost such folder, which is taken as the volume's root. A null file gives null.
     */
    public static String getStorageRootPath(File f) {
        if (null == f)
            return (null);
        final long totalSpace = f.getTotalSpace();
        File parent = null;
        for (; null != (parent = f.getParentFile()) && (parent.getTotalSpace() == totalSpace); f = parent)
            ;
        return (f.getAbsolutePath());
    }

    /**
     * Truncated base-2 logarithm; the 1e-10 nudge keeps exact powers from falling just below the
     * integer through rounding error. Example: 8 gives 3 and 10 also gives 3.
     */
    public int log2Int(final double val) {
        return (int) ((Math.log(val) / Math.log(2d)) + 1e-10);
    }

    /**
     * Like showSnackbar but leaves the layout params as they are, so no parent type is required.
     */
    public void showSnackbarCompact(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, 0);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(snackbarView.getResources().getColor(R.color.status_bar_color));
        TextView tv = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tv.setMaxLines(5);
        if (tv != null) {
            if (Build.VERSION.SDK_INT > 16) {
                tv.setTextAlignment(4);
            }
            tv.setGravity(1);
        }
        snackbar.setDuration(0);
        snackbar.show();
    }

    /**
     * Reverses the id and takes its first six characters in upper case, so the code comes from the
     * id's last six characters. Example: "abc123def" reverses to "fed321cba", giving "FED321". Ids
     * shorter than six characters make substring throw; a null id gives "Not found".
     */
    public String getShortCode(String localId) {
        if (localId == null) {
            return "Not found";
        }
        String shortCode = "";
        StringBuffer puffer = new StringBuffer(localId);
        puffer.reverse();
        return shortCode + puffer.substring(0, 6).toUpperCase();
    }

    /**
     * Reads only the image size first, then halves width and height together until either falls
     * below 70, multiplying inSampleSize by sampleSize per full step. Example: 1000 by 800 with
     * sampleSize 2 completes steps at 500x400, 250x200 and 125x100, then width 62 stops it, so
     * inSampleSize is 8.
     */
    public Bitmap decodeSampledBitmap(byte[] data, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        while (true) {
            width /= 2;
            if (width < 70) {
                break;
            }
            height /= 2;
            if (height < 70) {
                break;
            }
            inSampleSize *= sampleSize;
        }
        // A fresh options object is used so the full decode is not left in bounds-only mode.
        BitmapFactory.Options reqHeight = new BitmapFactory.Options();
        reqHeight.inSampleSize = inSampleSize;
        reqHeight.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, reqHeight);
    }

    /**
     * Leading whitespace yields an empty first element, while trailing whitespace adds none.
     */
    public String[] splitWhitespace(String value) {
        return value.split("\\s+");
    }

    /**
     * True when the session has no access for the current project's id.
     */
    public boolean isUnlicensed(Context context) {
        return !SessionManager.getInstance().hasAccessFor(AppConfig.getInstance().getDatabaseManager().getProjectInfo().getProjectId());
    }

    /**
     * Example: "ab" stays "ab" and "abcdef" gives "abc".
     */
    public String getFirstThree(String s) {
        return s.substring(0, Math.min(s.length(), 3));
    }

    /**
     * Exact, case-sensitive matches only; any other type gives null.
     */
    public String getExtensionForMimeType(String mimeType) {
        if (mimeType.equals("application/pdf")) {
            return ".pdf";
        }
        if (mimeType.equals("application/msword")) {
            return ".doc";
        }
        if (mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            return ".docx";
        }
        if (mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            return ".xlsx";
        }
        if (mimeType.equals("application/vnd.ms-excel")) {
            return ".xls";
        }
        return null;
    }

    /**
     * Type and arguments are joined with two spaces into one event name, logged under the
     * "Utility" category with the context field.
     */
    public void logEvent(String eventType, String eventArgs) {
        Analytics.getInstance().logEvent(context, eventType + "  " + eventArgs, "", "Utility");
    }

    /**
     * Adds the id to the list returned by getEntries only when it is not already there, so repeats
     * are ignored; any exception is swallowed and nothing is added.
     */
    public void addToUserList(String id) {
        try {
            ArrayList<String> storedUserList = AppConfig.getInstance().getDatabaseManager().getProjectInfo().getEntries();
            if (!storedUserList.contains(id)) {
                storedUserList.add(id);

            }
        } catch (Exception e) {
        }
    }

    /**
     * 134217728 bytes is a 128 MiB memory limit for the converter. With exceptions turned off in
     * the options, the converter's own result tells whether the file was written.
     */
    public Boolean convertTiffToJpg(String path, String name) {
        // The output goes into the app's external files directory as name plus ".png"; an
        // exception thrown anyway also gives false.
        File baseName = new File(String.valueOf(context.getExternalFilesDir(null)));
        TiffConverter.ConverterOptions options = new TiffConverter.ConverterOptions();
        options.throwExceptions = false;
        long availableRamMemory = 134217728;
        options.availableMemory = availableRamMemory;
        options.readTiffDirectory = 1;
        try {
            return TiffConverter.convertTiffJpg(path + "", baseName+"/"+ name + ".png", options, progressListener);
        } catch (Exception ex) {
            return false;
        }
    }

    public IProgressListener progressListener = new IProgressListener() {
        @Override
        public void reportProgress(long current, long size) {
            String status = String.format("Processed %d pixels from %d", current, size);
        }
    };

    /** A map document marked "locked" takes no new tickets; the tap is answered with a message. */
    public boolean isMapLocked(View view, String mapId) {
        Object locked = AppConfig.getInstance().getCurrentProject().getDatabase().getDocument(mapId).getProperty("locked");
        // Only an actual Boolean true locks the map; a missing property or any other value counts
        // as unlocked.
        if (Boolean.TRUE.equals(locked)) showMessage(view, view.getResources().getString(R.string.m_inf_map_locked));
        return Boolean.TRUE.equals(locked);
    }

    /**
     * A null view is ignored silently.
     */
    public void showMessage(View view, String message) {
        if (view != null) com.google.android.material.snackbar.Snackbar.make(view, message, com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show();
    }

    /** The zoom level of a map drawn at pixelsPerUnit screen pixels per grid unit (64 at level 0). */
    public int getZoomLevel(double pixelsPerUnit) {
        // Rounded base-2 logarithm of the scale over 64, clamped at 0. Example: 256 gives log2(4)
        // = 2, 90 gives about 0.49, which rounds to 0, and anything below 64 is negative and
        // clamps to 0.
        return (int) Math.max(0, Math.round(Math.log(pixelsPerUnit / 64) / Math.log(2)));
    }
}
