package videoview;

/** The kind of surface a video view draws on: a TextureView or a SurfaceView-backed VideoView. */
public enum VideoSurfaceType {
    TEXTURE_VIEW,
    SURFACE_VIEW
}
