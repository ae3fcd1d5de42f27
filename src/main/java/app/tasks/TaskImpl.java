/*
 * Stores the outcome under one lock and hands listeners to a CallbackQueue that is drained outside
 * that lock. Completion goes through trySetResult or trySetException, which set the complete flag
 * and the value together under the lock and then drain the queue. The throwing setters wrap them
 * for callers who treat a second completion as an error.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

/**
 * The task a TaskCompletionSource completes. Completion happens once; each listener is queued as
 * a ResultDispatcher and the queue is drained when the task completes, or at once when a listener
 * is added to a task that is already complete.
 */
final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private final CallbackQueue callbacks = new CallbackQueue();
    @GuardedBy("lock")
    private boolean complete;
    @GuardedBy("lock")
    private TResult result;
    @GuardedBy("lock")
    private Exception exception;

    @Override public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override public boolean isSuccessful() {
        synchronized (lock) {
            // A task completed with an exception is not successful, while a null result still
            // counts as success.
            return complete && exception == null;
        }
    }

    @Override public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override public Task<TResult> addOnCompleteListener(Executor executor,
            OnCompleteListener<TResult> listener) {
        // Enqueueing before the check means a completion racing with this call still reaches the
        // listener. Either the completing thread drains after the enqueue, or this method finds
        // complete true and drains.
        callbacks.enqueue(new ResultDispatcher(executor, listener));
        synchronized (lock) {
            if (!complete) {
                return this;
            }
        }
        // Draining after the lock is released keeps listener dispatch from running with the lock
        // held.
        callbacks.drain(this);
        return this;
    }

    void setResult(TResult result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    void setException(Exception e) {
        if (!trySetException(e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    boolean trySetResult(TResult result) {
        synchronized (lock) {
            // A second completion keeps the first outcome in place and reports false.
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
        }
        callbacks.drain(this);
        return true;
    }

    boolean trySetException(Exception e) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.exception = e;
        }
        callbacks.drain(this);
        return true;
    }
}
