/*
 * Callback a Task calls, passing itself, once it has completed.
 */
package app.tasks;

/**
 * Receives a task once it is complete, on the executor it was added with.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
