/*
 * CompletionHandler that passes a completed task to an OnCompleteListener on the given executor.
 * onComplete checks the listener under the lock and, if it is set, posts a ResultDispatchRunnable.
 * When that runnable runs, it reads the listener again under the same lock, which getLock exposes.
 */
package app.tasks;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class ResultDispatcher implements CompletionHandler {
    private final Executor executor;
    private final Object lock = new Object();
    @Nullable
    @GuardedBy("lock")
    private OnCompleteListener listener;

    @Override public final void onComplete(Task task) {
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new ResultDispatchRunnable(this, task));
    }

    public ResultDispatcher(Executor executor, OnCompleteListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    Object getLock() {
        return lock;
    }

    OnCompleteListener getListener() {
        return listener;
    }
}
