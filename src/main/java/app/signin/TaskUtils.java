package app.signin;

import api.PendingApiResult;
import tasks.PendingTask;
import tasks.TaskSource;

public class TaskUtils {
    private static final ConnectionData defaultMapper = new DefaultConnectionData();

    public static PendingTask toTask(PendingApiResult connection, ResultMapper mapper) {
        ConnectionData connectionData = defaultMapper;
        TaskSource source = new TaskSource();
        // The returned task is settled only through the listener registered here.
        connection.addListener(new TaskResultListener(connection, source, mapper, connectionData));
        return source.getTask();
    }

    /**
     * Uses NullResultCallback, so the mapped value is always null.
     */
    public static PendingTask toTaskWithDefault(PendingApiResult connection) {
        return toTask(connection, new NullResultCallback());
    }
}
