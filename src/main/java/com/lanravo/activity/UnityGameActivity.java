/*
 * Wraps a Unity player so that, when replay recording is on, Unity renders into an off-screen
 * SurfaceTexture instead of its window. A dedicated handler thread then copies each frame to the
 * real window and, on every other frame, into a recording surface that arrives by local broadcast.
 * setupSurfaceView uses reflection to swap the SurfaceView's holder for LanravoSurfaceHolder,
 * which receives the real surface events and forwards them to Unity's callbacks. EGL work runs on
 * the handler thread, and state shared with the UI thread and the broadcast receiver is guarded by
 * locking on the activity. The EglCore must be created on that thread before initOpenGL runs on
 * surface creation; a recording surface that arrives earlier is held until then.
 */
package com.lanravo.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.grafika.gles.EglCore;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.Texture2dProgram;
import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.MatchInfo;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.ViewUtils;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import net.ixvaza.streaming.rtp.RtpSocket;
import net.ixvaza.streaming.video.source.ProjectionVideoSource;

public class UnityGameActivity extends UnityPlayerActivity {

    static final String TAG = "UnityGameActivity";


    /**
     * Created on the handler thread with FLAG_RECORDABLE, and released only in onDestroy.
     */
    private EglCore mEglCore;
    private FullFrameRect mFrameBlit;
    private EGLSurface mOutputEGLSurface;
    private EGLSurface mRecordingEGLSurface;
    /**
     * Surface backed by mSurfaceTexture; in recording mode getSurface hands this to Unity as its
     * render target.
     */
    private Surface mSurfaceTextureSurface;
    private SurfaceTexture mSurfaceTexture;
    private SurfaceView mSurfaceView;
    private LanravoSurfaceHolder mSurfaceHolder;
    /**
     * The SurfaceView's real window surface, captured in surfaceCreated and wrapped into
     * mOutputEGLSurface by initOpenGL.
     */
    private Surface mOutputSurface;
    /**
     * Texture name from mFrameBlit.createTextureObject; mSurfaceTexture streams Unity's frames
     * into it.
     */
    private int mTextureId;
    /**
     * Recording viewport size, computed in setupRecordingSurface from the broadcast size and the
     * view's aspect ratio.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Window size from the last surfaceChanged in recording mode; nothing shown reads it.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Counts frames drawn by onFrameAvailable; only even counts go to the recording surface.
     */
    private int mFrameNum;
    /**
     * Receives the SurfaceTexture's 4x4 transform for each frame, which is reused for both the
     * window draw and the recording draw.
     */
    private float[] mTempMatrix = new float[16];


    /**
     * Looper of the single GL thread; every EGL call in this class is posted here.
     */
    private Handler mHandler;


    BroadcastReceiver mBroadcastReceiver;
    IntentFilter mIntentFilter;


    private View mPauseOverlay;

    /**
     * Set on the UI thread in the surface callbacks and read on the GL thread in onFrameAvailable,
     * hence volatile.
     */
    volatile boolean mIsDrawing;
    /**
     * Set from the launch intent, then recomputed in onStart; when false the holder passes
     * everything straight to the real surface.
     */
    boolean mShouldRecord = false;
    /**
     * Set when a stop-recording broadcast arrives, so the next onStop tears down GL; cleared on
     * every onStop.
     */
    boolean mIsExiting;

    private boolean mIsRecording;
    /**
     * Recording surface and size that arrived before mEglCore existed, kept until initOpenGL
     * applies them.
     */
    private Point mRecordingSize;
    private Surface mRecordingSurface;


    /**
     * Depth-first search in child order that returns the first SurfaceView found, the target
     * itself included, or null if the tree has none.
     */
    private SurfaceView findSurfaceView(View target) {
        if (target instanceof SurfaceView) return (SurfaceView) target;

        if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView result = findSurfaceView(group.getChildAt(i));
                if (result != null) return result;
            }
        }

        return null;
    }

    /**
     * Must run on the handler thread after the EglCore creation runnable, which is posted earlier
     * to the same looper and so runs first. The window EGL surface is rebuilt on every call. The
     * blitter, external texture and SurfaceTexture are only rebuilt after releaseOpenGL has
     * cleared mFrameBlit, so they survive a surface destroy and re-create.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initOpenGL() {
        ContraUtils.log(TAG, "d", "OpenGL INITED");

        mOutputEGLSurface = mEglCore.createWindowSurface(mOutputSurface);
        mEglCore.makeCurrent(mOutputEGLSurface);

        if (mFrameBlit == null) {
            mFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mTextureId = mFrameBlit.createTextureObject();

            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glDisable(GLES20.GL_CULL_FACE);

            mSurfaceTexture = new SurfaceTexture(mTextureId);
            // Frame callbacks are delivered on mHandler, so onFrameAvailable draws on the thread
            // that owns the EGL context.
            mSurfaceTexture.setOnFrameAvailableListener(mSurfaceHolder, mHandler);

            mSurfaceTextureSurface = new Surface(mSurfaceTexture);
        }

        // Applies a recording surface that the broadcast receiver stored because mEglCore did not
        // exist yet.
        if (mRecordingSurface != null) {
            setupRecordingSurface(mRecordingSurface, mRecordingSize);
        }
    }

    /**
     * Does nothing unless recording; the EglCore is made on the handler thread so that its context
     * belongs to that thread.
     */
    private void initRecordingSurface() {
        if (isUsingRecordingSurface()) {
            if (mHandler == null) {
                // There is one handler thread, created lazily and reused by every later call until
                // onDestroy quits it.
                HandlerThread handlerThread = new HandlerThread("com.lanravo.LanravoActivity");
                handlerThread.start();
                mHandler = new Handler(handlerThread.getLooper());
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first run creates the core; later starts reuse it.
                    if (mEglCore == null) mEglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
                }
            });
        }
    }

    private boolean isUsingRecordingSurface() {
        return mShouldRecord;
    }

    /**
     * A missing extra counts as not recording.
     */
    private void processIntent(Intent intent) {
        mShouldRecord = intent.getBooleanExtra("com.lanravo.sdk.RECORD_REPLAY", false);

        ContraUtils.log(TAG, "d", "Intent PROCESSED: Should Record: " + mShouldRecord);

        initRecordingSurface();
    }

    /**
     * This runs on the handler thread when the activity stops after recording ended, and at
     * destroy. mEglCore itself is kept for reuse until onDestroy releases it.
     */
    private synchronized void releaseOpenGL() {
        if (mEglCore == null) return;
        ContraUtils.log(TAG, "d", "OpenGL RELEASED");

        if (mOutputEGLSurface != null) mEglCore.releaseSurface(mOutputEGLSurface);
        mOutputEGLSurface = null;

        if (mSurfaceTextureSurface != null) mSurfaceTextureSurface.release();
        mSurfaceTextureSurface = null;

        if (mSurfaceTexture != null) mSurfaceTexture.release();
        mSurfaceTexture = null;
        mTextureId = 0;

        // Clearing mFrameBlit makes the next initOpenGL rebuild the texture, SurfaceTexture and
        // its Surface.
        if (mFrameBlit != null) mFrameBlit.release(false);
        mFrameBlit = null;

        if (mRecordingEGLSurface != null) mEglCore.releaseSurface(mRecordingEGLSurface);

        mOutputSurface = null;
        mRecordingEGLSurface = null;
    }

    /**
     * Runs on the handler thread under the activity lock, so it cannot overlap a frame being
     * drawn. It mutates the caller's Point in place, and clearing mRecordingSurface stops
     * initOpenGL from applying the same surface again.
     */
    private synchronized void setupRecordingSurface(Surface recordingSurface, Point size) {
        ContraUtils.log(TAG, "d", "Recording STARTED");

        if (mRecordingEGLSurface != null) mEglCore.releaseSurface(mRecordingEGLSurface);
        mRecordingEGLSurface = mEglCore.createWindowSurface(recordingSurface);

        // Match the view's aspect ratio, rounding the height to a multiple of 16
        size.y = (int) ((double) size.x * mSurfaceView.getHeight() / mSurfaceView.getWidth());
        size.y = (int) Math.round(size.y / 16.0) * 16;
        mVideoWidth = size.x;
        mVideoHeight = size.y;

        mRecordingSurface = null;
        mIsRecording = true;
    }

    /**
     * Called after each setContentView and, if no view was found by then, from onPostCreate. If
     * reflection throws, the stack trace is printed and the original holder stays in place.
     */
    private void setupSurfaceView() {
        View rootView = findViewById(android.R.id.content);
        ContraUtils.log(TAG, "d", "SETUP SURFACE");

        mSurfaceView = findSurfaceView(rootView);
        if (mSurfaceView != null) {
            try {
                // Swap the SurfaceView's holder for one that can redirect rendering to a texture
                Field surfaceHolderField = SurfaceView.class.getDeclaredField("mSurfaceHolder");
                surfaceHolderField.setAccessible(true);

                SurfaceHolder oldSurfaceHolder = (SurfaceHolder) surfaceHolderField.get(mSurfaceView);
                mSurfaceHolder = new LanravoSurfaceHolder(oldSurfaceHolder);

                Field callbacksField = SurfaceView.class.getDeclaredField("mCallbacks");
                callbacksField.setAccessible(true);

                // A copy is walked, since removeCallback changes the view's own list.
                ArrayList<SurfaceHolder.Callback> callbacks = new ArrayList<SurfaceHolder.Callback>((ArrayList<SurfaceHolder.Callback>) callbacksField.get(mSurfaceView));
                for (Iterator<SurfaceHolder.Callback> it = callbacks.iterator(); it.hasNext(); ) {
                    SurfaceHolder.Callback callback = it.next();
                    // Unity's callbacks move onto the wrapper, so they hear only what the wrapper
                    // forwards.
                    oldSurfaceHolder.removeCallback(callback);
                    mSurfaceHolder.addCallback(callback);
                }

                // The wrapper registers itself on the real holder, so it still receives the real
                // surface events.
                oldSurfaceHolder.addCallback(mSurfaceHolder);

                // After this, getHolder on the view returns the wrapper.
                surfaceHolderField.set(mSurfaceView, mSurfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False when there is no match info or the match does not use server sync.
     */
    private boolean shouldMakeYojimboCall() {
        MatchInfo matchInfo = Lanravo.getMatchInfo(this);
        return matchInfo != null && matchInfo.isLanravoServerSync();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed unless the preferences allow exit.
        if (LanravoPreferences.instance(this).isExitAllowed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver is registered and the intent processed before super.onCreate, which is
        // where the Unity player activity builds its view, so the recording flag and handler
        // thread already exist.
        mBroadcastReceiver = new ActivityBroadcastReceiver();
        mIntentFilter = new IntentFilter(ProjectionVideoSource.NEW_RECORDING_SURFACE);
        mIntentFilter.addAction(ProjectionVideoSource.STOP_RECORDING_SURFACE);

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mBroadcastReceiver, mIntentFilter);

        processIntent(getIntent());

        // Inflated once here; onPause adds it to the decor view and onResume removes it.
        mPauseOverlay = View.inflate(this, R.layout.background, null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);

        // The GL thread and its EGL context live as long as this activity.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseOpenGL();
                    if (mEglCore != null) mEglCore.release();
                }
            });
            mHandler.getLooper().quitSafely();
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    @Override
    protected void onPause() {
        ViewUtils.addToDecorView(this, mPauseOverlay);
        super.onPause();

        // The sync bridge is told only while a match is current and its info asks for server sync.
        if (LanravoContext.getCurrentMatch() != null && shouldMakeYojimboCall()) {
            ContraUtils.log(TAG, "d", "onPause, notifying sync bridge");
            YojimboSyncBridge.onActivityPaused();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Covers the case where no setContentView call found a SurfaceView.
        if (mSurfaceView == null) {
            setupSurfaceView();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewUtils.removeFromDecorView(this, mPauseOverlay);

        if (LanravoContext.getCurrentMatch() != null && shouldMakeYojimboCall()) {
            ContraUtils.log(TAG, "d", "onResume, notifying sync bridge");
            YojimboSyncBridge.onActivityResumed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Overrides the value taken from the intent in onCreate or onNewIntent.
        mShouldRecord = Lanravo.isMatchInProgress() && ReplayUtil.isReplayRecordingEnabled(this, LanravoContext.getCurrentMatch(), LanravoContext.getCurrentTournament(), true);
        ContraUtils.log(TAG, "d", "Unity Game Activity started. Recording replay: " + mShouldRecord);

        initRecordingSurface();
    }

    @Override
    protected void onStop() {
        // mIsExiting is only set after a recording started, which required mHandler, so the post
        // here has a handler.
        if (mIsExiting) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    releaseOpenGL();
                }
            });

            // Turning recording off means the next surface is used directly by Unity.
            mShouldRecord = false;
        }

        mIsExiting = false;

        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupSurfaceView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupSurfaceView();
    }

    /**
     * Runs on the main thread. It hands recording surfaces to the GL thread and stops recording;
     * broadcasts are ignored while not recording.
     */
    private class ActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isUsingRecordingSurface()) {
                return;
            }

            synchronized (UnityGameActivity.this) {
                if (intent.getAction().equals(ProjectionVideoSource.NEW_RECORDING_SURFACE)) {
                    final Surface surface = intent.getParcelableExtra(ProjectionVideoSource.SURFACE_KEY);
                    final Point size = intent.getParcelableExtra(ProjectionVideoSource.SURFACE_SIZE_KEY);

                    // mEglCore is created asynchronously on the handler thread, so an early
                    // surface is parked for initOpenGL instead.
                    if (mEglCore == null) {
                        mRecordingSurface = surface;
                        mRecordingSize = size;
                    } else {
                        mHandler.post(new Runnable() {
                            public void run() {
                                setupRecordingSurface(surface, size);
                            }
                        });
                    }

                } else if (intent.getAction().equals(ProjectionVideoSource.STOP_RECORDING_SURFACE)) {
                    // A stop without an active recording is ignored, leaving mIsExiting unchanged.
                    if (!mIsRecording) {
                        return;
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecordingEGLSurface != null)
                                mEglCore.releaseSurface(mRecordingEGLSurface);
                            mRecordingEGLSurface = null;
                        }
                    });

                    ContraUtils.log(TAG, "d", "Recording STOPPED");
                    mIsRecording = false;
                    // Defers full GL release to the next onStop.
                    mIsExiting = true;
                }
            }
        }

    }

    /**
     * Stands in for the SurfaceView's holder. When not recording it passes the real surface and
     * events through. When recording it gives Unity the texture-backed surface and draws each
     * frame itself. Forwarded callbacks run on the UI thread while holding the mCallbacks lock.
     */
    class LanravoSurfaceHolder implements SurfaceHolder, SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback {
        final ArrayList<Callback> mCallbacks = new ArrayList<Callback>();
        SurfaceHolder mTarget;

        LanravoSurfaceHolder(SurfaceHolder target) {
            mTarget = target;
        }

        private void postSurfaceChanged(final int format, final int width, final int height) {
            // Posted through the view, like the other notifications, so callbacks always run on
            // the main thread.
            mSurfaceView.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Iterator<Callback> it = mCallbacks.iterator(); it.hasNext(); ) {
                            SurfaceHolder.Callback callback = it.next();
                            callback.surfaceChanged(LanravoSurfaceHolder.this, format, width, height);
                        }
                    }
                }

            });
        }

        private void postSurfaceCreated() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Iterator<Callback> it = mCallbacks.iterator(); it.hasNext(); ) {
                            SurfaceHolder.Callback callback = it.next();
                            // mSurfaceHolder is this same wrapper once setupSurfaceView succeeded.
                            callback.surfaceCreated(mSurfaceHolder);
                        }
                    }
                }
            });
        }

        private void postSurfaceDestroyed() {
            // Cleared at once, before the callbacks run, so that onFrameAvailable stops drawing.
            mIsDrawing = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCallbacks) {
                        for (Iterator<Callback> it = mCallbacks.iterator(); it.hasNext(); ) {
                            SurfaceHolder.Callback callback = it.next();
                            callback.surfaceDestroyed(LanravoSurfaceHolder.this);
                        }
                    }
                }
            });
        }

        @Override
        public void addCallback(Callback callback) {
            synchronized (mCallbacks) {
                // A callback added twice is kept once, so each event reaches it only once.
                if (mCallbacks.contains(callback))
                    return;
                mCallbacks.add(callback);
            }
        }

        @Override
        public Surface getSurface() {
            // In recording mode this is null until initOpenGL has run; surfaceCreated notifies
            // callbacks only after that.
            return isUsingRecordingSurface() ? mSurfaceTextureSurface : mTarget.getSurface();
        }

        @Override
        public Rect getSurfaceFrame() {
            return mTarget.getSurfaceFrame();
        }

        @Override
        public boolean isCreating() {
            return mTarget.isCreating();
        }

        @Override
        public Canvas lockCanvas() {
            return mTarget.lockCanvas();
        }

        /**
         * Runs on the handler thread under the activity lock shared with releaseOpenGL,
         * setupRecordingSurface and surfaceDestroyed. It skips frames after the surface is
         * destroyed or before the output EGL surface exists; skipped frames do not advance
         * mFrameNum.
         */
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTex) {
            synchronized (UnityGameActivity.this) {
                if (!mIsDrawing || mOutputEGLSurface == null) {
                    return;
                }

                mEglCore.makeCurrent(mOutputEGLSurface);

                // Latches Unity's newest frame into the external texture; the timestamp read below
                // belongs to this frame.
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTempMatrix);

                int viewHeight = mSurfaceView.getMeasuredHeight();
                // The window copy fills the view's measured size, while the recording copy below
                // uses mVideoWidth by mVideoHeight.
                GLES20.glViewport(0, 0, mSurfaceView.getMeasuredWidth(), viewHeight);

                mFrameBlit.drawFrame(mTextureId, mTempMatrix);
                long timeFrameAvailable = mSurfaceTexture.getTimestamp();

                mEglCore.swapBuffers(mOutputEGLSurface);

                // Record every other frame unless the stream is throttled
                if (mIsRecording && mFrameNum % 2 == 0 && mRecordingEGLSurface != null && !RtpSocket.isThrottled()) {
                    mEglCore.makeCurrent(mRecordingEGLSurface);
                    GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);

                    mFrameBlit.drawFrame(mTextureId, mTempMatrix);

                    // The SurfaceTexture timestamp becomes the encoder presentation time, so
                    // recorded frames keep their original timing.
                    mEglCore.setPresentationTime(mRecordingEGLSurface, timeFrameAvailable);
                    mEglCore.swapBuffers(mRecordingEGLSurface);
                }

                mFrameNum++;
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            synchronized (mCallbacks) {
                mCallbacks.remove(callback);
            }
        }

        @Override
        public void setFixedSize(int width, int height) {
            mTarget.setFixedSize(width, height);
        }

        @Override
        public void setFormat(int format) {
            mTarget.setFormat(format);
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            mTarget.setKeepScreenOn(screenOn);
        }

        @Override
        public void setSizeFromLayout() {
            mTarget.setSizeFromLayout();
        }

        @Override
        public void setType(int type) {
            mTarget.setType(type);
        }

        /**
         * In recording mode, the texture's buffer size follows the window size so Unity renders at
         * the new size. The frame listener is attached again because surfaceDestroyed removed it.
         * Callbacks hear of the change only after both steps.
         */
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, final int format, final int width, final int height) {
            ContraUtils.log(TAG, "d", "Surface CHANGED");

            if (!isUsingRecordingSurface()) {
                postSurfaceChanged(format, width, height);
            } else {
                mHandler.post(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.setDefaultBufferSize(width, height);
                        }

                        mWidth = width;
                        mHeight = height;
                        postSurfaceChanged(format, width, height);

                        if (mSurfaceTexture != null) mSurfaceTexture.setOnFrameAvailableListener(LanravoSurfaceHolder.this, mHandler);
                    }
                });
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ContraUtils.log(TAG, "d", "Surface CREATED");

            // The real surface is captured before any posting, so initOpenGL wraps the current
            // window.
            mOutputSurface = mTarget.getSurface();

            mIsDrawing = true;

            if (!isUsingRecordingSurface()) {
                postSurfaceCreated();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // initOpenGL runs first, so Unity's surfaceCreated sees a non-null texture
                        // surface from getSurface.
                        initOpenGL();
                        postSurfaceCreated();
                    }
                });
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Holding the activity lock waits out any frame being drawn before drawing is turned
            // off.
            synchronized (UnityGameActivity.this) {
                ContraUtils.log(TAG, "d", "Surface DESTROYED");

                if (!isUsingRecordingSurface()) {
                    postSurfaceDestroyed();
                } else {
                    if (mSurfaceTexture != null) {
                        // Detaching the listener stops frame callbacks until surfaceChanged
                        // attaches it again.
                        mSurfaceTexture.setOnFrameAvailableListener(null, mHandler);
                    }

                    mIsDrawing = false;

                    // Only the window EGL surface is dropped; the texture and SurfaceTexture are
                    // kept for the next surfaceCreated.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mOutputEGLSurface != null) mEglCore.releaseSurface(mOutputEGLSurface);
                            mOutputEGLSurface = null;
                        }
                    });

                    // Unlike the posted path, callbacks run here on the calling thread, so they
                    // learn of the loss before this method returns.
                    synchronized (mCallbacks) {
                        for (Iterator<Callback> it = mCallbacks.iterator(); it.hasNext(); ) {
                            SurfaceHolder.Callback callback = it.next();
                            callback.surfaceDestroyed(mSurfaceHolder);
                        }
                    }
                }
            }
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            mTarget.unlockCanvasAndPost(canvas);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return mTarget.lockCanvas(dirty);
        }

    }

}
