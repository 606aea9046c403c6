// Stand-in for Tencent VAP's (com.tencent.qgame.animplayer, not served) animation config, handed to the
// listener before a play starts.
package com.tencent.qgame.animplayer;

public class AnimConfig {

    public int totalFrames;
    public int fps;
}
