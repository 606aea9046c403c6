/*
 * Stand-in for Play Core's Task (not served by the registry): the answer of an asynchronous Play Core call,
 * which tells its listeners once it completes. The split-install stand-in (SplitInstallManagerFactory) is what
 * completes it.
 */
package com.google.android.play.core.tasks;

/** An asynchronous call's answer: a result, or the exception it failed with. */
public abstract class Task<ResultT> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract ResultT getResult();

    public abstract Exception getException();

    /** The listener is told on the main thread once the task completes (at once when it already has). */
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
