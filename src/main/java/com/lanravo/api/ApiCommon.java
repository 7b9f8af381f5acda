package com.lanravo.api;

import android.content.Context;

import com.lanravo.model.Grant;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

/**
 * Token renewal for {@link LanravoInterceptor}: on a 401 the interceptor calls
 * {@link #refreshToken()} and then re-sends the request with the new token.
 */
public class ApiCommon {
    private static final String TAG = "ApiCommon";

    private final UserApi mUserApi;
    private final LanravoInterceptor mInterceptor;
    private final Context mContext;

    ApiCommon(UserApi userApi, LanravoInterceptor interceptor, Context context) {
        mUserApi = userApi;
        mInterceptor = interceptor;
        mContext = context;
    }

    /**
     * Asks the server for a new token (synchronously, on the calling thread), stores it as the
     * grant and puts it in the interceptor's Authorization header. A failed refresh throws the
     * RetrofitError, which the interceptor counts as a failed attempt.
     */
    public void refreshToken() {
        Grant grant = mUserApi.refreshToken(new UserApi.DummyRequest());
        LanravoPreferences.instance(mContext).setGrant(grant.getAccessToken());
        mInterceptor.setAuthHeader("Bearer " + grant.getAccessToken());
        ContraUtils.log(TAG, "d", "Access token refreshed");
    }
}
