package com.lanravo.api;

import com.lanravo.model.Grant;
import com.lanravo.util.ContraUtils;

/**
 * Token renewal for {@link LanravoInterceptor}: on a 401 the interceptor calls
 * {@link #refreshToken()} and then re-sends the request with the new token.
 */
public class ApiCommon {
    private static final String TAG = "ApiCommon";

    private final UserApi mUserApi;
    private final ApiClientImpl mApiClient;

    ApiCommon(UserApi userApi, ApiClientImpl apiClient) {
        mUserApi = userApi;
        mApiClient = apiClient;
    }

    /**
     * Asks the server for a new token (synchronously, on the calling thread) and stores it as the
     * grant, which also puts it in the interceptor's Authorization header. A failed refresh throws
     * the RetrofitError, which the interceptor counts as a failed attempt.
     */
    public void refreshToken() {
        Grant grant = mUserApi.refreshToken(new UserApi.DummyRequest());
        mApiClient.storeGrant(grant);
        ContraUtils.log(TAG, "d", "Access token refreshed");
    }
}
