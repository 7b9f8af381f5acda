// Stand-in for grafika's com.android.grafika.gles.Texture2dProgram. This is a stand-in: no shader is compiled.
package com.android.grafika.gles;

/**
 * A texture-drawing program; the stand-in keeps nothing of it.
 */
public class Texture2dProgram {

    /**
     * Kind of texture the program samples.
     */
    public enum ProgramType {
        /** An external-OES texture (GL_TEXTURE_EXTERNAL_OES), as a SurfaceTexture fills. */
        TEXTURE_EXT
    }

    public Texture2dProgram(ProgramType programType) {
    }
}
