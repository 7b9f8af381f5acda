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

    private int mFramesDrawn;

    public FullFrameRect(Texture2dProgram program) {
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
     * Nothing is held, so there is nothing to release.
     */
    public void release(boolean doEglCleanup) {
    }
}
