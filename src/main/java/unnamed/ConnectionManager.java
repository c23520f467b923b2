package unnamed;

/** The project the app is working in (AppConfig's current project) and its info, roles included. */
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();

    public static class Connection {
        public final ProjectInfo project;

        Connection(ProjectInfo project) {
            this.project = project;
        }
    }

    public Connection activeConnection;

    public static ConnectionManager getInstance() {
        ProjectSync current = AppConfig.getInstance().getCurrentProject();
        // Every getInstance rebuilds activeConnection from the current project; project is null
        // while no project is open.
        instance.activeConnection = new Connection(current == null ? null : current.getPresenter());
        return instance;
    }
}
