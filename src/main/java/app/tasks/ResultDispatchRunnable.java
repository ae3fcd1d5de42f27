package app.tasks;

final class ResultDispatchRunnable implements Runnable {
    final ResultDispatcher dispatcher;
    final Task result;

    /**
     * Runs on the dispatcher's executor. It checks the listener again under the dispatcher's lock
     * and holds that lock while the listener runs.
     */
    @Override public final void run() {
        synchronized (dispatcher.getLock()) {
            OnCompleteListener listener = dispatcher.getListener();
            if (listener != null) {
               listener.onComplete(result);
            }
        }

    }

    ResultDispatchRunnable(ResultDispatcher dispatcher, Task result) {
        this.dispatcher = dispatcher;
        this.result = result;
    }


}
