package app.signin;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

/**
 * Settles the task of TaskUtils.toTask when the pending result completes: a success gives the
 * mapped result, a failure the converted exception.
 */
final class TaskResultListener implements PendingResult.StatusListener {
    private final PendingResult pending;
    private final TaskCompletionSource source;
    private final ResultMapper mapper;
    private final StatusConverter converter;

    TaskResultListener(PendingResult pending, TaskCompletionSource source, ResultMapper mapper, StatusConverter converter) {
        this.pending = pending;
        this.source = source;
        this.mapper = mapper;
        this.converter = converter;
    }

    @Override
    public void onComplete(Status status) {
        if (status.isSuccess()) {
            // The result is ready, so await returns at once.
            source.setResult(mapper.apply(pending.await(0, TimeUnit.MILLISECONDS)));
        } else {
            source.setException(converter.convert(status));
        }
    }
}
