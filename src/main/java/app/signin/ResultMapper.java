package app.signin;

import com.google.android.gms.common.api.Result;

/**
 * Turns a Result into the value for toTask; the result may be null.
 */
public interface ResultMapper {
    Object apply(Result result);
}
