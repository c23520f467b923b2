/*
 * A process-wide singleton that holds the login session: the access token, the current user's
 * document store, custom headers, the sync state, the active area and the lazily built Couchbase
 * Lite database manager. The static appContext is set through initialize/setAppContext, and nearly
 * every other method reads it, so that call must come first. Email, token, device token, SSO
 * options and the database key are kept in a shared preferences file, and the email and tokens are
 * encrypted with AppHelper. Role and licence checks combine the open project's role map from
 * AppConfig with the contracts claimed by the current user. The migration methods move database
 * folders between the app's internal files directory and the external files directory, reporting
 * progress through MigrationListener.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.util.Log;
import com.dradenia.edcontrols.AppController;
import com.dradenia.edcontrols.R;
import com.dradenia.model.networkapi.DataBaseCount;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Singleton class for storing some client session information
 */
public class SessionManager {

    /**
     * Created eagerly and returned by both getInstance and getSharedInstance. Because appContext
     * is static, it is shared by any instance built through the public constructor.
     */
    public static final SessionManager instance = new SessionManager();

    /**
     * Set only through setAccessToken, which also persists it encrypted. Once setAppContext has
     * run, ServerUrls reads it through a supplier.
     */
    public String accessToken;

    /**
     * Replaced by setEmail and nulled on logout. restoreSavedLogin expects it and accessToken to
     * be both null or both set.
     */
    public UserDocumentStore currentUser;

    public String googleSsoOptions;

    /**
     * Stays null until the first setAppContext call with a non-null context. Methods that
     * dereference it fail before then.
     */
    public static Context appContext;

    public HashMap<String, String> customHeaders;

    public String pendingToken;

    public String deviceToken;

    /**
     * isAutoSyncEnabled unboxes this field, so it must stay non-null.
     */
    public Boolean autoSyncEnabled = true;

    public String activeArea = "area";

    public Manager databaseManager;

    /**
     * Bound to the main looper, so migrateDatabaseAsync delivers its onDone calls on the UI
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Projects (by name) whose licence claim is on its way to the server. */
    public final java.util.Set<String> pendingClaims = new java.util.HashSet<>();

    public SessionManager() {
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static SessionManager getInstance() {

        return instance;
    }

    public static SessionManager getSharedInstance() {
        return instance;
    }

    /** True when the user may change the open project's tickets and audits (accountable, with access). */
    public boolean canEdit() {
        // The null check short-circuits, so the result is false with no open project before the
        // presenter is touched.
        ProjectSync project = AppConfig.getInstance().getCurrentProject();
        return project != null && hasAccountableRole(project.getPresenter().getRoles()) && hasAccessFor(project.getPresenter().getProjectId());
    }

    /**
     * getInstance is never null because the instance is created eagerly. setAppContext ignores
     * repeat calls, so calling initialize again only returns the same instance.
     */
    public static SessionManager initialize(Context context) {

        if (SessionManager.getInstance() != null)
            SessionManager.getInstance().setAppContext(context);
        return SessionManager.getInstance();
    }

    public interface FileCopyListener {
        void onFileProgress(int count);
    }

    /**
     * A null error means success. Otherwise the argument is a message to show.
     */
    public interface ResultCallback {
        void onFinished(String error);
    }

    public enum SyncStatus {
        NotSyncing,
        Syncing,
        Synced
    }

    /**
     * Starts at -1, meaning unknown. setAppContext sets it to 1 when a network is connected and 0
     * otherwise, and isSyncReady treats values of 1 or more as ready.
     */
    public int syncState = -1;

    /**
     * With syncState 1 and projects A (synced) and B (not synced), the result is Syncing. An empty
     * project list counts as Synced. Any syncState below 1 gives NotSyncing whatever the projects
     * are.
     */
    public SyncStatus getSyncStatus() {

        if (isSyncReady()) {

            ArrayList<ProjectSync> projects = AppConfig.getInstance().getSyncedProjects();
            if (!projects.isEmpty()) {

                for (final ProjectSync project : projects) {

                    if (!project.isSynced()) {
                        return SyncStatus.Syncing;
                    }
                }
            }

            return SyncStatus.Synced;
        }

        return SyncStatus.NotSyncing;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public boolean restoreSavedLogin() {

        // The email defaults to empty and the token to null, so a missing value of either fails
        // the check below.
        String emailID = AppUtils.getInstance().getLastEmailPreferences(appContext).getString("emailID", "");
        String pendingToken = AppUtils.getInstance().getLastEmailPreferences(appContext).getString("access_token", null);

        if (emailID != null && emailID.length() > 0 && pendingToken != null && pendingToken.length() > 0) {

            // A stored email that already parses as an email is used as stored. Otherwise both
            // values are treated as encrypted and decrypted together.
            if (!AppHelper.getInstance().isValidEmail(emailID)) {
                try {

                    emailID = AppHelper.getInstance().decrypt(emailID, getAppContext());

                    pendingToken = AppHelper.getInstance().decrypt(pendingToken, getAppContext());

                } catch (Exception e) {
                    // Both keys are removed so that a value that cannot be decrypted is not
                    // retried on the next start.
                    SharedPreferences prefs = getAppContext().getSharedPreferences("last_enterd_emailid", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("emailID");
                    editor.remove("access_token");
                    editor.apply();
                    return false;
                }
            }

            // When no session exists, setEmail and setAccessToken rebuild it and write both values
            // back encrypted. When one of user and token is set but not the other, the method
            // falls through and returns false.
            if (getCurrentUser() == null && getAccessToken() == null) {
                setEmail(emailID);
                setAccessToken(pendingToken);
                restoreUserOptions(emailID, getCurrentUser());
                return true;
            } else if (getCurrentUser() != null && getAccessToken() != null) {
                restoreUserOptions(emailID, getCurrentUser());
                return true;
            }
        }
        return false;
    }

    public void setPendingToken(String token) {
        pendingToken = token;
    }

    public void setEmail(String email) {

        // The null branch logs the store out and drops databaseManager, so the next
        // getDatabaseManager call builds a fresh one. The saved email is left in preferences.
        if (email != null) {

            SharedPreferences prefs = getAppContext().getSharedPreferences("last_enterd_emailid", 0);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("emailID", AppHelper.getInstance().encrypt(email, getAppContext()));
            editor.apply();

            // A new store is created on every call, even for the same email.
            currentUser = new UserDocumentStore(email);

        } else {
            if (currentUser != null) {
                currentUser.logout();
            }

            databaseManager = null;
            currentUser = null;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public static long freeBytesOf(SessionManager sessionManager) {

        return sessionManager.computeFreeBytes();
    }

    /**
     * External storage is used only when the app has a large heap and storage is mounted.
     * Otherwise the data directory is measured.
     */
    public final long computeFreeBytes() {

        long freeBytes = 0;

        boolean largeHeap = AppUtils.getInstance().hasLargeHeap(appContext);

        final boolean externalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        File rootFile = null;
        if (largeHeap && externalStorage) {
            rootFile = Environment.getExternalStorageDirectory();
        } else {
            rootFile = Environment.getDataDirectory();
        }


        if (rootFile != null) {

            final StatFs stats = new StatFs(rootFile.getPath());
            // The cast to long happens before the multiplication, so the product does not overflow
            // int. For example, 4096-byte blocks with 1,000,000 available give 4,096,000,000.
            freeBytes = (long) stats.getBlockSize() * stats.getAvailableBlocks();
        }

        return freeBytes;
    }

    public Bitmap getProjectBitmap() {
        return BitmapFactory.decodeResource(appContext.getResources(), R.drawable.project_image);
    }

    /**
     * Reads preferences rather than the deviceToken field, so a token saved in an earlier run is
     * found. Returns an empty string when none is stored.
     */
    public String getDeviceToken() {

        SharedPreferences stores = getAppContext().getSharedPreferences("last_enterd_emailid", 0);
        return stores.getString("device_token", "");
    }

    public String getGoogleSsoOptions() {
        return this.googleSsoOptions;
    }

    public String getIpAddress2() {
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // formatIpAddress turns the Wi-Fi interface's integer address into dotted form.
        String ipAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        return ipAddress;
    }

    public Manager getDatabaseManager() {
        // Built lazily. If the constructor throws IOException, the field stays null, null is
        // returned, and the next call tries again.
        if (databaseManager == null) {
            try {
                databaseManager = new Manager(new CouchbaseContext(getAppContext()), null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return databaseManager;
    }

    public HashMap<String, String> getCustomHeaders() {
        return customHeaders;
    }

    /**
     * Returns a one-entry map from contract id to licence id, or null when either id is missing.
     * The current keys take priority over the last keys. For example, with only last_contract_id
     * "c1" and licenseId "l1" stored, the result is {c1=l1}.
     */
    public HashMap takeSavedContractLicense() {
        SharedPreferences prefs = getAppContext().getSharedPreferences("last_enterd_emailid", 0);
        SharedPreferences.Editor editor = prefs.edit();

        String contractID = null;
        if (prefs.contains("contract_id")) {
            contractID = prefs.getString("contract_id", null);
        } else if (prefs.contains("last_contract_id")) {
            contractID = prefs.getString("last_contract_id", null);
        }

        String licenseId = null;
        if (prefs.contains("licenseId")) {
            licenseId = prefs.getString("licenseId", null);
        } else if (prefs.contains("lastLicenseId")) {
            licenseId = prefs.getString("lastLicenseId", null);
        }

        HashMap result = null;
        if (contractID != null && licenseId != null) {

            result = new HashMap();
            result.put(contractID, licenseId);

            // The keys are removed only when a user exists and addClaimedContracts reports a
            // claim. Otherwise the map is still returned and the keys stay for a later attempt.
            if (getCurrentUser() != null) {

                boolean claimed = getCurrentUser().addClaimedContracts(result);
                if (claimed) {

                    // All four keys are cleared, whichever pair supplied the values.
                    if (prefs.contains("contract_id")) {
                        editor.remove("contract_id");
                    }
                    if (prefs.contains("licenseId")) {
                        editor.remove("licenseId");
                    }
                    if (prefs.contains("lastLicenseId")) {
                        editor.remove("lastLicenseId");
                    }
                    if (prefs.contains("last_contract_id")) {
                        editor.remove("last_contract_id");
                    }
                    editor.apply();

                }

            }
        }

        return result;
    }

    public boolean isLicenseClaimPending(String projectName) {
        return pendingClaims.contains(projectName);
    }

    public String getPendingToken() {
        return pendingToken;
    }

    public UserDocumentStore getCurrentUser() {
        return currentUser;
    }

    /**
     * Accountable, support or rci each give true, and anything else gives false. A current project
     * must be open. A role key mapped to null fails when the value is unboxed.
     */
    public Boolean hasElevatedRole() {

        final ProjectSync projectSync = AppConfig.getInstance().getCurrentProject();
        final ProjectInfo project = projectSync.getPresenter();
        final HashMap roles = project.getRoles();
        if (roles.containsKey("accountable") && (Boolean) roles.get("accountable")) {
            return true;
        } else if (roles.containsKey("support") && (Boolean) roles.get("support")) {
            return true;
        } else if (roles.containsKey("rci") && (Boolean) roles.get("rci")) {
            return true;
        } else if (roles.containsKey("reporter") && (Boolean) roles.get("reporter")) {
            return false;
        }
        return false;
    }

    public Boolean hasReporterRole(HashMap roles) {
        if (roles != null) {

            // A key present with the value false counts as not a reporter.
            if (roles.containsKey("reporter") && (Boolean) roles.get("reporter")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public Boolean isAlwaysAllowed() {
        return true;
    }

    /**
     * Reads settings.modules.geomap from the project's document, and gives false when the
     * document, settings or modules entry is missing. A current project must be open.
     */
    public Boolean hasGeoMapModule() {

        boolean hasModule = false;

        final ProjectSync currentProject = AppConfig.getInstance().getCurrentProject();
        final Document document = DocumentRepository.getInstance().getProjectDocument(currentProject.getProjectId(), currentProject.getDatabase());

        if (document != null) {

            HashMap settings = (HashMap) document.getProperty("settings");

            if (settings != null && settings.containsKey("modules")) {

                HashMap modules = (HashMap) settings.get("modules");
                hasModule = (modules.containsKey("geomap") && (Boolean) modules.get("geomap"));
            }
        }

        return hasModule;
    }

    public Boolean hasAccountableRole(HashMap roles) {
        if (roles != null) {
            // Accountable or support counts. getRoleLevel applies the same test to return level 1.
            if ((roles.containsKey("accountable") && (Boolean) roles.get("accountable") || (roles.containsKey("support") && (Boolean) roles.get("support")))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public Boolean hasFullAccess() {

        // Unlike canEdit, this has no null check, so a current project must be open.
        final ProjectInfo projectInfo = AppConfig.getInstance().getCurrentProject().getPresenter();
        return (hasAccountableRole(projectInfo.getRoles()) && hasAccessFor(projectInfo.getProjectId()));
    }

    public boolean isSyncReady() {
        return syncState >= 1;
    }

    public boolean hasCustomHeaders() {
        return customHeaders != null;
    }

    public boolean isAutoSyncEnabled() {
        return autoSyncEnabled;
    }

    /**
     * Only the presence of the id as a key in the claimed-contracts map matters, not its value. A
     * null id or no current user gives false.
     */
    public Boolean hasAccessFor(String areaID) {

        if (areaID != null && getCurrentUser() != null) {

            HashMap contracts = getCurrentUser().getClaimedContracts();
            if (contracts != null && contracts.containsKey(areaID)) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }

    }

    public void logout() {

        // AppConfig's project state is cleared before the user store is logged out.
        AppConfig.getInstance().setActiveProjectId((String) null);
        AppConfig.getInstance().clearSession();
        AppConfig.getInstance().setCurrentProject(null);
        AppConfig.getInstance().setProjects(null);
        AppConfig.getInstance().setContracts(null);

        // setAccessToken(null) removes the stored token and clears pendingToken. With the token
        // gone, restoreSavedLogin returns false on the next start even though the email remains.
        setEmail(null);
        setAccessToken(null);

        AppController.getInstance().reset();
    }

    public void initTourStates() {

        // currentUser must be non-null. Tour state is stored per username in its own preferences
        // file.
        if (currentUser.isSyncing()) {

            boolean isDone = false;
            SharedPreferences prefs = appContext.getSharedPreferences("com.dradenia.edcontrols.TOUR_GUIDE", 0);
            String states = prefs.getString(SessionManager.getInstance().currentUser.username, "");
            // Any stored value, even one already partly completed, counts as initialised and is
            // never overwritten.
            if (!(states == null || states.isEmpty())) {
                isDone = true;
            }

            if (!isDone) {

                SharedPreferences.Editor editor = prefs.edit();
                final HashMap states2 = new HashMap();
                final Map tourState = new HashMap();
                tourState.put("start", false);
                tourState.put("end", false);
                states2.put("TOUR", tourState);
                // Every tour shares one map instance. Jackson writes a separate start/end object
                // for each key.
                states2.put("PROJECT_CLOUD_TOUR", tourState);
                states2.put("PROJECT_DEVICE_SYNCING_TOUR", tourState);
                states2.put("PROJECT_DEVICE_SYNCED_TOUR", tourState);
                states2.put("GROUP_SELECTION_TOUR", tourState);
                states2.put("MAP_SELECTION_TOUR", tourState);
                states2.put("MAP_TICKET_CREATION_TOUR", tourState);
                states2.put("NEW_TICKET_TOUR", tourState);
                states2.put("CAMERA_PHOTO_CAPTURE_TOUR", tourState);
                states2.put("CAMERA_PHOTO_SAVE_TOUR", tourState);
                states2.put("TICKET_DETAIL_TOUR", tourState);
                states2.put("TICKET_DETAIL_COMMENT_TOUR", tourState);
                states2.put("MAP_MARKER_SELECTION_TOUR", tourState);
                states2.put("MAP_TICKET_DETAIL_POPUP_TOUR", tourState);
                try {
                    // A serialisation failure is ignored, and no state is written.
                    String jsonValue = new ObjectMapper().writeValueAsString(states2);
                    editor.putString(SessionManager.getInstance().currentUser.username, jsonValue);
                    editor.commit();
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * A non-null value is encrypted and stored, and null removes the key. commit writes
     * synchronously before the field changes.
     */
    public void setAccessToken(String email) {
        SharedPreferences prefs = getAppContext().getSharedPreferences("last_enterd_emailid", 0);
        SharedPreferences.Editor editor = prefs.edit();
        if (email != null) {
            editor.putString("access_token", AppHelper.getInstance().encrypt(email, getAppContext()));// Editor will add the value to related key
        } else if (prefs.contains("access_token")) {
            editor.remove("access_token");
        }
        editor.commit();

        accessToken = email;
        pendingToken = null;
    }

    public void markMfaVerified() {
        SharedPreferences prefs = getAppContext().getSharedPreferences("last_enterd_emailid", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Removing and then putting in the same editor leaves the key set to success.
        if (prefs.contains("mfa_verification")) {
            editor.remove("mfa_verification");
        }
        editor.putString("mfa_verification", "success");
        editor.commit();
    }

    public final void restoreUserOptions(String email, UserDocumentStore documentStore) {

        // Only a key that is a valid email is looked up. The JSON stored under the plain email is
        // moved into the document store.
        if (AppHelper.getInstance().isValidEmail(email)) {

            SharedPreferences prefs = SessionManager.getAppContext().getSharedPreferences("last_enterd_emailid", 0);
            SharedPreferences.Editor editor = prefs.edit();
            if (prefs.contains(email)) {
                String value = prefs.getString(email, "0");
                try {

                    JSONObject settings = new JSONObject(value);

                    // A missing or null flag becomes false. A value that is not a Boolean throws
                    // ClassCastException, which the JSONException handler does not catch.
                    String pass = settings.isNull("password") ? null : (String) settings.get("password");
                    Boolean useAuthenticatorEnable = settings.isNull("fingerprintEnabled") ? false : (Boolean) settings.get("fingerprintEnabled");
                    Boolean contactsEnabled = settings.isNull("contactsEnabled") ? false : (Boolean) settings.get("contactsEnabled");
                    Boolean photoGalleryEnabled = settings.isNull("photoGalleryEnabled") ? false : (Boolean) settings.get("photoGalleryEnabled");
                    Boolean documentSaveEnabled = settings.isNull("documentSaveEnabled") ? false : (Boolean) settings.get("documentSaveEnabled");

                    documentStore.saveSettings(pass, useAuthenticatorEnable, contactsEnabled, photoGalleryEnabled, documentSaveEnabled);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The entry is removed even when parsing failed, so this migration runs at most
                // once per stored entry.
                editor.remove(email);
                editor.apply();
            }
        }
    }

    public void enableAutoSync() {
        autoSyncEnabled = true;
    }

    public Integer getRoleLevel(HashMap roles) {

        // Level 1 is for accountable or support roles, and 2 for everything else, including null
        // roles.
        Integer level = 2;
        if (roles != null && ((roles.containsKey("accountable") && (Boolean) roles.get("accountable")) || (roles.containsKey("support") && (Boolean) roles.get("support")))) {
            level = 1;
        }
        return level;
    }

    public String getResourceString(int resource_id) {
        Resources resources = appContext.getResources();
        // Throws Resources.NotFoundException for an unknown id, as does getLocalizedString.
        return resources.getString(resource_id);
    }

    public String getLocalizedString(int resourceId) {
        return appContext.getResources().getString(resourceId);
    }

    /**
     * The context is set only once; later calls with a different context are ignored. From then on
     * the API classes send the session's access token, and the sync state follows the network:
     * 1 (ready) while a network is connected, 0 while none is.
     */
    public void setAppContext(Context context) {
        if (SessionManager.appContext == null && context != null) {
            SessionManager.appContext = context;
            AppUtils.getInstance().setContext(context);
            // The supplier reads the field on each request, so later token changes reach the API
            // without being set again.
            ServerUrls.accessToken = this::getAccessToken;
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            setSyncState(network != null && network.isConnected() ? 1 : 0);
            connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network available) {
                    setSyncState(1);
                }

                @Override
                public void onLost(Network lost) {
                    // Losing one network does not mean going offline, so the active network is
                    // checked again and another connected network keeps the state at 1.
                    NetworkInfo active = connectivity.getActiveNetworkInfo();
                    setSyncState(active != null && active.isConnected() ? 1 : 0);
                }
            });
        }
    }

    public void checkStorageSpace(ProjectSync projectSync, final ResultCallback callback) {

        final ProjectInfo projectInfo = projectSync.getPresenter();
        // Read-only projects skip the check and report success at once.
        if (projectInfo.isReadOnly()) {

            if (callback != null) {
                callback.onFinished(null);
            }

            return;
        }

        DradeNiaApi.getInstance().fetchDataBaseCount(projectSync, new DradeNiaApi.ResultCallback() {

            @Override
            public void onSuccess(Object results) {

                DataBaseCount projectDBCount = (DataBaseCount) results;
                long dbSize = projectDBCount.getDisk_size();

                try {

                    long freeBytes = freeBytesOf(SessionManager.this);
                    // Succeeds only when free space is strictly greater than the database size
                    // reported by the server. For example, 400 MB free against a 500 MB database
                    // returns the localized warning.
                    if (callback != null)
                        callback.onFinished(freeBytes > dbSize ? null : getLocalizedString(R.string.m_wrn_not_enough_space));

                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFinished(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(RetrofitError response) {
                if (callback != null) {
                    // A request failure passes Retrofit's message, which may be null and would
                    // then look like success to the callback.
                    callback.onFinished(response.getMessage());
                }
            }
        });
    }

    public boolean isPhotoGalleryEnabled() {

        // A current user is required. The result is true only when the key is present and its
        // value is true.
        HashMap settings = getCurrentUser().getSettings();
        if (settings != null && settings.containsKey("photoGalleryEnabled")) {
            return (Boolean) settings.get("photoGalleryEnabled");
        } else {
            return false;
        }

    }

    public void setCustomHeaders(HashMap<String, String> headers) {
        customHeaders = headers;
    }

    /**
     * The first call generates a random token, stores it encrypted and returns it in plain form.
     * Later calls decrypt the stored value.
     */
    public String getDatabaseEncryptionKey() {

        SharedPreferences prefs = AppUtils.getInstance().getLastEmailPreferences(appContext);
        String deviceKey = prefs.getString("databaseEncryptionKey", null);

        if (deviceKey == null) {

            String encryptedKey = AppHelper.getInstance().generateRandomToken();

            String key = AppHelper.getInstance().encrypt(encryptedKey, appContext);

            prefs = appContext.getSharedPreferences("last_enterd_emailid", 0);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString("databaseEncryptionKey", key);
            editor.commit();


            Log.d("encryptedKey", deviceKey);
            return encryptedKey;
        } else {
            String encryptedKey = AppHelper.getInstance().decrypt(deviceKey, appContext);
            return encryptedKey;
        }

    }

    public void setGoogleSsoOptions(String ssoOptions) {

        // Null is ignored, as is any call made before appContext is set. getGoogleSsoOptions
        // returns only the field, not the persisted value.
        if (ssoOptions != null && appContext != null) {

            SharedPreferences.Editor editor = appContext.getSharedPreferences("last_enterd_emailid", 0).edit();
            editor.putString("googleSsoOptions", ssoOptions);
            editor.apply();

            this.googleSsoOptions = ssoOptions;
        }
    }

    /**
     * onTotal is called once before copying, onProgress as files are copied, and onDone once at
     * the end.
     */
    public interface MigrationListener {
        void onTotal(int count);

        void onProgress(int count, int progress);

        void onDone(String error);
    }

    /**
     * Runs the copy on a background thread and posts onDone(null) to the main thread. When an
     * exception is caught, onDone is posted once with the error instead.
     */
    public synchronized void migrateDatabaseAsync(final MigrationListener migrationListener) {

        // The synchronized modifier only covers starting the thread. Two calls can run copies at
        // the same time.
        final Thread migrationThread = new Thread(() -> {

            try {
                final File[] foldersArrays = ContextCompat.getExternalFilesDirs(appContext, null);
                if (foldersArrays != null) {

                    // With two or more external directories the second is used, and otherwise the
                    // first. For example, a length of 2 gives index 1.
                    int externalDirectoryIndex = (foldersArrays.length <= 1) ? 0 : 1;
                    final File externalStorageDirectory = foldersArrays[externalDirectoryIndex];
                    if (externalStorageDirectory != null) {

                        final File oldStore = new File(externalStorageDirectory.getAbsolutePath());

                        // With a large heap, databases move from internal storage to the external
                        // directory. Otherwise they move back. This matches the storage that
                        // computeFreeBytes measures.
                        if (AppUtils.getInstance().hasLargeHeap(appContext)) {

                            copyDatabaseFiles(".cblite2", appContext.getFilesDir(), oldStore, migrationListener);
                        } else {

                            copyDatabaseFiles(".cblite2", oldStore, appContext.getFilesDir(), migrationListener);
                        }

                    }
                }

            } catch (Exception e) {
                // The message may be null, which the listener cannot tell apart from success.
                final String error = e.getMessage();
                mainHandler.post(() -> {
                    if (migrationListener != null) {
                        migrationListener.onDone(error);
                    }
                });
                return;
            }

            // This is also reached when nothing was copied, so onDone(null) is still posted.
            mainHandler.post(() -> {

                if (migrationListener != null) {
                    migrationListener.onDone(null);
                }
            });
        });

        migrationThread.start();
    }

    public final void copyDatabaseFiles(final String extension, final File srcDirectory, final File destinationDirectory, final MigrationListener migrationListener) {

        // Matches names ending with the extension, so ed_users.cblite2 also matches .cblite2.
        FilenameFilter filter = (dir, name) -> name.endsWith(extension);

        File[] dbFiles = srcDirectory.listFiles(filter);
        if (dbFiles != null && dbFiles.length > 0) {

            // Files are counted across every matching folder before copying. If the count is zero,
            // nothing is copied and onTotal is never called.
            int totalCount = 0;
            for (File file : dbFiles) {
                totalCount = totalCount + new FileCopier().countFiles(file);
            }
            Log.w("Database", "Total Files Count in folder =  " + totalCount);

            if (totalCount > 0) {
                // The reported total is one more than the file count. For example, folders with 10
                // and 5 files report 16.
                totalCount++;
                if (migrationListener != null) {
                    migrationListener.onTotal(totalCount);
                }

                int progress = 0;
                for (File dbFile : dbFiles) {
                    final int finalTotal = totalCount;
                    // Each copy starts from the previous copy's returned count, so progress
                    // accumulates across folders.
                    progress = copyDirectory(dbFile, new File(destinationDirectory + File.separator + dbFile.getName()), progress, new FileCopyListener() {
                        @Override
                        public void onFileProgress(final int count) {

                            if (migrationListener != null) {
                                migrationListener.onProgress(count, finalTotal);
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * An existing destination is deleted recursively rather than merged, and a missing one is
     * created. The source is deleted afterwards only when the copy succeeded. Returns the count
     * from copyTree, which starts from the given progress offset, so it serves as the next offset.
     */
    public final int copyDirectory(final File src, final File dest, int progress, final FileCopyListener listener) {

        int copied = 0;
        // Returns 0, not the incoming offset, when the source is missing or is not a directory.
        if (!src.exists() || !src.isDirectory()) {
            System.out.println(src + "  Folder does not exists");
            return copied;
        }

        if (dest.exists()) {
            FileCopier.deleteRecursively(dest);
        } else {
            dest.mkdir();
        }

        try {

            FileCopier copier = new FileCopier();
            copier.setProgressOffset(progress);

            copied = copier.copyTree(src, dest, new FileCopier.ProgressListener() {
                @Override
                public void onProgress(int count) {

                    if (listener != null) {
                        listener.onFileProgress(count);
                    }
                }
            });

        } catch (IOException e) {
            Log.w("Database", "Failed to copy directly from " + src + " to " + dest, e);
            // On failure the source is kept and the incoming offset is returned unchanged.
            return progress;
        }
        boolean flag = FileCopier.deleteRecursively(src);
        if (!flag) {
            Log.w("Database", "Failed to delete file/directly: " + src);
        } else {
            Log.w("Database", "Success to delete file/directly: " + src);
        }
        return copied;
    }

    /**
     * Runs on the caller's thread. Exceptions propagate instead of reaching onDone, and
     * onDone(null) is called directly once the copy step is done.
     */
    public synchronized void migrateUsersDatabase(final MigrationListener migrationListener) {

        final File[] foldersArrays = ContextCompat.getExternalFilesDirs(appContext, null);
        if (foldersArrays != null) {

            int externalDirectoryIndex = (foldersArrays.length <= 1) ? 0 : 1;
            final File externalStorageDirectory = foldersArrays[externalDirectoryIndex];
            if (externalStorageDirectory != null) {

                final File oldStore = new File(externalStorageDirectory.getAbsolutePath());

                if (AppUtils.getInstance().hasLargeHeap(appContext)) {

                    copyDatabaseFiles("ed_users.cblite2", appContext.getFilesDir(), oldStore, migrationListener);
                } else {

                    copyDatabaseFiles("ed_users.cblite2", oldStore, appContext.getFilesDir(), migrationListener);
                }

            }
        }

        if (migrationListener != null) {
            migrationListener.onDone(null);
        }
    }

    /**
     * Area capability functions
     */
    public String getArea() {
        return activeArea;
    }

    /**
     * Always accepts the area and returns true.
     */
    public boolean setArea(String area) {
        activeArea = area;
        return true;
    }

    public void setDeviceToken(String devicetoken) {

        // A null token is ignored. getDeviceToken reads the persisted value, not this field.
        if (devicetoken != null) {

            SharedPreferences.Editor editor = appContext.getSharedPreferences("last_enterd_emailid", 0).edit();
            editor.putString("device_token", devicetoken);
            editor.apply();

            deviceToken = devicetoken;
        }
    }

    public void setAutoSyncEnabled(boolean enabled) {
        autoSyncEnabled = enabled;
    }

    public void migrateUserPreferences(String encryptedEmail, String password) {

        SharedPreferences prefs = AppUtils.getInstance().getLastEmailPreferences(appContext);
        SharedPreferences.Editor editor = prefs.edit();

        boolean useAuthenticatorEnable = false;
        boolean contactsEnabled = false;
        boolean photoGalleryEnabled = false;
        // documentSaveEnabled defaults to true. An existing old entry without the key sets it to
        // false.
        boolean documentSaveEnabled = true;

        // Values from the old per-email entry are read first and the entry is then deleted. Flags
        // in the current user's settings then take priority. For example, an old contactsEnabled
        // of true with a stored false ends up false.
        if (prefs.contains(encryptedEmail)) {

            String value = prefs.getString(encryptedEmail, "0");
            try {

                JSONObject settings = new JSONObject(value);

                useAuthenticatorEnable = settings.isNull("fingerprintEnabled") ? false : (Boolean) settings.get("fingerprintEnabled");
                contactsEnabled = settings.isNull("contactsEnabled") ? false : (Boolean) settings.get("contactsEnabled");
                photoGalleryEnabled = settings.isNull("photoGalleryEnabled") ? false : (Boolean) settings.get("photoGalleryEnabled");
                documentSaveEnabled = settings.isNull("documentSaveEnabled") ? false : (Boolean) settings.get("documentSaveEnabled");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            editor.remove(encryptedEmail);
            editor.apply();
        }

        UserDocumentStore userDocumentStore = SessionManager.getInstance().getCurrentUser();
        // A current user is required here, because getSettings is called on it.
        HashMap settings = userDocumentStore.getSettings();
        if (settings != null) {

            if (settings.containsKey("fingerprintEnabled")) {
                useAuthenticatorEnable = (Boolean) settings.get("fingerprintEnabled");
            }
            if (settings.containsKey("contactsEnabled")) {
                contactsEnabled = (Boolean) settings.get("contactsEnabled");
            }
            if (settings.containsKey("photoGalleryEnabled")) {
                photoGalleryEnabled = (Boolean) settings.get("photoGalleryEnabled");
            }
            if (settings.containsKey("documentSaveEnabled")) {
                documentSaveEnabled = (Boolean) settings.get("documentSaveEnabled");
            }
        }

        if (userDocumentStore != null) {
            userDocumentStore.saveSettings(password, useAuthenticatorEnable, contactsEnabled, photoGalleryEnabled, documentSaveEnabled);
        }
    }


    /**
     * True while the tickets tab of the project screen is shown: the ticket list then works in the
     * ticket module (local mode) and reloads on saved tickets.
     */
    public boolean localMode = true;
    public boolean fromTicketModule;

    /**
     * Writes the localMode flag that isTicketRefreshEnabled returns.
     */
    public void setTicketsTabActive(boolean active) {
        localMode = active;
    }

    public boolean isTicketRefreshEnabled() {
        return localMode;
    }

    public void setFromTicketModule(boolean fromTicketModule) {
        this.fromTicketModule = fromTicketModule;
    }

    public boolean isTablet() {
        return AppUtils.getInstance().isTablet(getAppContext());
    }

    public ProjectSync getCurrentProject() {
        return AppConfig.getInstance().getCurrentProject();
    }

    /** Leaving a project's screen: no project is open any more. */
    public void clearProject() {
        AppConfig.getInstance().setCurrentProject(null);
    }

    /** A project under a contract is licensed; its licence decides whether it can be edited. */
    public Boolean hasLicense(String contractId) {
        // Only checks that a contract id is present.
        return contractId != null;
    }

    public boolean isProjectEditable(String projectId) {
        // Editability is decided by whether the project id is among the user's claimed contracts.
        return hasAccessFor(projectId);
    }

    /** The user has claimed no licence at all. */
    public boolean isLicenseUnavailable() {
        // With no current user, this counts as having no licence.
        HashMap claimed = getCurrentUser() == null ? null : getCurrentUser().getClaimedContracts();
        return claimed == null || claimed.isEmpty();
    }

    /** The audit and library modules come with the licence claimed for the open project. */
    public boolean isAuditModuleAvailable() {
        // Null-safe. It applies the access part of hasFullAccess without the role check.
        return getCurrentProject() != null && hasAccessFor(getCurrentProject().getPresenter().getProjectId());
    }

    public boolean isDocumentModuleAvailable() {
        return isAuditModuleAvailable();
    }
}
