package videotarget;

import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import transition.ResourceTransition;

/** A Glide target for a downloaded video file that a VideoView is to play; the subclass plays it. */
public abstract class VideoViewTarget extends CustomTarget<File> {
    protected final VideoView videoView;

    protected VideoViewTarget(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        onResourceReady((Object) resource, new ResourceTransition(transition));
    }

    /** The file is ready. */
    public abstract void onResourceReady(@NonNull Object resource, ResourceTransition transition);
}
