package transition;

import com.bumptech.glide.request.transition.Transition;

/** The transition Glide hands with a loaded resource (null when none). */
public final class ResourceTransition {
    public final Transition<?> transition;

    public ResourceTransition(Transition<?> transition) {
        this.transition = transition;
    }
}
