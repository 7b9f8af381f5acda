package com.lanravo.storage;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit.RetrofitError;

/**
 * Downloads one remote file into the no-backup files directory, through the SDK's OkHttpClient
 * so that its ETag interceptor makes the request conditional. The body goes to a temporary file
 * that replaces the old file only once it is complete.
 * <p>
 * The progress path reports to a {@link FileUpdateProgressReceiver}; the background path reports
 * the status to {@link LanravoAssetManager#onFileUpdateResult(int, Integer)} on the main thread:
 * 200 (new file written), 304 (file kept), {@link FileUpdateFailedException#CLIENT_FAILED}
 * (this side failed) or the HTTP status of a failed response.
 */
public class FileUpdateIntentService extends IntentService {
    private static final String TAG = "LANRAVO_FILE_UPDATE";
    private static final String EXTRA_ID = "com.lanravo.storage.extra.ID";
    private static final String EXTRA_URL = "com.lanravo.storage.extra.URL";
    private static final String EXTRA_FILE_NAME = "com.lanravo.storage.extra.FILE_NAME";
    private static final String EXTRA_TYPE = "com.lanravo.storage.extra.TYPE";
    private static final String EXTRA_RECEIVER = "com.lanravo.storage.extra.RECEIVER";
    private static final String EXTRA_BACKGROUND = "com.lanravo.storage.extra.BACKGROUND";
    private static final String TEMP_SUFFIX = ".tmp";
    private static final int BUFFER_SIZE = 8192;

    public FileUpdateIntentService() {
        super("FileUpdateIntentService");
    }

    /**
     * Starts an update whose progress and outcome go to the receiver.
     *
     * @param receiver may be null, then nobody is told
     */
    public static void startUpdateWithProgress(Context context, int id, String url, String fileName, OtaPackageType type, @Nullable FileUpdateProgressReceiver receiver) {
        Intent intent = buildIntent(context, id, url, fileName, type);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        context.startService(intent);
    }

    /**
     * Starts an update whose status goes to the asset manager's onFileUpdateResult for this id.
     */
    public static void startUpdateOnBackground(Context context, int id, String url, String fileName, OtaPackageType type) {
        Intent intent = buildIntent(context, id, url, fileName, type);
        intent.putExtra(EXTRA_BACKGROUND, true);
        context.startService(intent);
    }

    private static Intent buildIntent(Context context, int id, String url, String fileName, OtaPackageType type) {
        return new Intent(context, FileUpdateIntentService.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FILE_NAME, fileName)
                .putExtra(EXTRA_TYPE, type);
    }

    /**
     * Runs one update and reports it once, on whichever path started it.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        final int id = intent.getIntExtra(EXTRA_ID, 0);
        String url = intent.getStringExtra(EXTRA_URL);
        String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        ContraUtils.log(TAG, "d", "Updating " + intent.getSerializableExtra(EXTRA_TYPE) + " from " + url);

        int status;
        Exception error = null;
        try {
            status = update(url, new File(getNoBackupFilesDir(), fileName), receiver);
        } catch (FileUpdateFailedException e) {
            status = e.getCode();
            error = e;
        } catch (IOException e) {
            status = FileUpdateFailedException.CLIENT_FAILED;
            error = RetrofitError.networkError(url, e);
        } catch (RuntimeException e) {
            // For example a malformed URL: still exactly one outcome is reported.
            status = FileUpdateFailedException.CLIENT_FAILED;
            error = e;
        }
        ContraUtils.log(TAG, "d", "Update of " + url + " ended with status " + status);

        if (receiver != null) {
            if (error == null) {
                FileUpdateProgressReceiver.sendCompleted(receiver, status == HttpURLConnection.HTTP_NOT_MODIFIED);
            } else {
                FileUpdateProgressReceiver.sendError(receiver, error);
            }
        }
        if (intent.getBooleanExtra(EXTRA_BACKGROUND, false)) {
            final int result = status;
            new Handler(Looper.getMainLooper()).post(() -> {
                LanravoAssetManager assetManager = LanravoApplicationDelegate.getAssetManager();
                if (assetManager != null) {
                    assetManager.onFileUpdateResult(id, result);
                } else {
                    ContraUtils.log(TAG, "w", "No asset manager to report update " + id + " to");
                }
            });
        }
    }

    /**
     * Requests the url and writes a new body over the destination.
     *
     * @return 200 when a new file was written, 304 when the local file is current
     * @throws FileUpdateFailedException with the HTTP status of a failed response, or
     *                                   CLIENT_FAILED when no client exists or a 304 arrives for a missing file
     * @throws IOException               when the request or the body fails
     */
    private int update(String url, File destination, @Nullable ResultReceiver receiver) throws FileUpdateFailedException, IOException {
        OkHttpClient client = LanravoApplicationDelegate.getOkHttpClient();
        if (client == null) {
            throw new FileUpdateFailedException("No HTTP client to update " + url);
        }
        if (receiver != null) {
            FileUpdateProgressReceiver.sendProgress(receiver, 0);
        }

        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            // From here on the interceptor may have stored this response's ETag, which must not
            // outlive a failure, or later requests would be answered 304 for a file we lack.
            try {
                if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    if (!destination.exists()) {
                        throw new FileUpdateFailedException("Not modified, but " + destination.getName() + " is missing");
                    }
                } else if (!response.isSuccessful()) {
                    throw new FileUpdateFailedException("Update of " + url + " failed with HTTP " + response.code(), response.code());
                } else {
                    writeBody(response.body(), destination, receiver);
                }
            } catch (FileUpdateFailedException | IOException | RuntimeException e) {
                removeETag(url);
                throw e;
            }
            if (receiver != null) {
                FileUpdateProgressReceiver.sendProgress(receiver, 100);
            }
            return response.code() == HttpURLConnection.HTTP_NOT_MODIFIED ? HttpURLConnection.HTTP_NOT_MODIFIED : HttpURLConnection.HTTP_OK;
        }
    }

    /**
     * Copies the body byte for byte into a temporary file beside the destination, then renames
     * it over the destination. The temporary name keeps the destination's version suffix, since
     * LanravoOTAPackage reads a version from every file in the OTA directory.
     */
    private void writeBody(ResponseBody body, File destination, @Nullable ResultReceiver receiver) throws FileUpdateFailedException, IOException {
        File directory = destination.getParentFile();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new FileUpdateFailedException("Unable to create " + directory);
        }
        File temp = new File(directory, destination.getName() + TEMP_SUFFIX);
        long length = body.contentLength();
        long written = 0;
        int lastProgress = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (receiver != null && length > 0) {
                    int progress = (int) (written * 100 / length);
                    if (progress > lastProgress && progress < 100) {
                        lastProgress = progress;
                        FileUpdateProgressReceiver.sendProgress(receiver, progress);
                    }
                }
            }
        } catch (IOException e) {
            temp.delete();
            throw e;
        }
        if (!temp.renameTo(destination)) {
            temp.delete();
            throw new FileUpdateFailedException("Unable to move the download to " + destination);
        }
    }

    /**
     * Drops the ETag that the interceptor stored for this url (one store with LanravoManager).
     */
    private void removeETag(String url) {
        LanravoPreferences.instance(this).removeETag(url);
    }
}
