package ai.enigma;

import anim.AnimationListener;

/** The completion listener the effect-driven text views take (they cast the one they are given). */
public interface TextAnimationListener extends AnimationListener {
}
