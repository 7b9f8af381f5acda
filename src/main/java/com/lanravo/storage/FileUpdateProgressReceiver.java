package com.lanravo.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/**
 * Carries the progress and the outcome of one file update from {@link FileUpdateIntentService}
 * to a {@link Callback}, which always runs on the main thread. Per update the callback gets
 * progress values from 0 to 100, then exactly one onCompleted or onError.
 */
public class FileUpdateProgressReceiver extends ResultReceiver {
    static final int RESULT_PROGRESS = 1;
    static final int RESULT_COMPLETED = 2;
    static final int RESULT_ERROR = 3;
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_FROM_CACHE = "fromCache";
    private static final String KEY_ERROR = "error";

    private final Callback mCallback;

    /**
     * Told about one file update, on the main thread.
     */
    public interface Callback {
        /**
         * The file is in place.
         *
         * @param fromCache true when the server reported no change (304) and the local file was kept
         */
        void onCompleted(boolean fromCache);

        /**
         * @param progress percent done, 0 to 100
         */
        void onProgress(int progress);

        /**
         * The update failed: a {@link FileUpdateFailedException} with the HTTP status, a network
         * {@link retrofit.RetrofitError}, or another exception.
         */
        void onError(Exception error);
    }

    public FileUpdateProgressReceiver(Callback callback) {
        super(new Handler(Looper.getMainLooper()));
        mCallback = callback;
    }

    /**
     * Reports a failure that happened before any download started.
     */
    public void onError(Exception error) {
        sendError(this, error);
    }

    static void sendProgress(ResultReceiver receiver, int progress) {
        Bundle data = new Bundle();
        data.putInt(KEY_PROGRESS, progress);
        receiver.send(RESULT_PROGRESS, data);
    }

    static void sendCompleted(ResultReceiver receiver, boolean fromCache) {
        Bundle data = new Bundle();
        data.putBoolean(KEY_FROM_CACHE, fromCache);
        receiver.send(RESULT_COMPLETED, data);
    }

    static void sendError(ResultReceiver receiver, Exception error) {
        Bundle data = new Bundle();
        data.putSerializable(KEY_ERROR, error);
        receiver.send(RESULT_ERROR, data);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case RESULT_PROGRESS:
                mCallback.onProgress(resultData.getInt(KEY_PROGRESS));
                break;
            case RESULT_COMPLETED:
                mCallback.onCompleted(resultData.getBoolean(KEY_FROM_CACHE));
                break;
            case RESULT_ERROR:
                mCallback.onError((Exception) resultData.getSerializable(KEY_ERROR));
                break;
        }
    }
}
