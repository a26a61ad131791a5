package app.signin;

import api.ApiResult;

/**
 * Turns an ApiResult into the value for toTask; the result may be null.
 */
public interface ResultMapper {
    Object apply(ApiResult result);
}
