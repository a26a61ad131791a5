package app.signin;

import api.ApiResult;

/**
 * apply always returns null, whatever the result holds.
 */
final class NullResultCallback implements ResultMapper {
    @Override
    public final Object apply(ApiResult result) {
        return null;
    }
}
