/*
 * Passes a finished future's outcome to another future: errors and cancellation are forwarded as
 * they are, and a result goes through the mapper first. If the mapper throws, the next future
 * fails with that exception instead of getting a result.
 */
package app.task;

/**
 * Simple utility class to forward an task result from one TaskFuture to
 * another.
 *
 *
 */
public class TaskForwarder<O, T> implements TaskFuture.Listener<T> {

    public final TaskFuture nextTask;
    public final TaskFuture.Transformer mapper;

    public TaskForwarder(TaskFuture<T> thisTask, TaskFuture<O> nextTask,
                         TaskFuture.Transformer<O, T> mapper) {
        this.nextTask = nextTask;
        this.mapper = mapper;
    }

    @Override
    public void onComplete(TaskFuture<T> future) {
        if (future.hasError()) {
            nextTask.setError(future.error);
        } else if (future.isCancelled()) {
            nextTask.cancelTask();
        } else {
            try {
                // Unchecked cast: a wrong mapper output type surfaces only when the next future's
                // result is read.
                final O nextResult = (O) mapper.apply(future.result);
                nextTask.setResult(nextResult);
            } catch (Exception e) {
                nextTask.setError(e);
            }
        }
    }
}
