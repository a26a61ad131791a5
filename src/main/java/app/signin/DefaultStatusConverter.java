package app.signin;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

/**
 * A status the user can resolve gives a ResolvableApiException, any other an ApiException.
 */
final class DefaultStatusConverter implements StatusConverter {
    @Override
    public ApiException convert(Status status) {
        return status.hasResolution() ? new ResolvableApiException(status) : new ApiException(status);
    }
}
