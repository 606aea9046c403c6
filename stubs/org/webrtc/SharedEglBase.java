// Stand-in for the call plug-in's shared EGL holder (get() the shared EglBase):
// WebRTC's EGL needs the device's native OpenGL, which Robolectric lacks, so this hands out one plain
// EglBase per process that owns no surface.
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/** The one EglBase the call screens share, handed out by get(). */
public final class SharedEglBase implements EglBase {

    private static SharedEglBase shared;
    private boolean hasSurface;

    private SharedEglBase() {
    }

    public static synchronized EglBase get() {
        if (shared == null) {
            shared = new SharedEglBase();
        }
        return shared;
    }

    @Override public void createSurface(Surface surface) { hasSurface = true; }
    @Override public void createSurface(SurfaceTexture surfaceTexture) { hasSurface = true; }
    @Override public void createDummyPbufferSurface() { hasSurface = true; }
    @Override public void createPbufferSurface(int width, int height) { hasSurface = true; }
    @Override public EglBase.Context getEglBaseContext() { return () -> 0L; }
    @Override public boolean hasSurface() { return hasSurface; }
    @Override public int surfaceWidth() { return 0; }
    @Override public int surfaceHeight() { return 0; }
    @Override public void releaseSurface() { hasSurface = false; }
    @Override public void release() { hasSurface = false; }
    @Override public void makeCurrent() { }
    @Override public void detachCurrent() { }
    @Override public void swapBuffers() { }
    @Override public void swapBuffers(long presentationTimeStampNs) { }
}
