/*
 * Callback taking a finished Task; CallbackQueue.drain calls each queued handler's onComplete.
 */
package app.tasks;

interface CompletionHandler<TResult> {
    void onComplete(Task task);
}
