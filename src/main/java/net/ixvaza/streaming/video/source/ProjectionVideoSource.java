/*
 * Connects a MediaCodec encoder to a screen recorder elsewhere in the app. Before the codec
 * starts, it reads the frame size from the codec, creates the codec's input surface and announces
 * both in a local broadcast. Before stop, it sends a stop broadcast carrying the same surface and
 * waits for receivers to run, and after stop it releases the surface. Most other VideoSource hooks
 * do nothing here, the color check rejects every format, and the test hooks return null.
 */
package net.ixvaza.streaming.video.source;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import net.ixvaza.streaming.hw.NV21Convertor;

/**
 * Video source that hands the encoder's input surface to the screen recorder
 * through local broadcasts.
 */
public class ProjectionVideoSource extends VideoSource {

    /**
     * Broadcast actions used to talk to the recorder; this class itself only sends
     * NEW_RECORDING_SURFACE and STOP_RECORDING_SURFACE.
     */
    public static final String RESUME_RECORDING = "com.lanravo.replay.recording.resume_recording";
    public static final String SUSPEND_RECORDING = "com.lanravo.replay.recording.suspend_recording";
    public static final String NEW_RECORDING_SURFACE = "com.lanravo.replay.recording.new_recording_surface";
    public static final String STOP_RECORDING_SURFACE = "com.lanravo.replay.recording.stop_recording_service";

    /**
     * Intent extra keys: the Surface goes under SURFACE_KEY and the Point size under
     * SURFACE_SIZE_KEY.
     */
    public static final String SURFACE_KEY = "surface";
    public static final String SURFACE_SIZE_KEY = "surface_size";

    private static HandlerThread sHandlerThread;
    private static Handler staticHandler;

    /**
     * Filled in by beforeMediaCodecStart; if setSurface is called before that, the broadcast
     * carries a null size.
     */
    private Point mVideoSize;
    private Surface mSurface;

    private static Surface sPersistentSurface;
    private static String TAG = ProjectionVideoSource.class.getSimpleName();

    /**
     * Holds the application context, not the caller's context, so this source does not keep an
     * activity alive.
     */
    private WeakReference<Context> mApplication;

    private Intent mSurfaceIntent;

    @SuppressLint("NewApi")
    public ProjectionVideoSource(Context context, int resultCode, Intent mediaProjectionPermissionResultData) {
        super();
        mApplication = new WeakReference<>(context.getApplicationContext());
    }

    @SuppressLint("NewApi")
    @Override
    public void afterStop() {
        // Runs after beforeStop's synchronous broadcast, so receivers have already handled the
        // stop before the surface is released.
        if (mSurface != null) mSurface.release();
        mSurface = null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void beforeMediaCodecStart(MediaCodec mediaCodec) {
        // The codec must already be configured, since createInputSurface is only valid between
        // configure and start; a codec set to 1280x720 yields Point(1280, 720).
        MediaFormat mediaFormat = mediaCodec.getOutputFormat();
        mVideoSize = new Point(
                mediaFormat.getInteger(MediaFormat.KEY_WIDTH),
                mediaFormat.getInteger(MediaFormat.KEY_HEIGHT)
        );
        setSurface(mediaCodec.createInputSurface());
    }

    public void setSurface(Surface surface) {
        // A null surface only clears the field and sends no broadcast.
        mSurface = surface;
        if (mSurface != null) {
            mSurfaceIntent = new Intent(NEW_RECORDING_SURFACE);
            mSurfaceIntent.putExtra(SURFACE_KEY, mSurface);
            mSurfaceIntent.putExtra(SURFACE_SIZE_KEY, mVideoSize);

            // Asynchronous delivery: receivers get the surface on a later main-thread pass, not
            // inside this call.
            LocalBroadcastManager.getInstance(mApplication.get()).sendBroadcast(mSurfaceIntent);
        }
    }

    @Override
    public void beforeStop() {
        // Replaces the stored intent with a stop intent that reuses the current surface, which may
        // be null if none was set.
        mSurfaceIntent = new Intent(STOP_RECORDING_SURFACE);
        mSurfaceIntent.putExtra(SURFACE_KEY, mSurface);
        // sendBroadcastSync runs the matching receivers before returning, so the recorder can stop
        // drawing before afterStop releases the surface.
        LocalBroadcastManager.getInstance(mApplication.get()).sendBroadcastSync(mSurfaceIntent);
    }

    @Override
    public void afterStart() {
    }

    @Override
    public void startPreview() {
    }

    @Override
    public void stopPreview() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void resetMediaCodec(MediaCodec mediaCodec) {
    }

    @Override
    public void beforeMediaRecorder() {
    }

    @Override
    public void afterMediaRecorder(MediaRecorder mediaRecorder) {
    }

    @Override
    public boolean isColorFormatValid(int color) {
        // Returning false rejects every color format; input arrives through the surface rather
        // than as raw frame buffers.
        return false;
    }

    @Override
    public void initializeMediaRecorder(MediaRecorder mediaRecorder) {
    }

    @Override
    public void initializeMediaFormat(MediaFormat mediaFormat) {
    }

    @Override
    public void beforeEncodeWithMediaCodecMethod1() {
    }

    @SuppressLint("NewApi")
    @Override
    public void beforeEncodeWithMediaCodecMethod2() {
    }

    @Override
    public void afterEncodeWithMediaCodecMethod1(NV21Convertor convertor, MediaCodec mediaCodec) {
    }

    @Override
    public void afterEncodeWithMediaCodecMethod2(MediaCodec mediaCodec) {
    }

    @Override
    public Map<String, Object> beforeTestMediaRecorderApi() {
        // Returns null because this source supplies no recorder test settings.
        return null;
    }

    @Override
    public void afterTestMediaRecorderApi(Map<String, Object> config) {
    }

    @Override
    public void beforeTestMediaCodecApi() {
    }

    @Override
    public Map<String, Object> afterTestMediaRecorderApiPrepared(Map<String, Object> paramsMap, MediaRecorder mediaRecorder) {
        return null;
    }

    @Override
    public Map<String, Object> afterTestMediaRecorderApiStarted(Map<String, Object> params, MediaRecorder mediaRecorder) {
        return null;
    }

}
