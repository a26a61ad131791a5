/*
 * Turns a PendingResult into a Task. A listener completes a TaskCompletionSource when the result
 * arrives, and a ResultMapper picks the value.
 */
package app.signin;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskUtils {
    private static final StatusConverter defaultMapper = new DefaultStatusConverter();

    public static Task toTask(PendingResult connection, ResultMapper mapper) {
        StatusConverter connectionData = defaultMapper;
        // The task is returned at once and completes only after the pending result's status
        // listener runs.
        TaskCompletionSource source = new TaskCompletionSource();
        connection.addStatusListener(new TaskResultListener(connection, source, mapper, connectionData));
        return source.getTask();
    }

    public static Task toTaskWithDefault(PendingResult connection) {
        // The resulting task's value comes from NullResultCallback, which maps every result to
        // null.
        return toTask(connection, new NullResultCallback());
    }
}
