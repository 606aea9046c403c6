package anim;

import ai.enigma.custom.HTextView;

/** Told when an animated text view has shown its whole text. */
public interface AnimationListener {
    void onAnimationEnd(HTextView view);
}
