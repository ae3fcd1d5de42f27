/*
 * Declares the read side of a one-time result. Callers check isComplete and isSuccessful, then
 * read getResult or getException, or they register a listener with an executor to hear about
 * completion. TaskImpl supplies the locking implementation behind these methods.
 */
package app.tasks;

import java.util.concurrent.Executor;

/**
 * Consumer side of an asynchronous result. A TaskCompletionSource completes it once, with a
 * result or an exception.
 */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    /** True once the task completed with a result rather than an exception. */
    public abstract boolean isSuccessful();

    /** The result, or null while the task is not complete or when it failed. */
    public abstract TResult getResult();

    /** The exception the task failed with, or null. */
    public abstract Exception getException();

    /**
     * Runs the listener once on the executor when the task completes, or soon after this call
     * when it is already complete.
     */
    public abstract Task<TResult> addOnCompleteListener(Executor executor,
            OnCompleteListener<TResult> listener);
}
