package app.task;

/**
 * Helper TaskFuture listener for chained operations.
 *
 * Runs on the ui thread.
 */
public class ChainedTaskListener<T, R> implements TaskFuture.Listener<T> {
    public final TaskFuture nextTask;
    public final TaskFuture.Transformer<TaskFuture<R>, T> mapper;
    public final TaskFuture resultTask;

    public ChainedTaskListener(TaskFuture<T> sourceTask, TaskFuture nextTask,
                               TaskFuture.Transformer<TaskFuture<R>, T> mapper,
                               TaskFuture resultTask) {
        this.nextTask = nextTask;
        this.mapper = mapper;
        this.resultTask = resultTask;
    }

    @Override
    public void onComplete(TaskFuture<T> completedTask) {
        // Propagate failure or cancellation.
        if (completedTask.hasError()) {
            nextTask.setError(completedTask.error);
            return;
        } else if (completedTask.isCancelled()) {
            nextTask.cancelTask();
            return;
        }

        // Initiate the next operation in the chain and call the result task
        // when complete.
        try {
            TaskFuture<R> futureTask = mapper.apply(completedTask.result);
            futureTask.chain(resultTask, new TaskFuture.Transformer<R, R>() {
                @Override
                public R apply(R input) {
                    return input;
                }
            });
        } catch (Exception e) {
            nextTask.setError(e);
        }
    }
}
