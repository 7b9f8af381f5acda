// Stand-in for grafika's com.android.grafika.gles.EglCore. This is a stand-in: it makes EGL handles but
// nothing is rendered or presented.
package com.android.grafika.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * EGL state for one thread. The display, config, context and window surfaces come from EGL14 (an
 * EGLSurface cannot be made any other way); the rest is bookkeeping: the window surface behind each
 * EGL surface, the current surface, and the last presentation time set on each surface.
 */
public class EglCore {

    /** Window surfaces must be usable as video encoder input. */
    public static final int FLAG_RECORDABLE = 0x01;

    private final EGLDisplay mDisplay;
    private final EGLConfig mConfig;

    /** EGL surface → the window surface (a Surface) it was made for. Keyed by identity. */
    private final Map<EGLSurface, Object> mWindowSurfaces = new IdentityHashMap<>();
    /** EGL surface → last presentation time in nanoseconds. */
    private final Map<EGLSurface, Long> mPresentationTimes = new IdentityHashMap<>();
    private EGLSurface mCurrentSurface;

    /**
     * Sets up an RGBA8888 GLES 2 context, sharing with sharedContext when it is not null, and
     * recordable when flags has FLAG_RECORDABLE.
     */
    public EglCore(EGLContext sharedContext, int flags) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mDisplay, version, 0, version, 1);

        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE, 0,
                EGL14.EGL_NONE
        };
        if ((flags & FLAG_RECORDABLE) != 0) {
            attribs[attribs.length - 3] = EGLExt.EGL_RECORDABLE_ANDROID;
            attribs[attribs.length - 2] = 1;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, configs.length, numConfigs, 0);
        mConfig = configs[0];

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGL14.eglCreateContext(mDisplay, mConfig,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
    }

    /**
     * Makes an EGL surface for a Surface (or SurfaceTexture) and keeps the pair.
     */
    public EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, surfaceAttribs, 0);
        synchronized (this) {
            mWindowSurfaces.put(eglSurface, surface);
        }
        return eglSurface;
    }

    public synchronized void makeCurrent(EGLSurface eglSurface) {
        mCurrentSurface = eglSurface;
    }

    /**
     * Forgets the surface; if it was current, no surface is current afterwards.
     */
    public synchronized void releaseSurface(EGLSurface eglSurface) {
        mWindowSurfaces.remove(eglSurface);
        mPresentationTimes.remove(eglSurface);
        if (mCurrentSurface == eglSurface) {
            mCurrentSurface = null;
        }
    }

    /**
     * Nothing is presented; returns whether the surface is one this core made and still holds.
     */
    public synchronized boolean swapBuffers(EGLSurface eglSurface) {
        return mWindowSurfaces.containsKey(eglSurface);
    }

    /**
     * Releases the core: every surface is forgotten and none is current. It is not used afterwards.
     */
    public synchronized void release() {
        mWindowSurfaces.clear();
        mPresentationTimes.clear();
        mCurrentSurface = null;
    }

    public synchronized void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        mPresentationTimes.put(eglSurface, nsecs);
    }
}
