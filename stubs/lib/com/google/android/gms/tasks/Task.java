/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): a finished
 * operation's result or failure; see Tasks.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {

    /**
     * The result, or the failure thrown when it is of the given type (any other failure is thrown
     * wrapped in a RuntimeException).
     */
    public abstract <X extends Throwable> TResult getResult(@NonNull Class<X> exceptionType) throws X;
}
