package unnamed;

import com.dradenia.edcontrols.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * App-wide holder of the user's projects: one ProjectSync for each project of the user document,
 * those with a database on the device first, then those still in the cloud; the project that is
 * open; and the listeners told when a sync changes state.
 */
public class AppConfig {

    public interface ProjectSaveListener {
        void onSaved(String error);
    }

    public interface ProjectLookupListener {
        void onLoaded(String error, ProjectSync project);
    }

    public interface SyncListener {
        void onSync(String message, Boolean isEnabled);
    }

    public interface StatusListener {
        void onStatus(SessionManager.SyncStatus status);
    }

    private static final AppConfig instance = new AppConfig();

    public ArrayList<ProjectSync> projects = new ArrayList<>();
    public HashMap contracts;
    public ProjectSync currentProject;
    public String activeProjectId;
    /**
     * Keyed by tag, so adding under an existing tag replaces that listener.
     */
    public final HashMap<String, StatusListener> statusListeners = new HashMap<>();

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Rebuilds the list from the current user's document. A project already listed keeps its
     * ProjectSync, so a running sync goes on. A project whose database is on the device opens it
     * and, while auto sync is on and the server is reachable, starts syncing.
     */
    public ArrayList<ProjectSync> loadProjects() {
        SessionManager session = SessionManager.getInstance();
        HashMap stored = session.getCurrentUser() == null ? null : session.getCurrentUser().getProjects();
        ArrayList<ProjectSync> list = new ArrayList<>();
        if (stored != null) {
            // The "projects" entry maps each project name to its properties. The key becomes the
            // ProjectSync name.
            for (Object o : ((Map) stored.get("projects")).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                HashMap<String, Object> properties = (HashMap<String, Object>) entry.getValue();
                // Matches by name only, ignoring case.
                ProjectSync project = find(projects, (String) entry.getKey(), null);
                if (project == null) {
                    project = new ProjectSync((String) entry.getKey(), properties);
                } else {
                    // Refreshes the existing ProjectSync instead of replacing it, so its sync and
                    // listeners stay.
                    project.initPresenter(properties);
                }
                // A project whose database does not open stays a cloud project.
                if (project.getDatabase() == null) {
                    project.openDatabase();
                }
                if (project.getDatabase() != null) {
                    watch(project);
                    if (session.isAutoSyncEnabled() && session.isSyncReady()) {
                        project.start2();
                    }
                }
                list.add(project);
            }
        }
        // false sorts before true, so projects on the device come first, then all by name with
        // case counting.
        list.sort(Comparator.comparing((ProjectSync p) -> p.getDatabase() == null).thenComparing(ProjectSync::getName));
        // Projects dropped from the document leave the list, but this method neither pauses nor
        // destroys them.
        projects = list;
        contracts = session.getCurrentUser() == null ? null : session.getCurrentUser().getContracts();
        return projects;
    }

    public ArrayList<ProjectSync> getProjects() {
        return projects;
    }

    public void setProjects(ArrayList<ProjectSync> projects) {
        // Null becomes an empty list so callers can always iterate.
        this.projects = projects == null ? new ArrayList<ProjectSync>() : projects;
    }

    /** The user's projects; a project the dashboard downloads is already among them. */
    public ArrayList<ProjectSync> getProjectList() {
        return projects;
    }

    /** Keeps each project of the list once. */
    public void setProjectList(ArrayList<ProjectSync> list) {
        // Keeps the first of each duplicate, by equals, in its original order.
        setProjects(new ArrayList<>(new LinkedHashSet<>(list)));
    }

    /** The projects with a database on the device. */
    public ArrayList<ProjectSync> getSyncedProjects() {
        return select(true);
    }

    /** The projects still only in the cloud. */
    public ArrayList<ProjectSync> getPendingProjects() {
        return select(false);
    }

    /** A project on the device, by name or project id. */
    public ProjectSync findProject(String key) {
        // The same key is tried both as a name and as a project id.
        return find(getSyncedProjects(), key, key);
    }

    /** Any loaded project, by name or project id, or null. */
    public ProjectSync getDatabaseHelper(String databaseId) {
        return find(projects, databaseId, databaseId);
    }

    public ProjectSync findPendingProject(String key) {
        return find(getPendingProjects(), key, key);
    }

    public static AppConfig getSharedInstance() {
        return instance;
    }

    /** The holder of the open project. */
    public static AppConfig getProjectHolder() {
        return instance;
    }

    /** The signed-in user's standing in the open project (its roles), or null when none is open. */
    public static ProjectInfo getCurrentUser() {
        return instance.currentProject == null ? null : instance.currentProject.getPresenter();
    }

    public ProjectSync getProject() {
        return currentProject;
    }

    /** The open project: its database, database name and project info. */
    public ProjectSync getCurrentConnection() {
        return currentProject;
    }

    /** The open project as the signed-in user's session: its database and the user's roles there. */
    public ProjectSync getSession() {
        return currentProject;
    }

    private final AppSession appSession = new AppSession();

    /** The ticket screen's view of the open project. */
    public AppSession getAppSession() {
        return appSession;
    }

    /** The open project, through which its database and project info are read. */
    public ProjectSync getDatabaseManager() {
        return currentProject;
    }

    /** Maps open the ticket list instead of a popup when set. */
    public boolean ticketListEnabled;

    public boolean isTicketListEnabled() {
        return ticketListEnabled;
    }

    public ProjectSync getCurrentProject() {
        return currentProject;
    }

    public void setCurrentProject(ProjectSync project) {
        currentProject = project;
    }

    public void selectProject(ProjectSync project) {
        currentProject = project;
        // project must not be null.
        activeProjectId = project.getProjectId();
    }

    public void setActiveProjectId(String projectId) {
        activeProjectId = projectId;
    }

    public void setContracts(HashMap contracts) {
        this.contracts = contracts;
    }

    /** Downloads the project: opens (creating) its database, then starts or resumes its sync. */
    public void saveProject(ProjectSync project, ProjectSaveListener listener) {
        try {
            if (project.getDatabase() == null) {
                // Replications are created only when the database is opened here. A project
                // already on the device keeps its own.
                project.setDatabase(DocumentRepository.getInstance().openProjectDatabase(project.getName(), SessionManager.getInstance().getDatabaseEncryptionKey(), true));
                project.setPullReplication(project.getDatabase().createPullReplication(project.getRemoteUrl()));
                project.setPushReplication(project.getDatabase().createPushReplication(project.getRemoteUrl()));
            }
            watch(project);
            project.start2();
            listener.onSaved(null);
        } catch (Exception e) {
            // Any exception, including one from start2, is reported as this warning. The database
            // may already be set by then.
            listener.onSaved(SessionManager.getInstance().getLocalizedString(R.string.m_wrn_proj_sync));
        }
    }

    /** Pauses the project's sync. */
    public void unloadProject(ProjectSync project) {
        project.pause();
    }

    /** Removes the project at that position from the device and hands it back as a cloud project. */
    public void loadProject(int index, ProjectLookupListener listener) {
        // An index out of range gives null, which ends in the "no project" message.
        ProjectSync project = index >= 0 && index < projects.size() ? projects.remove(index) : null;
        remove(project, listener);
    }

    public void loadProjectByName(int index, String name, ProjectLookupListener listener) {
        ProjectSync project = find(projects, name, null);
        projects.remove(project);
        remove(project, listener);
    }

    public void updateSync(Boolean isEnabled, SyncListener listener) {
        SessionManager.getInstance().setAutoSyncEnabled(isEnabled);
        // The setting is stored first so later loadProjects calls follow it. Only projects on the
        // device are touched.
        for (ProjectSync project : getSyncedProjects()) {
            if (isEnabled) {
                project.start2();
            } else {
                project.pause();
            }
        }
        listener.onSync(null, isEnabled);
    }

    /** Stops every sync and forgets the open project (logout). */
    public void clearSession() {
        // Only projects on the device are stopped; the list itself is kept.
        for (ProjectSync project : getSyncedProjects()) {
            project.stop();
        }
        currentProject = null;
        statusListeners.clear();
    }

    public void addStatusListener(String tag, StatusListener listener) {
        statusListeners.put(tag, listener);
    }

    public void removeStatusListener(String tag) {
        statusListeners.remove(tag);
    }

    private void watch(ProjectSync project) {
        project.addStatusListener("AppConfig", (status, sync) -> {
            // Iterates a copy so a listener may remove itself during the callback. The status
            // comes from SessionManager, not from the event.
            for (StatusListener listener : new ArrayList<>(statusListeners.values())) {
                listener.onStatus(SessionManager.getInstance().getSyncStatus());
            }
        });
    }

    private void remove(ProjectSync project, ProjectLookupListener listener) {
        if (project == null) {
            listener.onLoaded(SessionManager.getInstance().getLocalizedString(R.string.m_inf_no_proj), null);
            return;
        }
        // Clears the open project so nothing keeps using a destroyed one.
        if (project == currentProject) {
            currentProject = null;
        }
        project.destroy();
        listener.onLoaded(null, project);
    }

    private ArrayList<ProjectSync> select(boolean onDevice) {
        ArrayList<ProjectSync> list = new ArrayList<>();
        for (ProjectSync project : projects) {
            if ((project.getDatabase() != null) == onDevice) {
                list.add(project);
            }
        }
        return list;
    }

    private static ProjectSync find(ArrayList<ProjectSync> list, String name, String projectId) {
        for (ProjectSync project : list) {
            // The name is compared ignoring case. The id is compared exactly, and only when one is
            // given.
            if (project.getName().equalsIgnoreCase(name) || (projectId != null && projectId.equals(project.getPresenter().getProjectId()))) {
                return project;
            }
        }
        return null;
    }
}
