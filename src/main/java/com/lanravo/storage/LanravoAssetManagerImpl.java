package com.lanravo.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.XmlParseHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Gets Asset Data from Assets Manager
 */
public class LanravoAssetManagerImpl implements LanravoAssetManager {

    private static final String ASSETS_SCHEME = "assets://";
    /**
     * Shared by every instance and never cleared. IDs are unique for the life of the process and
     * start at 1 in order of first request.
     */
    private static final Map<String, Integer> fileUpdateIds = new HashMap<>();

    @VisibleForTesting
    LanravoAssetManager.Component mAssetManagerComponent;

    /**
     * Keyed by file update id. An entry lives from the first observer registration until
     * onFileUpdateResult reports that id.
     */
    private SparseArray<List<FileUpdateObserver>> mObservers = new SparseArray<>();

    @Inject
    Context mContext;

    @Inject
    @NonNull
    XmlParseHelper mXmlParseHelper;

    /**
     * Close this buffer
     * @param readStream to close
     */
    private void close(Closeable readStream){
        // The reader is still null when opening the stream threw. That NullPointerException is
        // caught here, so callers can always close in finally.
        try {
            readStream.close();
        } catch (NullPointerException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return a String containing the data of a local file from assets scheme
     *
     * @param fileName The path at which this function if working with. All file paths are relative to the app assets path
     * @return A string containing the data of a local file
     */
    @NonNull
    private String getAssetDataString(@NonNull String fileName) {
        AssetManager am = mContext.getResources().getAssets();

        BufferedReader reader = null;

        try {
            InputStreamReader streamReader = new InputStreamReader(am.open(fileName));
            reader = new BufferedReader(streamReader);

            // The finally block still closes the reader after this return.
            return getDataString(reader);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }

        return "";
    }

    /**
     * Converts a Reader into a String
     * @param reader to read from
     * @return a String of the data
     */
    @NonNull
    private static String getDataString(BufferedReader reader) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        String nextLine;
        boolean firstLine = true;
        while ((nextLine = reader.readLine()) != null) {
            // readLine strips every line terminator, so both "\n" and "\r\n" input come back
            // joined by "\n", with no trailing newline.

            // Every line but the first is preceded by "\n", so leading empty lines are kept:
            // "\n\nx" is read back as "\n\nx".
            if (!firstLine) {
                stringBuilder.append("\n");
            }
            firstLine = false;
            stringBuilder.append(nextLine);
        }

        return stringBuilder.toString();
    }

    /**
     * Return a String containing the data of a local file. If the file does not exist, this function will return an empty String.
     *
     * @param fileName The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @return A string containing the data of a local file
     */
    @NonNull
    private String getFileDataString(@NonNull String fileName) {
       return getFileDataString(fileName, false);
    }

    /**
     * Return a String containing the data of a raw resource. If the resource cannot be read, this function will return an empty String.
     *
     * @param resourceId The ID of the raw resource to read
     * @return A string containing the data of the resource, or an empty String if it cannot be read
     */
    @NonNull
    private String getResourceDataString(int resourceId) {
        Resources resources = mContext.getResources();
        BufferedReader reader = null;

        try {
            InputStreamReader inputStreamReader = new InputStreamReader(resources.openRawResource(resourceId));
            reader = new BufferedReader(inputStreamReader);
            return getDataString(reader);

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            close(reader);
        }

        return "";
    }

    /**
     * Stores an Update Observer to Notify.
     * @param fileUpdateId Unique identifier that the download was based on
     * @param observer to store.
     */
    private void storeUpdateObserver(int fileUpdateId, @Nullable FileUpdateObserver observer) {
        if(observer == null) {
            return;
        }

        // The observer list holds strong references until the update finishes, so a Context here
        // would outlive its screen.
        if(observer instanceof Context) {
            throw new IllegalArgumentException("Unable to report Long-Running Task result to Context. This is a memory leak.");
        }

        List<FileUpdateObserver> observers = mObservers.get(fileUpdateId);

        if(observers == null) {
            observers = new ArrayList<>();
        }

        observers.add(observer);
        // The put is needed when a new list was just created. For an existing list it is a no-op
        // rewrite.
        mObservers.put(fileUpdateId, observers);
    }

    @Override
    public boolean deleteLocalFile(String fileName) {
        if (!existsLocalFile(fileName)) {
            return false;
        }

        // An absolute path (leading slash) is taken as is, as existsLocalFile does. Otherwise the
        // files directory is tried first. Only one copy is deleted, so a file present in both
        // directories keeps its no-backup copy.
        File file = fileName.startsWith("/") ? new File(fileName) : new File(mContext.getFilesDir(), fileName);

        if (file.exists()) {
            return file.exists() && file.delete();
        }

        return new File(mContext.getNoBackupFilesDir(), fileName).delete();
    }

    @Override
    public boolean existsLocalFile(@NonNull String fileName) {
        if (fileName.startsWith(ASSETS_SCHEME)) {

            fileName = fileName.substring(ASSETS_SCHEME.length());
            // The asset's own folder is listed, so a name in a subfolder is found too.
            int slash = fileName.lastIndexOf('/');
            try {
                return Arrays.asList(mContext.getResources().getAssets().list(slash < 0 ? "" : fileName.substring(0, slash)))
                        .contains(fileName.substring(slash + 1));
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }
        } else {
            File fileForFilesDirectory;

            // A leading slash marks an absolute path. Any other path is relative to the app files
            // directory.
            if (fileName.startsWith("/")) {
                fileForFilesDirectory = new File(fileName);
            } else {
                fileForFilesDirectory = new File(mContext.getFilesDir(), fileName);
            }

            if (fileForFilesDirectory.exists()) {
                return true;
            } else {
                // Falls back to the no-backup directory when the files directory has no such file.
                File fileForNoBackUpFilesDirectory = new File(mContext.getNoBackupFilesDir(), fileName);
                return fileForNoBackUpFilesDirectory.exists();
            }
        }
    }

    @Override
    public void forceUpdateLocalFile(final int id, @Nullable String urlString, @Nullable String fileName, OtaPackageType type, FileUpdateProgressReceiver receiver) {
        // A null url or path is reported to the receiver as an error and no service is started.
        // type must be non-null here because its name is read.
        if(urlString == null || fileName == null){
            ContraUtils.log(TAG, "e", String.format(Locale.getDefault(),
                    "(%s) forceUpdateLocalFile failed with invalid file path (url: %s, path: %s)",
                    "FILE_UPDATE", urlString, fileName));
            if(receiver != null){
                receiver.onError(new FileUpdateFailedException("Invalid path for type " + type.name()));
            }
            return;
        }
        FileUpdateIntentService.startUpdateWithProgress(mContext, id, urlString, fileName, type, receiver);
    }

    @NonNull
    @Override
    public String[] getDirectoryFileNames(String fileName) {
        File file;

        // Unlike the other lookups, relative paths here resolve only against the no-backup
        // directory.
        if (fileName.startsWith("/")) {
            file = new File(fileName);
        } else {
            file = new File(mContext.getNoBackupFilesDir(), fileName);
        }

        File[] files = file.listFiles();

        // listFiles returns null when the path is not a directory or cannot be read. Both cases
        // yield an empty array.
        if (files == null) {
            return new String[0];
        }

        final int filesLength = files.length;
        String[] fileNames = new String[filesLength];

        for (int i = 0; i < filesLength; i++) {
            File f = files[i];
            fileNames[i] = f.getName();
        }

        return fileNames;
    }

    @NonNull
    @Override
    public String getFileAbsolutePath(String path) {
        File file = new File(mContext.getNoBackupFilesDir(), path);

        // The no-backup directory wins. Otherwise the path is returned for an absolute path or for
        // the files directory, even if nothing exists there.
        if(!file.exists()){
            if(path.startsWith("/")){
                file = new File(path);
            }else {
                file = new File(mContext.getFilesDir(), path);
            }
        }

        return file.getAbsolutePath();
    }

    @Override
    public int getFileUpdateId(String fileName){
        if(!fileUpdateIds.containsKey(fileName)){
            // Size plus one stays unique because entries are never removed. For example, "a" then
            // "b" get 1 and 2, and asking for "a" again returns 1.
            fileUpdateIds.put(fileName, fileUpdateIds.size() + 1);
        }

        return fileUpdateIds.get(fileName);
    }

    @NonNull
    @Override
    public String getLocalFileDataString(@NonNull String fileName) {
        // Lookup order is: assets prefix, then no-backup directory, then absolute path, then files
        // directory. A missing file yields "".
        if (fileName.startsWith(ASSETS_SCHEME)) {
            fileName = fileName.substring(ASSETS_SCHEME.length());
            return getAssetDataString(fileName);
        } else {
            File assetFile = new File(mContext.getNoBackupFilesDir(), fileName);
            if(assetFile.exists()){
                return getFileDataString(assetFile.getAbsolutePath(), true);
            } else if (fileName.startsWith("/")){
                return getFileDataString(fileName, true);
            } else {
                return getFileDataString(fileName);
            }
        }
    }

    @Nullable
    @Override
    public <T extends XmlParseHelper.XmlParsable> T getResourceFileData(int resourceId, Class<T> clazz){
        return mXmlParseHelper.parse(mContext.getResources().getXml(resourceId), clazz);
    }

    @NonNull
    @Override
    public String getResourceFileDataString(int resourceId) {
        return getResourceDataString(resourceId);
    }

    @Override
    public boolean isMinimumFileSize(@NonNull String fileName, int minFileSize) {
        File file;

        if (fileName.startsWith("/")) {
            file = new File(fileName);
        } else {
            file = new File(mContext.getFilesDir(), fileName);
        }

        if(!file.exists()){
            file = new File(mContext.getNoBackupFilesDir(), fileName);
        }

        // The comparison is strict, so a file of exactly minFileSize bytes returns false. For
        // example, a minimum of 100 with a 100-byte file gives false.
        if (file.exists() && file.length() > minFileSize)
            return true;

        return false;
    }

    /**
     * Return a String containing the data of a local file. If the file does not exist, this function will return an empty String.
     *
     * @param fileName The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @param isAbsolutePath True if fileName is an absolute path
     * @return A string containing the data of a local file
     */
    @NonNull
    private String getFileDataString(String fileName, boolean isAbsolutePath) {
        File file;
        if(isAbsolutePath) {
            file = new File(fileName);
        } else {
            file = new File(mContext.getFilesDir(), fileName);
        }

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            return getDataString(reader);

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            close(reader);
        }

        return "";
    }

    @Override
    public void onFileUpdateResult(int fileUpdateId, Integer status) {
        // status is unboxed for each observer call, so a null status throws once any observer is
        // registered.
        List<FileUpdateObserver> observers = mObservers.get(fileUpdateId);

        if(observers == null || observers.size() == 0) {
            // No observers registered for this update
            return;
        }

        for(FileUpdateObserver observer : observers) {
            observer.onUpdateResult(fileUpdateId, status);
        }

        // Observers are dropped after one report, so a later result for the same id reaches no one
        // unless observers register again.
        mObservers.remove(fileUpdateId);
    }

    @Override
    public void updateLocalFile(int id, @Nullable String urlString, @Nullable String fileName, @Nullable FileUpdateObserver observer, OtaPackageType type) {
        // restartService is always passed as true, but the overload ignores it.
        updateLocalFile(id, urlString, fileName, observer, true, type);
    }

    @Override
    public void updateLocalFile(int id, @Nullable String urlString, @Nullable String fileName, @Nullable FileUpdateObserver observer, boolean restartService, OtaPackageType type) {
        if(urlString == null || fileName == null){
            ContraUtils.log(TAG, "e", String.format(Locale.getDefault(),
                    "(%s) updateLocalFile failed with invalid file path (url: %s, path: %s)",
                    "FILE_UPDATE", urlString, fileName));
            return;
        }
        // The observer is stored before the service starts, so the result for this id finds it
        // registered.
        storeUpdateObserver(id, observer);
        FileUpdateIntentService.startUpdateOnBackground(mContext, id, urlString, fileName, type);
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, LanravoAssetManager assetManager) {
        // The assetManager passed in is the instance bound in the graph. It need not be the object
        // being injected.
        mAssetManagerComponent = component.assetManagerBuilder()
                .lanravoAssetManager(assetManager)
                .managerModule(new ManagerModule())
                .build();

        mAssetManagerComponent.inject(this);
    }

    public static class ThemeManagerImpl implements LanravoAssetManager.ThemeManager {


        @VisibleForTesting
        ThemeManager.Component mThemeComponent;


        @Override
        public void inject(LanravoApplicationDelegate.AppComponent component, LanravoAssetManager.ThemeManager themeManager) {
            mThemeComponent = component.themeBuilder()
                    .themeManager(themeManager)
                    .managerModule(new ManagerModule())
                    .build();

            mThemeComponent.inject(this);
        }
    }
}
