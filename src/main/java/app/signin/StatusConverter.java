package app.signin;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/**
 * Turns the failed status of a pending result into the exception its task fails with.
 */
interface StatusConverter {
    ApiException convert(Status status);
}
