/*
 * A ResultMapper whose apply ignores its Result and always returns null.
 */
package app.signin;

import com.google.android.gms.common.api.Result;

final class NullResultCallback implements ResultMapper {
    @Override
    public final Object apply(Result result) {
        return null;
    }
}
