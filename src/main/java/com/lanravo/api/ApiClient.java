package com.lanravo.api;

import android.app.Activity;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.Grant;

import dagger.Module;
import dagger.Provides;
import dagger.Subcomponent;

/**
 * The SDK's access to the Lanravo server: the two Retrofit services, account creation and login.
 * Logging in (either way) stores the grant's token in LanravoPreferences, and every later request
 * carries that token. Account creation also stores the new user in LanravoUserPreferences.
 */
public interface ApiClient extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ApiClientImpl> {

    /**
     * Puts the stored grant (or none) into the Authorization header. Cheap, never throws.
     */
    void refreshAuth();

    UserApi user();

    LanravoApi api();

    /**
     * Creates an anonymous account and logs it in. The callback's success gets the new
     * {@link com.lanravo.model.User}, after it and its token are stored.
     */
    void createUserAndLogIn(LanravoCallback callback, Activity activity);

    /**
     * Logs in with a username and password; on success the grant's token is stored before the
     * callback gets it. The stored user is left to the caller, which loads the new one.
     */
    void login(String username, String password, LanravoCallback<Grant> callback);

    /**
     * Fills an {@link ApiClientImpl} from the app graph (Context, Gson, OkHttpClient and the
     * client's interceptor). Nothing in it may lead back to ApiClient, UserApi or LanravoApi.
     */
    @Subcomponent(modules = ClientModule.class)
    interface Component {
        void inject(ApiClientImpl apiClient);

        @Subcomponent.Builder
        interface Builder {
            Builder clientModule(ClientModule module);

            Component build();
        }
    }

    /**
     * Provides the interceptor that the client installs both in Retrofit and in OkHttp.
     */
    @Module
    class ClientModule {
        @Provides
        LanravoInterceptor provideInterceptor() {
            return new LanravoInterceptor();
        }
    }
}
