package com.renlevik.plugin.voicemate;

/** An expandable text's item (Frame) and who follows its state (Resolver). */
public final class FrameResolutionTask {

    private FrameResolutionTask() {
    }

    /** One expandable item; state: 1 fits, 2 expanded, 3 collapsed (SimpleExpandableViewGroup's values). */
    public static class Frame {
        public int expandState;
    }

    /** Follows an item's expand state. */
    public interface Resolver {

        void onStateChanged(Frame frame);

        /** Keeps the frame's state and tells the resolver when it changed. */
        static void onExpandStateChanged(Resolver resolver, Frame frame, int state) {
            if (frame.expandState != state) {
                frame.expandState = state;
                resolver.onStateChanged(frame);
            }
        }
    }
}
