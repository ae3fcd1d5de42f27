/*
 * Owns one TaskImpl created at construction and forwards each set and trySet call to it, and
 * getTask returns that same task as Task<TResult>.
 */
package app.tasks;

public class TaskCompletionSource<TResult> {
    private final  TaskImpl task;

    public TaskCompletionSource() {
        task = new TaskImpl();
    }

    public void setException(Exception e) {
        task.setException(e);
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public boolean trySetException(Exception e) {
        return task.trySetException(e);
    }

    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }

    public Task<TResult> getTask() {
        return  task;
    }
}
