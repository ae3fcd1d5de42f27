/*
 * Queues CompletionHandler callbacks and runs them for a finished task. One lock guards both the
 * queue, created on the first enqueue, and the running flag.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class CallbackQueue {
    @GuardedBy("lock")
    private Queue queue;
    @GuardedBy("lock")
    private boolean running;
    private final Object lock = new Object();

    public final void enqueue(CompletionHandler handler) {
        synchronized (lock) {
            if (queue == null) {
                this.queue = new ArrayDeque();
            }
            queue.add(handler);
        }
    }

    public final void drain(Task task) {
        synchronized (lock) {
            // A concurrent drain returns at once, and the drain already running picks up handlers
            // enqueued meanwhile.
            if (queue == null || running) {
                return;
            }

            this.running = true;
        }

        while (true) {
            CompletionHandler handler;
            synchronized (lock) {
                handler = (CompletionHandler) queue.poll();
                if (handler == null) {
                    this.running = false;
                    return;
                }
            }

            // Called outside the lock, so a handler can enqueue without blocking.
            handler.onComplete(task);
        }
    }

}
