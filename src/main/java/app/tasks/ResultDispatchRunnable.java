/*
 * Runs on the dispatcher's executor and delivers the task to the dispatcher's listener, reading
 * the listener under the dispatcher's lock and skipping delivery when it is null.
 */
package app.tasks;

final class ResultDispatchRunnable implements Runnable {
    final ResultDispatcher dispatcher;
    final Task task;

    @Override public final void run() {
        synchronized (dispatcher.getLock()) {
            OnCompleteListener listener = dispatcher.getListener();
            if (listener != null) {
               listener.onComplete(task);
            }
        }

    }

    ResultDispatchRunnable(ResultDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }


}
