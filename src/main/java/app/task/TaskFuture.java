package app.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Handle to an asynchronous operation. A TaskFuture represents a promise of
 * a result which will be provided when the underlying operation has
 * completed.
 * <p>
 * The result of the operation can be examined by using the blocking
 * {@link #get()} or {@link #get(long, TimeUnit)} operation, by checking for
 * completion using {@link #isDone()}, or by using a callback passed to {@link
 * #addListener(Listener)}.
 * <p>
 * Provides an exception handling policy that allows exceptions to be
 * propagated through chains of dependent futures, with the exception finally
 * reported when get() is called. Exceptions can also be handled using
 * callbacks that allow arbitrary execution during task completion.
 * <p>
 * Futures must be chained manually, using the {@link #chain(TaskFuture,
 * Transformer)} method.
 *
 */
public class TaskFuture<T> implements Future<T> {

    public List<Listener<T>> successListeners = new ArrayList<>();
    public List<Listener<T>> failureListeners = new ArrayList<>();
    public List<Listener<T>> cancelListeners = new ArrayList<>();
    public List<Listener<T>> pendingListeners = new ArrayList<>();

    public T result;
    public Exception error;
    public final Object lock = new Object();
    public boolean done = false;
    public boolean cancelled = false;
    public long startTime = 0;

    /**
     * Block until this task is complete.
     *
     * @return If the future completed successfully, return the result of the operation.
     * @throws InterruptedException If the thread is interrupted while waiting for completion.
     * @throws ExecutionException   If an error occurs while executing the task.
     */
    @Override
    public T get() throws InterruptedException, ExecutionException {
        if (done) {
            // This future has already completed: a failure or a cancellation is thrown, not
            // returned as a null result.
            if (hasError()) {
                throw new ExecutionException(error);
            }
            if (cancelled) {
                throw new CancellationException();
            }
            return result;
        }

        synchronized (lock) {
            if (hasError()) {
                throw new ExecutionException(error);
            }

            if (done) {
                return result;
            }

            lock.wait();
        }

        if (hasError()) {
            throw new ExecutionException(error);
        }
        if (cancelled) {
            throw new CancellationException();
        }

        return result;
    }

    /**
     * Wait until this task is complete, or until the specified delay has been exceeded.
     *
     * @param timeout if positive, block for up to timeout before throwing TimeoutException. If 0,
     *                block indefinitely.
     * @return If the future completed successfully, return the result of the operation.
     * @throws InterruptedException If the thread is interrupted while waiting for completion.
     * @throws ExecutionException   If an error occurs while executing the task.
     * @throws TimeoutException     If the timeout period has elapsed.
     */
    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        if (done) {
            if (hasError()) {
                throw new ExecutionException(error);
            }
            if (cancelled) {
                throw new CancellationException();
            }
            return result;
        }

        synchronized (lock) {
            if (hasError()) {
                throw new ExecutionException(error);
            }

            if (done) {
                return result;
            }

            lock.wait(unit.toMillis(timeout));
        }

        if (done) {
            // Operation has completed.
            if (hasError()) {
                throw new ExecutionException(error);
            }
            if (cancelled) {
                throw new CancellationException();
            }

            return result;
        } else {
            // Operation has not completed.
            throw new TimeoutException("Wait timeout");
        }
    }

    /**
     * Return true if this task completed successfully.
     *
     * @return true if the task completed and was not cancelled and did not produce any error.
     */
    public boolean isSuccessful() {
        return done && !cancelled && !hasError();
    }

    /**
     * Return True if the task is currently cancelled.
     *
     * @return true if the task was cancelled before it completed normally.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Attempt cancellation of the currently running task.
     *
     * @param mayInterruptIfRunning ignored.
     * @return false if the task is already complete, otherwise cancel the task and return true.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return cancelTask();
    }

    /**
     * Have the underlying operation completed.
     *
     * @return true if the task has completed (including cancellation).
     */
    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * Add a listener which will be notified when this future completes.
     * <p>
     * If this task has already completed when the listener is added, it will be
     * posted to the UI thread right away.
     *
     * @param listener to be notified.
     * @return this instance to allow chained callback registration.
     */
    public TaskFuture addListener(Listener<T> listener) {
        if (done) {
            // Already complete; initiate the callback immediately.
            notifyListeners(Collections.singletonList(listener));
            return this;
        }

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        synchronized (lock) {
            if (!done) {
                pendingListeners.add(listener);
                return this;
            }
        }
        notifyListeners(Collections.singletonList(listener));
        return this;
    }

    /**
     * Chain another task onto this one.
     * <p>
     * This is a convenience method for forwarding this task's result or
     * error to {@param nextTask}, according to the transformer.
     *
     * @param nextTask    which will be notified when this future completes.
     * @param transformer to convert the result of this task to the next task's result.
     * @param <O>         result type of the next task.
     */
    public <O> void chain(TaskFuture<O> nextTask,
                                 Transformer<O, T> transformer) {
        addListener(new TaskForwarder<O, T>(this, nextTask, transformer));
    }

    /**
     * Mark the task as complete.
     * <p>
     * This method only has an effect once. After it has completed the task,
     * calls to {@link #setResult(Object)}, {@link #setError(Exception)} and {@link
     * #cancelTask()} will have no effect.
     *
     * @param result produced by the operation.
     * @return true if this task was not previously completed.
     */
    public boolean setResult(T result) {
        if (done) {
            return false;
        }

        cancelTimeout();

        List<Listener<T>> listeners;
        List<Listener<T>> pending;

        synchronized (lock) {
            if (done) {
                return false;
            }

            this.result = result;
            done = true;

            // Copy the listeners to new lists so that the callbacks can run
            // outside of the critical section.
            listeners = new ArrayList<>(successListeners);
            pending = new ArrayList<>(pendingListeners);
            lock.notifyAll();
        }

        clearListeners();
        notifyListeners(listeners);
        notifyListeners(pending);

        return true;
    }

    /**
     * Mark the task as failed.
     * <p>
     * This method only has an effect once. After it has completed the task,
     * calls to {@link #setResult(Object)}, {@link #setError(Exception)} and {@link
     * #cancelTask()} will have no effect.
     *
     * @param error produced by the operation.
     * @return true if this task was not previously completed.
     */
    public boolean setError(Exception error) {
        if (done || error == null) {
            return false;
        }

        cancelTimeout();

        List<Listener<T>> listeners;
        List<Listener<T>> pending;

        synchronized (lock) {
            if (done) {
                return false;
            }

            this.error = error;
            done = true;

            // Copy the listeners to new lists so that the callbacks can run
            // outside of the critical section.
            listeners = new ArrayList<>(failureListeners);
            pending = new ArrayList<>(pendingListeners);
            lock.notifyAll();
        }

        clearListeners();
        notifyListeners(listeners);
        notifyListeners(pending);

        return true;
    }

    /**
     * Mark this task as cancelled and notify its cancel listeners.
     * <p>
     * This method only has an effect once. After it has completed the task,
     * calls to {@link #setResult(Object)}, {@link #setError(Exception)} and {@link
     * #cancelTask()} will have no effect.
     *
     * @return true if this task was not previously completed.
     */
    public boolean cancelTask() {
        if (done) {
            return false;
        }

        cancelTimeout();

        List<Listener<T>> listeners;
        List<Listener<T>> pending;

        synchronized (lock) {
            if (done) {
                return false;
            }

            cancelled = true;
            done = true;

            // Copy the listeners to new lists so that the callbacks can run
            // outside of the critical section.
            listeners = new ArrayList<>(cancelListeners);
            pending = new ArrayList<>(pendingListeners);

            lock.notifyAll();
        }

        clearListeners();
        notifyListeners(listeners);
        notifyListeners(pending);

        return true;
    }

    /**
     * Interface for a class wishing to be notified when a task future
     * completes, either successfully, with an error or though cancellation.
     *
     * @param <T> type of result used in the task future.
     */
    public interface Listener<T> {

        /**
         * Is invoked when the task future completes, as determined by {@link
         * TaskFuture#isDone()}.
         *
         * @param future which completed.
         */
        void onComplete(TaskFuture<T> future);
    }

    /**
     * Provides the ability to perform a transformation between the output of a
     * TaskFuture and the successive TaskFuture, in a chain of TaskFutures.
     *
     * @param <T> type of the input.
     * @param <R> type of the output.
     */
    public interface Transformer<R, T> {

        /**
         * Applies this transformation function to the given argument.
         *
         * @param input the input of the function
         * @return the transformed function result
         */
        R apply(T input);
    }

    /**
     * Remove the pending timeout callback from the main thread handler.
     */
    public final void cancelTimeout() {
        final TaskExecutor taskExecutor = TaskExecutor.getInstance();
        Runnable timeoutTask = this.timeoutTask;

        synchronized (taskExecutor) {
            taskExecutor.mainHandler.removeCallbacks(timeoutTask);
        }
    }

    public Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            setError(new TimeoutException("Wait timeout"));
        }
    };

    /**
     * Clear the listeners so that no other callbacks are executed at this
     * task context.
     */
    public final void clearListeners() {
        successListeners.clear();
        failureListeners.clear();
        cancelListeners.clear();
        pendingListeners.clear();
    }

    /**
     * Queue a list of listeners to receive completion callbacks on the UI
     * thread.
     *
     * @param listeners which should be notified.
     */
    public final void notifyListeners(final List<Listener<T>> listeners) {
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                for (Listener<T> listener : listeners) {
                    listener.onComplete(TaskFuture.this);
                }
            }
        });
    }

    /**
     * Return True if there is an error associated with this future.
     *
     * @return true if there is an error associated with this future.
     */
    public boolean hasError() {
        return error != null;
    }
}
