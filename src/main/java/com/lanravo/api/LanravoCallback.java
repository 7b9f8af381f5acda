package com.lanravo.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanravo.model.Error;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.LanravoError;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A Retrofit callback that hands the SDK a plain {@link #success(Object)} and a
 * {@link #failure(LanravoError)}, both on the main thread.
 * <p>
 * On failure it can also show the error itself: with {@code showErrorToast} a Toast with the
 * error message is shown while the activity is alive, and with {@code finishOnError} the activity
 * is finished. The activity may be null (then neither happens).
 *
 * @param <T> the type of the answer
 */
public abstract class LanravoCallback<T> implements Callback<T> {
    private final WeakReference<Activity> mActivityRef;
    private final boolean mShowErrorToast;
    private final boolean mFinishOnError;

    /**
     * A callback that shows a Toast on failure.
     */
    public LanravoCallback(Activity activity) {
        this(activity, true, false);
    }

    public LanravoCallback(Activity activity, boolean showErrorToast) {
        this(activity, showErrorToast, false);
    }

    /**
     * @param activity       the activity the call belongs to, may be null
     * @param showErrorToast show the error message in a Toast on failure
     * @param finishOnError  finish the activity on failure
     */
    public LanravoCallback(Activity activity, boolean showErrorToast, boolean finishOnError) {
        mActivityRef = new WeakReference<>(activity);
        mShowErrorToast = showErrorToast;
        mFinishOnError = finishOnError;
    }

    /**
     * The call succeeded; runs on the main thread.
     */
    public abstract void success(T result);

    /**
     * The call failed; runs on the main thread after the error UI (if any) was shown.
     */
    public abstract void failure(LanravoError error);

    @Override
    public final void success(T result, Response response) {
        runOnMainThread(() -> success(result));
    }

    @Override
    public final void failure(RetrofitError retrofitError) {
        LanravoError error = LanravoError.from(retrofitError);
        runOnMainThread(() -> {
            Activity activity = mActivityRef.get();
            boolean alive = activity != null && !activity.isFinishing() && !activity.isDestroyed();
            if (mShowErrorToast && alive) {
                Toast.makeText(activity, errorText(error), Toast.LENGTH_LONG).show();
            }
            failure(error);
            if (mFinishOnError && alive) {
                activity.finish();
            }
        });
    }

    /**
     * The server's error message when it sent one, else the error's own message.
     */
    private static String errorText(LanravoError error) {
        Error serverError = error.getError();
        if (serverError != null && serverError.message != null) {
            return serverError.message;
        }
        return String.valueOf(error.getMessage());
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
