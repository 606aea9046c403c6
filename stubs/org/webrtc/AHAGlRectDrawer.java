// Stand-in for the call plug-in's OpenGL drawer of the effects: the library's plain GlRectDrawer (used only
// by the renderer stand-in, which draws nothing).
package org.webrtc;

public class AHAGlRectDrawer extends GlRectDrawer {
}
