package com.renlevik.plugin.voicemate;

/** SimpleExpandableViewGroup's callback: tells the resolver the expand state of its frame. */
public final class ResolverCallback implements SimpleExpandableViewGroup.ExpandCallback {

    public final FrameResolutionTask.Resolver resolver;
    public final FrameResolutionTask.Frame frame;

    public ResolverCallback(FrameResolutionTask.Resolver resolver, FrameResolutionTask.Frame frame) {
        this.resolver = resolver;
        this.frame = frame;
    }
}
