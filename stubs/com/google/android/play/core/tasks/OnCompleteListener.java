/*
 * Stand-in for Play Core's OnCompleteListener (not served by the registry): told when a Task completes.
 */
package com.google.android.play.core.tasks;

/** Told when a task completes, successfully or not. */
public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
