/*
 * Keeps per-user data in one Couchbase Lite document whose id is "org.couchdb.user:" plus the
 * username. The database holding it is opened lazily on first use. Readers pull the projects,
 * contracts, claimed contracts or Settings map from that document. Writers copy all of its
 * properties into a new map, change their keys and put the whole map back, so other keys survive.
 * Setting the username to null, as logout does, first strips projects, contracts and claimed
 * contracts from the previous user's document.
 */
package unnamed;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;

import java.util.HashMap;

public final class UserDocumentStore {

    /**
     * Forms the document id for every read and write, so changing it switches which document is
     * used.
     */
    public String username;
    /**
     * Cached by getDatabase after the first open.
     */
    public Database database;
    /**
     * Only stored and read here, through setSyncing and isSyncing.
     */
    public boolean syncing;

    public UserDocumentStore(String username) {
        this.username = username;
    }

    public void setUsername(String username) {
        // clearing the user strips cached project and contract data from the old user's document
        if (username == null && this.username != null) {
            Document doc = getDatabase().getDocument("org.couchdb.user:" + this.username);
            HashMap<String, Object> props = new HashMap<String, Object>();
            if (doc.getProperties() != null) {
                props.putAll(doc.getProperties());
            }
            props.remove("projects");
            props.remove("contracts");
            props.remove("claimedContracts");
            try {
                doc.putProperties(props);
            } catch (CouchbaseLiteException e) {
            }


        }
        this.username = username;
    }

    /**
     * On first call it migrates the users database, then opens "ed_users" with the session's
     * encryption key; the cached handle means both steps happen once per instance.
     */
    public Database getDatabase() {
        if (database == null) {
            SessionManager sessionManager = SessionManager.getInstance();
            sessionManager.migrateUsersDatabase(null);
            database = DocumentRepository.getInstance().openProjectDatabase("ed_users", SessionManager.getInstance().getDatabaseEncryptionKey(), true);

        }
        return database;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the stored projects wrapped under a "projects" key, or null when none are stored or
     * any exception occurs.
     */
    public synchronized HashMap getProjects() {
        HashMap<String, Object> resultMap = null;
        try {

            Document userDoc = getDatabase().getDocument("org.couchdb.user:" + username);
            HashMap<String, Object> projects = (HashMap<String, Object>) userDoc.getProperty("projects");
            if (projects != null) {
                resultMap = new HashMap<>();
                resultMap.put("projects", projects);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return resultMap;
    }


    /**
     * Same shape as getProjects but under "contracts", and exceptions are not caught here.
     */
    public synchronized HashMap getContracts() {
        HashMap<String, Object> resultMap = null;
        Document userDoc = getDatabase().getDocument("org.couchdb.user:" + username);
        if (userDoc != null) {
            HashMap<String, Object> contracts = (HashMap<String, Object>) userDoc.getProperty("contracts");
            if (contracts != null) {
                resultMap = new HashMap<>();
                resultMap.put("contracts", contracts);
            }
        }
        return resultMap;
    }

    /** The user can only read the open project (it is archived). */
    public boolean isReadOnly() {
        ProjectSync project = AppConfig.getInstance().getCurrentProject();
        // False when no project is current.
        return project != null && project.getPresenter().isReadOnly();
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void logout() {
        setUsername(null);
    }

    /**
     * Returns the stored Settings map, or null when it is absent or any exception occurs.
     */
    public HashMap getSettings() {
        HashMap<String, Object> userSettings = null;

        try {
            Document userDoc = getDatabase().getDocument("org.couchdb.user:" + username);
            HashMap<String, Object> props = new HashMap<String, Object>();
            if (userDoc.getProperties() != null) {
                props.putAll(userDoc.getProperties());
            }
            if (props.containsKey("Settings")) {
                userSettings = (HashMap<String, Object>) props.get("Settings");
            }
        } catch (Exception e) {

        }
        return userSettings;
    }

    /**
     * Expects the "projects" and "contracts" keys that getProjects and getContracts produce; a
     * missing key stores null. A failed write is ignored.
     */
    public synchronized void saveProjectsAndContracts(HashMap<String, Object> retrievedresultMap) {
        Document userDoc = getDatabase().getDocument("org.couchdb.user:" + username);
        HashMap<String, Object> props = new HashMap<String, Object>();
        if (userDoc.getProperties() != null) {
            props.putAll(userDoc.getProperties());
        }
        props.put("projects", retrievedresultMap.get("projects"));
        props.put("contracts", retrievedresultMap.get("contracts"));
        try {
            userDoc.putProperties(props);
        } catch (CouchbaseLiteException e) {
        }
    }

    /**
     * Merges into the stored claimed contracts, adding new keys and overwriting existing ones.
     * E.g. stored {A: x} plus {A: y, B: z} gives {A: y, B: z}. Values must be Strings. Returns
     * false only when the write fails; any other exception is swallowed, and the method returns
     * true.
     */
    public synchronized Boolean addClaimedContracts(HashMap contractMap) {

        try {
            Document userDoc = getDatabase().getDocument("org.couchdb.user:" + username);
            HashMap<String, Object> props = new HashMap<String, Object>();
            if (userDoc.getProperties() != null) {
                props.putAll(userDoc.getProperties());
            }
            HashMap existingClaimedContracts = (HashMap) userDoc.getProperty("claimedContracts");
            if (existingClaimedContracts == null) {
                props.put("claimedContracts", contractMap);
            } else {
                for (Object companyName : contractMap.keySet()) {
                    existingClaimedContracts.put(companyName, (String) contractMap.get(companyName));
                }
                props.put("claimedContracts", existingClaimedContracts);

            }
            try {
                userDoc.putProperties(props);
            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                return false;
            }

        } catch (Exception e) {
            e.getMessage();
        }
        return true;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    /**
     * When no claimed contracts are stored, it falls back to the map returned by SessionManager's
     * takeSavedContractLicense.
     */
    public HashMap getClaimedContracts() {
        if (getDatabase() != null) {
            Document userDoc = getDatabase().getDocument("org.couchdb.user:" + username);
            HashMap existingClaimedContracts = (HashMap) userDoc.getProperty("claimedContracts");
            if (existingClaimedContracts == null) {
                existingClaimedContracts = SessionManager.getInstance().takeSavedContractLicense();
            }
            return existingClaimedContracts;
        }
        return null;
    }

    /**
     * Matches the key by its toString; with an empty map nothing is removed, but the document is
     * still rewritten.
     */
    public synchronized void removeClaimedContract(HashMap contractToDelete) {
        Document userDoc = getDatabase().getDocument("org.couchdb.user:" + username);
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.putAll(userDoc.getProperties());
        HashMap<String, Object> existingClaimedContracts = (HashMap<String, Object>) userDoc.getProperty("claimedContracts");
        // only the first key of the given map is removed
        for (Object key : contractToDelete.keySet()) {
            existingClaimedContracts.remove(key.toString());
            break;
        }
        props.put("claimedContracts", existingClaimedContracts);
        try {
            userDoc.putProperties(props);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null password keeps the stored one. The four flags are always written, even when null,
     * into the existing Settings map or a new one.
     */
    public void saveSettings(String password, Boolean fingerPrintEnabled, Boolean contactsEnabled, Boolean photoGalleryEnabled, Boolean documentSaveEnabled) {

        try {
            Document userDoc = getDatabase().getDocument("org.couchdb.user:" + username);
            HashMap<String, Object> props = new HashMap<String, Object>();
            if (userDoc.getProperties() != null) {
                props.putAll(userDoc.getProperties());
            }

            HashMap<String, Object> userSettings = new HashMap<String, Object>();
            if (props.containsKey("Settings")) {
                userSettings = (HashMap<String, Object>) props.get("Settings");
            }

            if (password != null) {
                userSettings.put("password", password);
            }

            userSettings.put("fingerprintEnabled", fingerPrintEnabled);
            userSettings.put("contactsEnabled", contactsEnabled);
            userSettings.put("photoGalleryEnabled", photoGalleryEnabled);
            userSettings.put("documentSaveEnabled", documentSaveEnabled);

            props.put("Settings", userSettings);
            userDoc.putProperties(props);
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /** The user's e-mail: the user document's name. */
    public String getEmail() {
        return username;
    }

    /** The user's id in print and server requests: the e-mail. */
    public String getUserId() {
        return getEmail();
    }
}
