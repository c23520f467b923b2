/*
 * Keeps one project's local Couchbase Lite database in step with a remote database through a
 * continuous pull replication, a continuous push replication and one-shot docs replications that
 * fetch missing documents by id. Pull and push states are kept as separate integers and combined
 * by getState; the lazily built replication listeners update those states, the change counts and
 * the pending and scheduled flags, then post work to the Handler that tells registered status
 * listeners and the progress listener. Opening the database sets up its views, a live query for
 * ticket ids and both main replications; start2 then attaches listeners and starts them, while
 * pause, stop, deleteIfSynced and destroy detach and stop them, and the last two also delete the
 * database. When a filtered pull finishes, syncDocIds compares the mapped document ids with the
 * stored ones and pulls the missing ones in chunks, and the docs listener moves the pull state to
 * 2 once the summed counts reach totalChanges.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.View;
import com.couchbase.lite.replicator.RemoteRequest;
import com.couchbase.lite.replicator.Replication;
import com.couchbase.lite.support.LazyJsonArray;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * One instance per project name; the same name is returned by getDatabaseId, opens the local
 * database and is the key passed to downloadFiles.
 */
public class ProjectSync implements DradeNiaApi.Remote {

    /**
     * Called from the pull, push and docs listeners; for the push listener total is docsTotal, for
     * the others it is totalChanges, and progress is completed divided by that total.
     */
    public interface ProgressListener {
        void onProgress(int completed, int total, float progress, ProjectSync sync);
    }

    /**
     * Receives the combined getState value, and only from notifyListeners called with true.
     */
    public interface StatusListener {
        void onStatus(int status, ProjectSync sync);
    }

    /**
     * Created by the thread that constructs the object, so every posted or delayed notification
     * runs on that thread's looper rather than on the replication's thread.
     */
    public final Handler handler = new Handler();

    /**
     * Both take the values 0 to 4 listed in getState; setState writes both at once, while the
     * listeners write each one separately.
     */
    public int pullState;
    public int pushState;

    /**
     * Stays null when "remoteLink" is absent or not a valid URL, since the constructor ignores any
     * failure to build it.
     */
    public URL remoteUrl;

    public String name;
    /**
     * Cached by getProjectId from the "ed/projectdoc" view and reset to null when the database is
     * set to null.
     */
    public String projectId;

    public Database database;
    public ProjectInfo presenter;

    public Replication pullReplication;
    public Replication pushReplication;
    public Replication docsReplication;

    /**
     * Built on demand by their getters and set to null by stopReplications, so the next start
     * attaches a new listener object.
     */
    public Replication.ChangeListener pullListener;
    public Replication.ChangeListener pushListener;
    public Replication.ChangeListener docsListener;

    /**
     * Keyed by tag; values are stored as Object and cast back to StatusListener in
     * notifyListeners; stop() empties the map.
     */
    public HashMap<String, Object> statusListeners;
    public ProgressListener progressListener;

    /**
     * Last counts taken from the pull replication; syncDocIds adds the number of missing documents
     * to totalChanges, and the docs listener measures its progress against that sum.
     */
    public int completedChanges, totalChanges;
    /**
     * Change count of the push replication, refreshed on every push event.
     */
    public int docsTotal;
    /**
     * Completed count per docs replication, summed by countDocsCompleted; cleared and read under
     * its own lock.
     */
    private final Map<Replication, Integer> docsCompletedCounts = new HashMap<>();
    /**
     * Tells the pull listener's posted runnables whether to notify; it also receives the result of
     * syncDocIds.
     */
    public Boolean pending = false;
    /**
     * Set before a delayed notification is posted; the runnable notifies with its value and then
     * clears it, so several events within the delay lead to one notification.
     */
    public Boolean scheduled = false;
    /**
     * True when the current pull replication carries the e-mail filter parameter; a filtered pull
     * finishes in state 4 so that the missing documents are fetched afterwards.
     */
    public Boolean filtered = false;

    /**
     * "remoteLink" gives the remote URL and the whole map is handed to the presenter; since
     * presenter is still null here, initPresenter builds a new ProjectInfo.
     */
    public ProjectSync(String name, HashMap<String, Object> properties) {

        this.statusListeners = new HashMap<>(2);

        try {
            this.remoteUrl = new URL((String) properties.get("remoteLink"));
        } catch (Exception e) {
        }

        this.name = name;
        this.initPresenter(properties);

    }

    /**
     * Reads the current revision to set the user's role from its participants, picks the project
     * picture from the "photo.jpg" attachment or the session's default picture, then clears the
     * cached participants.
     */
    public final void loadDocument(com.couchbase.lite.Document document) {

        HashMap participants = (HashMap) document.getCurrentRevision().getProperty("participants");

        this.getPresenter().setCurrentUserRole(TicketRepository.getInstance().getCurrentUserRole(participants));

        try {

            // A read error on the attachment is printed and leaves the previous bitmap in place.
            com.couchbase.lite.Attachment p = document.getCurrentRevision().getAttachment("photo.jpg");

            if (p != null) {

                byte[] d = Base64Encoder.encode(p.getContent());
                Bitmap bm = AppUtils.getInstance().decodeSampledBitmapSafe(d, 2);
                this.getPresenter().bitmap = bm;

            } else {
                // Without the attachment the session's shared project picture is used.
                this.getPresenter().bitmap = SessionManager.getInstance().getProjectBitmap();
            }

        } catch (CouchbaseLiteException cle) {
            cle.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Clearing the cache forces the next getParticipants call to rebuild the role map from the
        // document.
        this.getPresenter().setParticipants((HashMap) null);

    }

    /**
     * An existing ProjectInfo is updated in place, so code already holding that instance sees the
     * new properties.
     */
    public void initPresenter(HashMap<String, Object> properties) {

        if (this.presenter != null) {
            this.presenter.populate(properties);
        } else {
            this.presenter = new ProjectInfo(properties);
        }

    }

    /**
     * True only when both pull and push state are 2.
     */
    public Boolean isSynced() {
        return getState() == 2;
    }

    public ProjectInfo getPresenter() {
        return presenter;
    }

    public void setProgressListener(ProgressListener progressListener) {
        if (this.progressListener != null) {
            this.progressListener = null;
        }
        this.progressListener = progressListener;
    }

    /**
     * A second listener under the same tag replaces the first one.
     */
    public void addStatusListener(String tag, StatusListener statusListener) {

        if (this.statusListeners.containsKey(tag)) {
            this.statusListeners.remove(tag);
        }

        this.statusListeners.put(tag, statusListener);
    }

    private Replication getPullReplication() {
        return pullReplication;
    }

    /**
     * A non-null replication is made continuous, filtered by the named server filter, given auth
     * headers and, for an unaccountable user, the user's name as the "email" filter parameter;
     * null only clears the field and leaves filtered unchanged.
     */
    public void setPullReplication(Replication replication) {

        if (replication != null) {

            replication.setContinuous(true);
            replication.setFilter("ED_Filters/RolesFilterTicketsAndAudits_V5_0");

            if (this.getPresenter().isUnaccountable()) {
                SessionManager sm = SessionManager.getInstance();
                String email = sm.getCurrentUser().getUsername();
                HashMap<String, Object> filterParams = new HashMap<>();
                filterParams.put("email", email);
                replication.setFilterParams(filterParams);
                this.filtered = true;
            } else {
                this.filtered = false;
            }

            this.setAuthHeaders(replication);

            // Runs each time a pull replication is set, including when the pull listener rebuilds
            // it after an interrupted request.
            DradeNiaApi.getInstance().downloadFiles(this.name, "FALSE");

        }

        this.pullReplication = replication;
    }

    public void setPushReplication(Replication replication) {

        if (replication != null) {
            replication.setContinuous(true);
            this.setAuthHeaders(replication);
        }

        this.pushReplication = replication;
    }

    /**
     * One-shot, so each docs replication ends once its listed documents are fetched.
     */
    public void setDocsReplication(Replication docsReplication) {

        if (docsReplication != null) {
            this.setAuthHeaders(docsReplication);
            docsReplication.setContinuous(false);
        }

        this.docsReplication = docsReplication;
    }

    /**
     * One side at 2 yields the other side's state, otherwise the highest-priority value present
     * wins. Examples: pull 2 and push 0 give 0; pull 1 and push 3 give 3; pull 4 and push 3 give 3
     * because replicating is checked first.
     */
    public int getState() {

        if (this.pullState == 2 && this.pushState == 2) {
            return 2;
        }

        if (this.pullState == 2) {
            return this.pushState;
        }

        if (this.pushState == 2) {
            return this.pullState;
        }

        // 3 => Replicating
        if (this.pullState == 3 || this.pushState == 3) {
            return 3;
        }

        // 4 => Downloading documents
        if (this.pullState == 4 || this.pushState == 4) {
            return 4;
        }

        // 1 => Stopped
        if (this.pullState == 1 || this.pushState == 1) {
            return 1;
        }

        // 0 => NotInitialized
        return 0;

    }

    public void setState(int state) {
        this.pullState = state;
        this.pushState = state;
    }

    public Database getDatabase() {
        return database;
    }

    /**
     * A non-null database gets EdViews initialized with the role level derived from the
     * presenter's roles, is registered with ViewRegistry under the project name and starts the
     * ticket-id live query.
     */
    public void setDatabase(Database database) {

        this.database = database;

        if (this.database == null) {

            this.projectId = null;

            this.setState(0);

            // Only the references are dropped here; destroy and deleteIfSynced stop the
            // replications before they reach this point.
            this.pullReplication = null;
            this.pushReplication = null;
            this.docsReplication = null;

        } else {
            EdViews edviews = new EdViews();
            edviews.initialize(this.database, TicketRepository.getInstance().getRoleLevel(this.getPresenter().getRoles()));
            ViewRegistry.register(this.database, this.getPresenter().getProjectName());
            this.observeTicketIds();
        }
    }

    public String getName() {
        return this.name;
    }

    /** The project's info (name, roles, contract) as the signed-in user sees it. */
    public ProjectInfo getProject() {
        return getPresenter();
    }

    public String getDatabaseId() {
        return this.name;
    }

    public URL getRemoteUrl() {
        return this.remoteUrl;
    }

    /**
     * Opens the database when needed and queries the id once; any failure is swallowed and leaves
     * the id null, so the next call tries again, and after a success the cached value is returned
     * without a query.
     */
    public String getProjectId() {

        if (this.projectId == null) {
            try {
                if (this.database == null) {
                    this.openDatabase();
                }
                this.projectId = this.findProjectId();
            } catch (Exception e) {

            }
        }

        return this.projectId;
    }

    /** The server can switch printing off for a project ("printDisabled" in its entry of the user document). */
    public boolean isPrintDisabled() {
        // Only a Boolean TRUE counts, so a missing entry or the string "true" gives false.
        return Boolean.TRUE.equals(presenter.properties.get("printDisabled"));
    }

    /**
     * Builds a map from role to a list of e-mails: "consulted", "informed" and "support" hold
     * lists of maps with an "email" entry, "accountable" holds one map, and other roles are
     * skipped. Example: accountable {email: a} and informed [{email: b}, {email: c}] give
     * {accountable: [a], informed: [b, c]}. The result is cached in the presenter until
     * loadDocument clears it; the project document must exist.
     */
    public HashMap getParticipants() {

        if (this.getPresenter().getParticipants() == null) {

            com.couchbase.lite.Document d = DocumentRepository.getInstance().getExistingDocument(this.getProjectId(), this.getDatabase());
            HashMap p = (HashMap) d.getCurrentRevision().getProperty("participants");
            HashMap objParticipants = new HashMap();
            String role = "";

            Iterator iterator = p.entrySet().iterator();
            while (iterator.hasNext()) {

                Map.Entry participantEntry = (Map.Entry) iterator.next();
                role = (String) participantEntry.getKey();
                ArrayList emails = new ArrayList();

                if (role.equals("consulted") || role.equals("informed") || role.equals("support")) {
                    ArrayList participantValues = (ArrayList) participantEntry.getValue();
                    for (int i = 0; i < participantValues.size(); i++) {
                        // The e-mail is converted with toString, whereas the accountable branch
                        // keeps the raw value.
                        String email = ((HashMap) participantValues.get(i)).get("email").toString();
                        emails.add(email);
                    }
                    objParticipants.put(role, emails);
                } else if (role.equals("accountable")) {
                    HashMap participantValue = (HashMap) participantEntry.getValue();
                    Object email = participantValue.get("email");
                    emails.add(email);
                    objParticipants.put(role, emails);
                }

            }

            this.getPresenter().setParticipants(objParticipants);
            return objParticipants;

        }

        return this.getPresenter().getParticipants();

    }

    /**
     * Each change of the live query rebuilds the sorted, duplicate-free list of project ids taken
     * from the second element of every row key. Example: keys [x, " P2 "], [y, "P1"] and [z, "P2"]
     * give ["P1", "P2"].
     */
    public void observeTicketIds() {

        View view = this.getDatabase().getView(String.format("%s/%s", "ed", "ticketIdsForEmailProjects"));
        Query tq = view.createQuery();
        LiveQuery liveQuery = tq.toLiveQuery();
        liveQuery.addChangeListener(new LiveQuery.ChangeListener() {

            @Override
            public void changed(LiveQuery.ChangeEvent event) {

                Iterator rows = event.getRows();
                HashSet projectTickets = new HashSet();

                while (rows.hasNext()) {

                    QueryRow row = ((QueryRow) rows.next());
                    LazyJsonArray lj = (LazyJsonArray) row.getKey();
                    // Trimming before adding to the set makes " P2 " and "P2" count as one id.
                    String projectId = ((String) lj.get(1)).trim();
                    projectTickets.add(projectId);

                }

                ArrayList taskProjects = new ArrayList(projectTickets);
                Collections.sort(taskProjects);

                getPresenter().setTicketIds(taskProjects);

            }

        });

        liveQuery.start();

    }

    /**
     * Opens the database when needed, turning any failure into a RuntimeException; then, only
     * while the combined state is 0 or 1, marks both sides replicating, attaches the listeners and
     * starts or restarts the replications.
     */
    public void start2() {

        if (this.getDatabase() == null) {
            try {
                this.openDatabase();
            } catch (Exception e) {
                String m = "" + e.getMessage();
                throw new RuntimeException(e);
            }
        }

        // The combined state is what counts here, so pull 2 with push 0 gives 0 and both
        // replications are started again.
        if (this.getState() <= 1) {

            this.setState(3);

            if (this.pullReplication != null) {
                // getPullListener returns the cached listener or builds a new one after
                // stopReplications has cleared it.
                this.pullReplication.addChangeListener(this.getPullListener());

                if (this.pullReplication.isRunning()) {
                    this.pullReplication.restart();
                } else {
                    this.pullReplication.start();
                }
            }

            if (this.pushReplication != null) {

                this.pushReplication.addChangeListener(this.getPushListener());

                if (this.pullReplication.isRunning()) {
                    this.pushReplication.restart();
                } else {
                    this.pushReplication.start();
                }
            }
        }

        // Runs even when nothing was started, so listeners always receive the current state.
        this.notifyListeners(true);
    }

    /**
     * State 4 is set before stopping, so the pull and push listeners skip their progress branches
     * for any late event; dropping the status listeners means no later notification reaches anyone
     * until listeners are added again.
     */
    public void stop() {

        this.setState(4);

        this.stopReplications();

        if (this.statusListeners != null && !this.statusListeners.isEmpty()) {
            this.statusListeners.clear();
        }

    }

    /**
     * Acts only while replicating (3) or downloading documents (4); in every case listeners are
     * then told the current state.
     */
    public void pause() {

        if (this.getState() >= 3) {

            this.setState(1);

            this.stopReplications();
        }

        this.notifyListeners(true);

    }

    public void deleteIfSynced() {

        // Only the pull side is checked, so this runs whatever the push state is.
        if (this.pullState == 2) {

            // State 4 while detaching makes any event raised during the stop skip the pull and
            // push progress branches.
            this.setState(4);

            if (this.pullReplication != null) {
                this.pullReplication.removeChangeListener(this.pullListener);
                this.pullListener = null;
                this.pullReplication.stop();
            }

            if (this.pushReplication != null) {
                this.pushReplication.removeChangeListener(this.pushListener);
                this.pullListener = null;
                this.pushReplication.stop();
            }

            this.setState(1);

            // A successful delete sets the database to null, which resets the state to 0; a failed
            // delete is swallowed and leaves the database set with state 1.
            try {
                this.database.delete();
                this.setDatabase(null);
            } catch (CouchbaseLiteException e) {

            }

        }

    }

    /**
     * Unlike deleteIfSynced this runs in every state; if the delete throws, setDatabase(null) is
     * skipped and the database field is kept.
     */
    public void destroy() {

        if (this.pullReplication != null) {
            this.pullReplication.removeChangeListener(this.pullListener);
            this.pullListener = null;
            this.pullReplication.stop();
        }

        if (this.pushReplication != null) {
            this.pushReplication.removeChangeListener(this.pushListener);
            this.pullListener = null;
            this.pushReplication.stop();
        }

        this.setState(0);

        try {
            if (this.database != null) {
                this.database.delete();
            }
            this.setDatabase(null);
        } catch (CouchbaseLiteException e) {

        }

    }

    /**
     * Listeners are detached and cleared so the next start attaches new ones; pull and push
     * replications are kept for reuse, while the docs replication is dropped because pullDocs
     * creates a new one for each batch.
     */
    public final void stopReplications() {

        if (this.pullReplication != null) {
            this.pullReplication.removeChangeListener(this.pullListener);
            this.pullListener = null;
            if (this.pullReplication.isRunning()) {
                this.pullReplication.stop();
            }
        }

        if (this.pushReplication != null) {
            this.pushReplication.removeChangeListener(this.pushListener);
            this.pushListener = null;
            if (this.pushReplication.isRunning()) {
                this.pushReplication.stop();
            }
        }

        if (this.docsReplication != null) {
            this.docsReplication.removeChangeListener(this.docsListener);
            this.docsListener = null;
            this.docsReplication.stop();
            this.docsReplication = null;
        }

    }

    /**
     * Returns the key of the first row with a non-null value in "ed/projectdoc", or null when
     * there is none.
     */
    public final String findProjectId() throws CouchbaseLiteException {

        View view = this.getDatabase().getView(String.format("%s/%s", "ed", "projectdoc"));
        Query query = view.createQuery();

        Iterator iterator = query.run().iterator();

        while (iterator.hasNext()) {

            QueryRow queryRow = (QueryRow) iterator.next();

            if (queryRow != null && queryRow.getValue() != null) {

                String projectId = (String) queryRow.getKey();

                if (projectId != null) {
                    return projectId;
                }

            }
        }

        return null;

    }

    /**
     * Collects every map id listed for the current user and project, drops the fixed id
     * "EDGeomapMapID", removes every id found as a value in "ed/all" and returns the rest in
     * sorted order. Example: mapped ids {A, B, C} with A stored locally give [B, C].
     */
    public final ArrayList findDocIds() throws CouchbaseLiteException {

        ArrayList missingDocIds = new ArrayList();

        View view = this.getDatabase().getView(String.format("%s/%s", "ed", "AllMapIds"));
        Query query = view.createQuery();
        // Start and end key are the same array, so only rows keyed exactly by [username,
        // projectId] match.
        Object[] key = new Object[]{SessionManager.getInstance().getCurrentUser().getUsername(), this.getProjectId()};
        query.setStartKey(key);
        query.setEndKey(key);
        Iterator iterator = query.run().iterator();
        // The TreeSet removes duplicate ids and gives the returned list its sorted order.
        Set caseMapIds = new TreeSet();

        while (iterator.hasNext()) {
            QueryRow queryRow = (QueryRow) iterator.next();
            if (queryRow != null && queryRow.getValue() != null) {
                // A row value may be a list of ids or a single id.
                if (queryRow.getValue() instanceof List) {
                    caseMapIds.addAll((List) queryRow.getValue());
                } else {
                    caseMapIds.add(queryRow.getValue().toString());
                }
            }
        }

        caseMapIds.remove("EDGeomapMapID");

        view = this.getDatabase().getView(String.format("%s/%s", "ed", "all"));
        query = view.createQuery();

        iterator = query.run().iterator();

        while (iterator.hasNext()) {
            QueryRow queryRow = (QueryRow) iterator.next();
            if (queryRow != null) {
                // Every row of "ed/all" must have a value; a null value throws here, which
                // syncDocIds turns into false.
                caseMapIds.remove(queryRow.getValue().toString());
            }
        }

        missingDocIds.addAll(caseMapIds);

        return missingDocIds;

    }


    /**
     * Returns true only when a docs replication already exists; every other path returns false,
     * including after pulls were started, and the pull listener then checks docsReplication to
     * tell whether a batch is running.
     */
    public final Boolean syncDocIds() {

        if (this.docsReplication == null) {

            ArrayList missingDocIds = null;

            try {
                missingDocIds = this.findDocIds();
            } catch (Exception e) {
                return false;
            }

            int missingDocsTotal = missingDocIds.size();

            if (missingDocsTotal > 0) {

                // Clearing the counts makes the docs listener sum only the replications started by
                // this call.
                synchronized (docsCompletedCounts) {
                    docsCompletedCounts.clear();
                }

                // Example: a pull that counted 10 changes with 7 missing documents gives a total
                // of 17, which the docs listener reaches when the pull's 10 plus the docs counts
                // sum to 17. With a total of 0 nothing is added.
                if (this.totalChanges > 0) {
                    this.totalChanges += missingDocsTotal;
                }

                // Above 50 ids the list is cut into chunks of 40, so 95 ids give pulls of 40, 40
                // and 15. The field then holds the last chunk's replication while the earlier ones
                // keep running with the shared listener, and their counts stay separate because
                // countDocsCompleted keys them by replication.
                if (missingDocsTotal > 50) {

                    int documentsCount = 40;

                    ArrayList chunk = new ArrayList();

                    Iterator it = missingDocIds.iterator();

                    while (it.hasNext()) {

                        String tempDocId = (String) it.next();

                        chunk.add(tempDocId);

                        if (chunk.size() == documentsCount) {

                            if (!this.pullDocs(chunk)) {
                                return false;
                            }

                            chunk = new ArrayList();
                        }
                    }

                    if (chunk.size() > 0) {
                        if (!this.pullDocs(chunk)) {
                            return false;
                        }
                    }

                } else {
                    this.pullDocs(missingDocIds);
                }

            } else {
                // No missing documents, so no docs replication is started.
                return false;
            }

            return false;

        }

        return true;

    }

    /**
     * Replaces all headers with a bearer token read from the session at call time, so a call after
     * an error sends whatever token the session holds by then.
     */
    public final void setAuthHeaders(Replication replication) {
        Map headers = new HashMap();
        headers.put("Authorization", "Bearer " + SessionManager.getInstance().getAccessToken());
        replication.setHeaders(headers);
    }

    /**
     * Synchronized, so two threads cannot open the same project at once through getProjectId and
     * start2. When the repository returns null nothing is changed.
     */
    public final synchronized void openDatabase() {

        Database db = DocumentRepository.getInstance().openProjectDatabase(this.getName(), SessionManager.getInstance().getDatabaseEncryptionKey(), false);

        if (db != null) {
            this.setDatabase(db);
            // setDatabase runs first because both replications are created from getDatabase().
            this.setPullReplication(this.getDatabase().createPullReplication(this.getRemoteUrl()));
            this.setPushReplication(this.getDatabase().createPushReplication(this.getRemoteUrl()));
        }

    }

    /**
     * Built once and cached until stopReplications clears it; the same object is reattached when
     * the pull replication is rebuilt after an interrupted request.
     */
    public Replication.ChangeListener getPullListener() {

        if (pullListener == null) {

            pullListener = new Replication.ChangeListener() {

                @Override
                public void changed(Replication.ChangeEvent changeEvent) {

                    try {

                        Replication replication = changeEvent.getSource();

                        // getLastError() is cast to Error, so any Throwable that is not an Error
                        // makes the cast throw and lands in the catch below. The headers are
                        // renewed first for any error.
                        Throwable lastError = replication.getLastError();
                        if (lastError != null) {
                            setAuthHeaders(replication);
                        }
                        Error e = (Error) lastError;

                        if (e != null) {

                            setAuthHeaders(replication);

                        } else if (ProjectSync.this.getPullState() < 4) {

                            // Events are handled only below state 4, so they are ignored while
                            // documents are fetched or the sync is being stopped.
                            int completed = replication.getCompletedChangesCount();
                            int total = replication.getChangesCount();

                            // Counts differ from the ones seen at the last event
                            if (((completed > 0 || total > 0) && ProjectSync.this.getCompletedChanges() != completed) || ProjectSync.this.getTotalChanges() != total) {

                                setCompletedChanges(completed);
                                setTotalChanges(total);

                                float progress = (float) ProjectSync.this.getCompletedChanges() / (float) ProjectSync.this.getTotalChanges();

                                Boolean lastRun = false;

                                // Completed equal to total means the pull has caught up; exactly 1
                                // of 1 is treated as the last run, and its notification waits 3000
                                // ms.
                                if (ProjectSync.this.getCompletedChanges() == ProjectSync.this.getTotalChanges()) {

                                    if (ProjectSync.this.getCompletedChanges() == 1 && ProjectSync.this.getTotalChanges() == 1) {

                                        lastRun = true;

                                        // A filtered pull goes to state 4 with pending false, so
                                        // the posted runnable fetches the missing documents; an
                                        // unfiltered one goes to 2, reloads the project document
                                        // and leaves pending true so the runnable notifies.
                                        if (ProjectSync.this.isFiltered()) {

                                            // Filtered replication is completed
                                            ProjectSync.this.setPullState(4);
                                            ProjectSync.this.setPending(false);

                                        } else {

                                            ProjectSync.this.setPullState(2);

                                            if (ProjectSync.this.getProjectId() != null) {
                                                com.couchbase.lite.Document document = DocumentRepository.getInstance().getExistingDocument(ProjectSync.this.getProjectId(), getDatabaseOf(ProjectSync.this));
                                                loadDocument(document);
                                            }

                                            ProjectSync.this.setPending(true);

                                        }

                                    } else if (ProjectSync.this.getPullState() == 3) {

                                        if (ProjectSync.this.isFiltered()) {

                                            // Filtered replication is completed
                                            ProjectSync.this.setPullState(4);
                                            ProjectSync.this.setPending(false);

                                        } else {

                                            ProjectSync.this.setPullState(2);

                                            if (ProjectSync.this.getProjectId() != null) {
                                                com.couchbase.lite.Document document = DocumentRepository.getInstance().getExistingDocument(ProjectSync.this.getProjectId(), getDatabaseOf(ProjectSync.this));
                                                loadDocument(document);
                                            }

                                            ProjectSync.this.setPending(true);

                                        }

                                    }
                                } else {

                                    // Example: 5 of 20 gives progress 0.25. Pending is set only on
                                    // the first event that moves the state to 3, so only that
                                    // event's runnable notifies and later runnables clear a flag
                                    // that is already false.
                                    if (ProjectSync.this.getProgressListenerOf(ProjectSync.this) != null) {
                                        ProjectSync.this.getProgressListenerOf(ProjectSync.this).onProgress(ProjectSync.this.getCompletedChanges(), ProjectSync.this.getTotalChanges(), progress, ProjectSync.this);
                                    }

                                    if (ProjectSync.this.getPullState() != 3) {
                                        ProjectSync.this.setPending(true);
                                    }

                                    ProjectSync.this.setPullState(3);
                                }

                                if (lastRun) {
                                    ProjectSync.this.getHandler(ProjectSync.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            // In state 4 the docs sync is started; when it reports
                                            // nothing pending the state becomes 2 and listeners
                                            // are notified at once.
                                            if (ProjectSync.this.getPullState(ProjectSync.this) == 4) {

                                                ProjectSync.this.setPending(ProjectSync.this.syncDocIds());

                                                if (!ProjectSync.this.isPending()) {
                                                    ProjectSync.this.setPullState(2);
                                                    ProjectSync.this.notifyListenersOf(ProjectSync.this, true);
                                                }

                                            } else {
                                                ProjectSync.this.notifyListenersOf(ProjectSync.this, ProjectSync.this.isPending());
                                                ProjectSync.this.setPending(false);
                                            }
                                        }
                                    }, 3000);
                                } else {

                                    ProjectSync.this.getHandler(ProjectSync.this).post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (ProjectSync.this.getPullState(ProjectSync.this) == 4) {

                                                ProjectSync.this.setPending(ProjectSync.this.syncDocIds());

                                                if (!ProjectSync.this.isPending()) {

                                                    // After a batch was started the state stays 4, and
                                                    // the docs listener moves it to 2 when the batch is
                                                    // complete.
                                                    if (ProjectSync.this.getDocsReplication(ProjectSync.this) == null) {
                                                        ProjectSync.this.setPullState(2);
                                                    } else {
                                                        ProjectSync.this.setPullState(4);
                                                    }

                                                    ProjectSync.this.notifyListenersOf(ProjectSync.this, true);

                                                }

                                            } else {
                                                ProjectSync.this.notifyListenersOf(ProjectSync.this, ProjectSync.this.isPending());
                                                ProjectSync.this.setPending(false);
                                            }

                                        }
                                    });

                                }

                            } else if ((completed == 0 && total == 0) && replication.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE) {


                                // A pull that goes idle with nothing to transfer still counts as
                                // synced once the project id is known; the state moves to 2 after
                                // 3000 ms unless documents are being fetched or the sync was
                                // stopped in the meantime.
                                if (ProjectSync.this.getProjectId() != null) {
                                    ProjectSync.this.setPending(true);
                                    if (ProjectSync.this.getProjectId() != null) {
                                        com.couchbase.lite.Document document = DocumentRepository.getInstance().getExistingDocument(ProjectSync.this.getProjectId(), getDatabaseOf(ProjectSync.this));
                                        loadDocument(document);
                                    }
                                    ProjectSync.this.getHandler(ProjectSync.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (ProjectSync.this.getPullState(ProjectSync.this) < 4) {
                                                ProjectSync.this.setPullState(2);
                                                ProjectSync.this.notifyListenersOf(ProjectSync.this, ProjectSync.this.isPending());
                                                ProjectSync.this.setPending(false);
                                            }

                                        }
                                    }, 3000);

                                }

                            } else if (replication.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE || replication.getStatus() == Replication.ReplicationStatus.REPLICATION_OFFLINE) {

                                // Idle or offline with counts already seen: the first such event
                                // sets state 2, reloads the document and schedules one
                                // notification; later events post runnables that find scheduled
                                // already false.
                                if (ProjectSync.this.getProjectId() != null) {

                                    if (ProjectSync.this.getPullState() != 2) {
                                        ProjectSync.this.setPullState(2);
                                        ProjectSync.this.setScheduled(true);
                                        com.couchbase.lite.Document d = DocumentRepository.getInstance().getExistingDocument(ProjectSync.this.getProjectId(), getDatabaseOf(ProjectSync.this));
                                        loadDocument(d);
                                    }

                                    ProjectSync.this.getHandler(ProjectSync.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProjectSync.this.notifyListenersOf(ProjectSync.this, ProjectSync.this.getScheduled());
                                            ProjectSync.this.setScheduled(false);
                                        }
                                    }, 3000);

                                }
                            }
                        }
                    } catch (Exception e) {

                        String errorMessage = e.getMessage();

                        // Only the ClassCastException whose message has exactly this text restarts
                        // the pull; any other exception is dropped. The pull must still be
                        // replicating or fetching documents and the database must be open.
                        if ("java.io.InterruptedIOException cannot be cast to java.lang.Error".equals(errorMessage) && ProjectSync.this.getPullState() >= 3 && ProjectSync.this.getPullReplication() != null && ProjectSync.this.getDatabaseOf(ProjectSync.this) != null) {
                            ProjectSync.this.getPullReplication().removeChangeListener(ProjectSync.this.getPullListener());
                            // The new replication goes through setPullReplication, so it gets the
                            // filter, filter parameters and headers again, and downloadFiles runs
                            // again.
                            ProjectSync.this.setPullReplication(null);
                            ProjectSync.this.setPullReplication(ProjectSync.this.getDatabaseOf(ProjectSync.this).createPullReplication(ProjectSync.this.getRemoteUrl()));
                            ProjectSync.this.getPullReplication().addChangeListener(ProjectSync.this.getPullListener());
                            ProjectSync.this.getPullReplication().start();
                        }
                    }

                }

                // Logs the message under the project name, cut to 100 characters when the shared
                // RemoteRequest.errorMessage is longer than 100, then clears that shared field.
                @Override
                public void errorEvent(String errorMessage) {
                    if (errorMessage != null) {
                        errorMessage = (RemoteRequest.errorMessage.length() > 100) ? errorMessage.substring(0, 100) : errorMessage;
                        AppUtils.getInstance().logEvent(errorMessage, getName());
                        RemoteRequest.errorMessage = null;
                    }
                }
            };

        }

        return pullListener;

    }

    /**
     * Built once and cached until stopReplications clears it; before handling counts, each event
     * retries the first document in RemoteRequest.failedIds by saving it without attachments and
     * then adding them back.
     */
    public Replication.ChangeListener getPushListener() {

        if (pushListener == null) {

            pushListener = new Replication.ChangeListener() {

                @Override
                public void changed(Replication.ChangeEvent changeEvent) {

                    final Replication replication = changeEvent.getSource();

                    if (!RemoteRequest.failedIds.isEmpty()) {

                        // Only the first id of the set is handled; the whole set is cleared after
                        // a successful save, while a failure leaves it for the next event.
                        com.couchbase.lite.Document throwDoc = replication.getLocalDatabase().getDocument((String) RemoteRequest.failedIds.iterator().next());
                        // The attachments are read before the rewrite, because a revision saved
                        // without "_attachments" no longer has them.
                        List failedAttachments = throwDoc.getCurrentRevision().getAttachments();

                        try {
                            // Save the document without its attachments
                            Map<String, Object> properties = new HashMap();
                            properties.putAll(throwDoc.getProperties());
                            properties.remove("_attachments");

                            Map<String, Object> props2 = new HashMap();
                            props2.putAll(properties);
                            throwDoc.putProperties(props2);
                            // The new revision starts from the attachment-free revision just saved
                            // and gets each attachment back with its name, content type and
                            // content.
                            UnsavedRevision rev = throwDoc.createRevision();

                            // Add the attachments again to a new revision
                            Iterator afIt = failedAttachments.iterator();

                            while (afIt.hasNext()) {
                                com.couchbase.lite.Attachment a = (com.couchbase.lite.Attachment) afIt.next();
                                rev.setAttachment(a.getName(), a.getContentType(), a.getContent());
                            }

                            // Save the new revision
                            rev.save();
                            RemoteRequest.failedIds.clear();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    try {
                        if (replication.getLastError() != null) setAuthHeaders(replication);
                        Error e = (Error) replication.getLastError();

                        if (e != null) {
                            setAuthHeaders(replication);
                        } else if (replication.getStatus() == Replication.ReplicationStatus.REPLICATION_OFFLINE) {
                            return;
                        } else if (ProjectSync.this.getPushState() < 4) {

                            float fraction = -1;
                            int complete = replication.getCompletedChangesCount();

                            // Fraction is computed before the zero check; with a total of 0 it is
                            // NaN but is never used.
                            ProjectSync.this.setDocsTotal(replication.getChangesCount());

                            fraction = (float) complete / (float) ProjectSync.this.getDocsTotal(ProjectSync.this);

                            if (ProjectSync.this.getDocsTotal() > 0) {

                                // Everything pushed: the state moves to 2 once and one
                                // notification is posted; repeated events at 2 post nothing.
                                if (complete == ProjectSync.this.getDocsTotal()) {

                                    if (ProjectSync.this.getPushState(ProjectSync.this) != 2) {

                                        ProjectSync.this.setPushState(2);
                                        ProjectSync.this.getHandler(ProjectSync.this).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProjectSync.this.notifyListenersOf(ProjectSync.this, true);
                                            }
                                        });
                                    }

                                } else {
                                    // Example: 3 of 8 while the push state is 2 sends progress
                                    // 0.375 and one notification; a later 5 of 8 at state 3 sends
                                    // neither, because notifyListeners ignores false.
                                    if (ProjectSync.this.getPushState() < 3) {

                                        if (ProjectSync.this.getProgressListenerOf(ProjectSync.this) != null) {
                                            ProjectSync.this.getProgressListenerOf(ProjectSync.this).onProgress(complete, ProjectSync.this.getDocsTotal(ProjectSync.this), fraction, ProjectSync.this);
                                        }

                                        ProjectSync.this.setScheduled(true);
                                    }

                                    ProjectSync.this.setPushState(3);

                                    ProjectSync.this.getHandler(ProjectSync.this).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProjectSync.this.notifyListenersOf(ProjectSync.this, ProjectSync.this.getScheduled());
                                            ProjectSync.this.setScheduled(false);
                                        }
                                    });

                                }

                            } else if ((complete == 0 && ProjectSync.this.getDocsTotal() == 0) && replication.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE) {

                                // With nothing to push the state becomes 2, but listeners are
                                // scheduled only when the pull is below 3, so no push notification
                                // is sent while the pull is still busy.
                                if (ProjectSync.this.getPushState(ProjectSync.this) != 2) {
                                    ProjectSync.this.setPushState(2);

                                    if (ProjectSync.this.getPullState(ProjectSync.this) < 3) {
                                        ProjectSync.this.setScheduled(true);
                                    }
                                }

                                ProjectSync.this.getHandler(ProjectSync.this).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        ProjectSync.this.notifyListenersOf(ProjectSync.this, ProjectSync.this.getScheduled());
                                        ProjectSync.this.setScheduled(false);

                                    }
                                }, 3000);

                            } else if (replication.getStatus() == Replication.ReplicationStatus.REPLICATION_IDLE || replication.getStatus() == Replication.ReplicationStatus.REPLICATION_OFFLINE) {

                                // Reached at idle when docsTotal is not positive but some change
                                // was completed; offline events returned earlier and never arrive
                                // here.
                                if (ProjectSync.this.getProjectId() != null || ProjectSync.this.getPullState(ProjectSync.this) <= 3) {

                                    if (ProjectSync.this.getPushState(ProjectSync.this) != 2) {
                                        ProjectSync.this.setPushState(2);

                                        if (ProjectSync.this.getPullState(ProjectSync.this) < 3) {
                                            ProjectSync.this.setScheduled(true);
                                        }
                                    }

                                    ProjectSync.this.getHandler(ProjectSync.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            ProjectSync.this.notifyListenersOf(ProjectSync.this, ProjectSync.this.getScheduled());
                                            ProjectSync.this.setScheduled(false);
                                        }
                                    }, 3000);

                                }

                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the push handling, including the Error cast, is dropped
                        // and the state stays as it was.
                        String ex = e.getMessage();
                    }

                }

                @Override
                public void errorEvent(String errorMessage) {
                    if (errorMessage != null) {
                        errorMessage = (RemoteRequest.errorMessage.length() > 100) ? errorMessage.substring(0, 100) : errorMessage;
                        AppUtils.getInstance().logEvent(errorMessage, getName());
                        RemoteRequest.errorMessage = null;
                    }
                }
            };

        }

        return pushListener;

    }

    /**
     * Built once and shared by every docs replication of a batch; events are ignored once the pull
     * state is already 2.
     */
    public Replication.ChangeListener getDocsListener() {

        if (docsListener == null) {
            docsListener = new Replication.ChangeListener() {
                @Override
                public void changed(Replication.ChangeEvent changeEvent) {
                    try {
                        Replication replication = changeEvent.getSource();
                        if (replication.getLastError() != null) setAuthHeaders(replication);
                        Error e = (Error) replication.getLastError();

                        if (e != null) {
                            setAuthHeaders(replication);
                        } else if (ProjectSync.this.getPullState(ProjectSync.this) != 2) {

                            // Progress of every docs replication started for this run is summed.
                            int completed = countDocsCompleted(replication);
                            // Adding the pull's own completed count makes the sum comparable with
                            // totalChanges. Example: the pull completed 10 with a total of 17, and
                            // chunks reporting 4 and 3 give 17, which finishes the sync.
                            completed += ProjectSync.this.getCompletedChanges(ProjectSync.this);

                            // A total of 0 gives NaN or infinity through float division, not an
                            // exception.
                            float progress = (float) completed / (float) ProjectSync.this.getTotalChanges(ProjectSync.this);

                            if (ProjectSync.this.getProgressListenerOf(ProjectSync.this) != null) {
                                ProjectSync.this.getProgressListenerOf(ProjectSync.this).onProgress(completed, ProjectSync.this.getTotalChanges(ProjectSync.this), progress, ProjectSync.this);
                            }

                            if (completed == ProjectSync.this.getTotalChanges(ProjectSync.this)) {

                                // The finished sum is stored so completedChanges matches
                                // totalChanges.
                                ProjectSync.this.setCompletedChanges(completed);
                                ProjectSync.this.setPullState(2);

                                if (ProjectSync.this.getProjectId() != null) {
                                    com.couchbase.lite.Document document = DocumentRepository.getInstance().getExistingDocument(ProjectSync.this.getProjectId(), getDatabaseOf(ProjectSync.this));
                                    loadDocument(document);
                                }

                                // Clearing the docs replication inside the posted runnable lets a
                                // later syncDocIds start a new batch.
                                ProjectSync.this.getHandler(ProjectSync.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProjectSync.this.setDocsReplication(null);
                                        ProjectSync.this.notifyListenersOf(ProjectSync.this, true);
                                    }
                                });
                            } else {
                                // Any count short of the total keeps the state at 4, which makes
                                // the pull and push listeners skip their progress branches.
                                ProjectSync.this.setPullState(4);
                            }
                        }
                    } catch (Exception e) {
                    }

                }

                // Errors of the docs replications are not logged.
                @Override
                public void errorEvent(String errorMessage) {

                }
            };

        }

        return docsListener;

    }

    /**
     * Creates a one-shot pull limited to the given ids, with auth headers but without the main
     * pull's filter, attaches the shared docs listener and starts it; any exception gives false.
     */
    public final boolean pullDocs(ArrayList<String> missingDocIds) {

        boolean exception = false;

        try {

            setDocsReplication(ProjectSync.this.database.createPullReplication(ProjectSync.this.getRemoteUrl()));

            docsReplication.setDocIds(missingDocIds);
            docsReplication.addChangeListener(this.getDocsListener());
            docsReplication.start();

        } catch (Exception e) {
            String message = "" + e.getMessage();
            exception = true;
        }

        return !exception;

    }

    /**
     * With false nothing happens; with true each non-null listener receives getState, and
     * downloadFiles runs once per listener, so two listeners give two calls.
     */
    public final void notifyListeners(Boolean status) {
        if (status) {
            for (Object key : this.statusListeners.keySet()) {

                String k = key.toString();

                StatusListener statusListener = (StatusListener) this.statusListeners.get(k);

                if (statusListener != null) {
                    statusListener.onStatus(this.getState(), this);
                    DradeNiaApi.getInstance().downloadFiles(this.name, "FALSE");
                }

            }
        }
    }

    /**
     * The accessors that take a ProjectSync read that instance's fields; the listeners always pass
     * ProjectSync.this, so they match the forms without arguments, and the setters return the
     * value they assign.
     */
    private int getPullState(ProjectSync sync) {
        return sync.pullState;
    }

    private int getPushState(ProjectSync sync) {
        return sync.pushState;
    }

    private Database getDatabaseOf(ProjectSync sync) {
        return sync.database;
    }

    private int setPushState(int state) {
        return this.pushState = state;
    }

    private void notifyListenersOf(ProjectSync sync, Boolean status) {
        sync.notifyListeners(status);
    }

    private int setCompletedChanges(int completedChanges) {
        return this.completedChanges = completedChanges;
    }

    private int setPullState(int state) {
        return this.pullState = state;
    }

    private ProgressListener getProgressListenerOf(ProjectSync sync) {
        return sync.progressListener;
    }

    private int getCompletedChanges() {
        return this.completedChanges;
    }

    private int getTotalChanges(ProjectSync sync) {
        return sync.totalChanges;
    }

    private Replication getDocsReplication(ProjectSync sync) {
        return sync.docsReplication;
    }

    private Handler getHandler(ProjectSync sync) {
        return sync.handler;
    }

    private int getPushState() {
        return this.pushState;
    }

    private int setTotalChanges(int totalChanges) {
        return this.totalChanges = totalChanges;
    }

    private Boolean getScheduled() {
        return this.scheduled;
    }

    private int getDocsTotal(ProjectSync sync) {
        return sync.docsTotal;
    }

    private int getDocsTotal() {
        return this.docsTotal;
    }

    private int getPullState() {
        return this.pullState;
    }

    private int getTotalChanges() {
        return this.totalChanges;
    }

    private int getCompletedChanges(ProjectSync sync) {
        return sync.completedChanges;
    }

    private Boolean setPending(Boolean pending) {
        return this.pending = pending;
    }

    private Boolean isFiltered() {
        return this.filtered;
    }

    private Boolean isPending() {
        return pending;
    }

    private Boolean setScheduled(Boolean scheduled) {
        return this.scheduled = scheduled;
    }


    private int setDocsTotal(int docsTotal) {
        return this.docsTotal = docsTotal;
    }

    /**
     * Replaces this replication's entry with its latest count and returns the sum over the batch.
     * Example: chunks at 40 and 12 give 52; a later event from the second chunk at 15 gives 55.
     */
    private int countDocsCompleted(Replication replication) {
        synchronized (docsCompletedCounts) {
            docsCompletedCounts.put(replication, replication.getCompletedChangesCount());
            int sum = 0;
            for (Integer count : docsCompletedCounts.values()) {
                sum += count;
            }
            return sum;
        }
    }


    /**
     * Returns the same presenter instance as getPresenter, getProject and getUser.
     */
    public ProjectInfo getProjectInfo() {
        return getPresenter();
    }

    /** The signed-in user's standing in this project. */
    public ProjectInfo getUser() {
        return getPresenter();
    }

    /** The signed-in user's e-mail, which identifies the user in the project's documents. */
    public String getUserId() {
        // Uses the e-mail, while the pull filter and findDocIds use getUsername.
        return SessionManager.getInstance().getCurrentUser().getEmail();
    }
}
