package com.lanravo.api;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.jakewharton.retrofit.Ok3Client;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.Grant;
import com.lanravo.security.SecurityUtil;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import java.util.Locale;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * The {@link ApiClient}: one Retrofit 1.9 RestAdapter on the app's OkHttpClient, pointed at
 * {@link LanravoPreferences#getServerUrl()}. Its {@link LanravoInterceptor} adds the Lanravo
 * headers (as Retrofit request interceptor) and retries/refreshes (as OkHttp interceptor; the
 * token refresh itself goes without it).
 */
public class ApiClientImpl implements ApiClient {
    private static final String TAG = "ApiClient";

    @Inject
    Context mContext;

    @Inject
    Gson mGson;

    @Inject
    OkHttpClient mOkHttpClient;

    @Inject
    LanravoInterceptor mInterceptor;

    private UserApi mUserApi;
    private LanravoApi mLanravoApi;

    public ApiClientImpl() {
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent appComponent, ApiClientImpl apiClient) {
        appComponent.apiClientBuilder()
                .clientModule(new ClientModule())
                .build()
                .inject(apiClient);
    }

    /**
     * Sets every value the interceptor sends, then builds the services. Runs after inject().
     */
    public void init() {
        LanravoPreferences prefs = LanravoPreferences.instance(mContext);
        String serverUrl = prefs.getServerUrl();
        String deviceId = prefs.getDeviceId();
        String packageId = mContext.getPackageName();

        mInterceptor.setServerURL(serverUrl);
        mInterceptor.setDeviceId(deviceId);
        mInterceptor.setGameId(prefs.getGameId());
        mInterceptor.setPackageId(packageId);
        mInterceptor.setAcceptLanguage(Locale.getDefault().toLanguageTag());
        mInterceptor.setFingerPrint(SecurityUtil.sha256Hex(deviceId + packageId));
        refreshAuth();

        OkHttpClient client = mOkHttpClient.newBuilder()
                .addInterceptor(mInterceptor)
                .build();
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(serverUrl)
                .setConverter(new GsonConverter(mGson))
                .setRequestInterceptor(mInterceptor);
        RestAdapter restAdapter = builder.setClient(new Ok3Client(client)).build();
        mUserApi = restAdapter.create(UserApi.class);
        mLanravoApi = restAdapter.create(LanravoApi.class);
        // The refresh goes without the retry interceptor, so that its own 401 starts no refresh.
        UserApi refreshApi = builder.setClient(new Ok3Client(mOkHttpClient)).build().create(UserApi.class);
        mInterceptor.setApiCommon(new ApiCommon(refreshApi, this));
        ContraUtils.log(TAG, "d", "API client ready for " + serverUrl);
    }

    @Override
    public void refreshAuth() {
        String grant = LanravoPreferences.instance(mContext).getGrant();
        mInterceptor.setAuthHeader(grant != null ? "Bearer " + grant : "");
    }

    @Override
    public UserApi user() {
        return mUserApi;
    }

    @Override
    public LanravoApi api() {
        return mLanravoApi;
    }

    @Override
    public void createUserAndLogIn(final LanravoCallback callback, Activity activity) {
        mUserApi.createUser(new UserApi.DummyRequest(), new Callback<Grant>() {
            @Override
            @SuppressWarnings("unchecked")
            public void success(Grant grant, Response response) {
                LanravoUserPreferences.instance(mContext).setUser(grant.getUser());
                storeGrant(grant);
                ContraUtils.log(TAG, "d", "Created user " + grant.getUser().getId());
                callback.success(grant.getUser(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    @Override
    public void login(String username, String password, final LanravoCallback<Grant> callback) {
        mUserApi.login(new UserApi.LoginRequest(username, password), new Callback<Grant>() {
            @Override
            public void success(Grant grant, Response response) {
                storeGrant(grant);
                callback.success(grant, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Stores the grant's token, then sends it from the next request on. A login leaves the stored
     * user to the caller, which compares it with the new one before loading that one.
     */
    void storeGrant(Grant grant) {
        LanravoPreferences.instance(mContext).setGrant(grant.getAccessToken());
        refreshAuth();
    }
}
