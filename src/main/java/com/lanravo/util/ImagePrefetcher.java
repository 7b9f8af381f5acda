package com.lanravo.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;

import javax.inject.Inject;

/**
 * Downloads the images of the prefetch list into Picasso's cache, so screens show them at once.
 * The list (image-prefetch-list.json) is a JSON array of image URLs:
 * {@code ["https://cdn.example/a.png", "https://cdn.example/b.png"]}.
 */
public class ImagePrefetcher {

    private static final String TAG = "ImagePrefetcher";

    /**
     * Progress of one prefetch run. Calls come on the main thread: onInitialize first, then one
     * onImageDownloaded per image (whether or not it could be fetched), then exactly one of
     * onCompletion (every image fetched) or onError.
     */
    public interface Callback {
        void onInitialize(int totalImages);

        void onImageDownloaded();

        void onError(Exception e);

        void onCompletion();
    }

    @Inject
    public ImagePrefetcher() {
    }

    /**
     * Fetches every image of the list. A null or empty list completes at once with 0 images; a
     * list that is not a JSON array of strings reports 0 images and the parse error.
     */
    public void prefetchImages(@Nullable String json, @NonNull Context context, @NonNull final Callback callback) {
        if (json == null || json.trim().isEmpty()) {
            callback.onInitialize(0);
            callback.onCompletion();
            return;
        }

        final String[] urls;
        try {
            JSONArray array = new JSONArray(json);
            urls = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                urls[i] = array.getString(i);
            }
        } catch (JSONException e) {
            ContraUtils.log(TAG, "e", "Image prefetch list is not a JSON array of URLs: " + e.getMessage());
            callback.onInitialize(0);
            callback.onError(e);
            return;
        }

        callback.onInitialize(urls.length);
        if (urls.length == 0) {
            callback.onCompletion();
            return;
        }

        ContraUtils.log(TAG, "d", "Prefetching " + urls.length + " images");
        Progress progress = new Progress(urls.length, callback);
        for (String url : urls) {
            Picasso.get().load(url).fetch(progress);
        }
    }

    /**
     * Counts Picasso's answers (delivered on the main thread) and ends the run after the last
     * one, with the first error if any image failed.
     */
    private static class Progress implements com.squareup.picasso.Callback {
        private final Callback callback;
        private int remaining;
        private Exception firstError;

        Progress(int total, Callback callback) {
            this.remaining = total;
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            imageDone();
        }

        @Override
        public void onError(Exception e) {
            ContraUtils.log(TAG, "w", "Image prefetch failed: " + e.getMessage());
            if (firstError == null) {
                firstError = e;
            }
            imageDone();
        }

        private void imageDone() {
            callback.onImageDownloaded();
            remaining--;
            if (remaining == 0) {
                if (firstError == null) {
                    callback.onCompletion();
                } else {
                    callback.onError(firstError);
                }
            }
        }
    }
}
