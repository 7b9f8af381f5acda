// Stand-in for grafika's com.android.grafika.gles.FullFrameRect. This is a stand-in: it draws nothing.
package com.android.grafika.gles;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Blits a texture over the whole viewport. The stand-in hands out texture ids and counts the
 * frames it is asked to draw.
 */
public class FullFrameRect {

    /** Texture ids are unique across all instances, starting at 1 (0 is "no texture" in GL). */
    private static final AtomicInteger sNextTextureId = new AtomicInteger(1);

    private Texture2dProgram mProgram;
    private int mFramesDrawn;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    /**
     * Returns a new texture id; each call gives a larger one.
     */
    public int createTextureObject() {
        return sNextTextureId.getAndIncrement();
    }

    /**
     * Counts the frame; nothing is drawn.
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        mFramesDrawn++;
    }

    /**
     * Drops the program. The EGL cleanup flag has nothing to release here.
     */
    public void release(boolean doEglCleanup) {
        mProgram = null;
    }
}
