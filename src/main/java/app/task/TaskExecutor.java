package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Runs tasks on a background thread pool and posts runnables to the main thread.
 * </p>
 */
public class TaskExecutor {

    public static volatile TaskExecutor instance = null;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public ThreadPoolExecutor executor;

    public TaskExecutor() {
        executor = new ThreadPoolExecutor(3, 10, 5000, TimeUnit.MILLISECONDS,
                new RejectingQueue<Runnable>(),
                new TaskThreadFactory(), new QueueRejectionHandler());
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }

        return instance;
    }

    /**
     * Post the runnable to the main thread.
     *
     * @param backgroundTask runnable to execute on the main thread.
     */
    public synchronized void postToMain(Runnable backgroundTask) {
        mainHandler.post(backgroundTask);
    }

    /**
     * Post the runnable to the main thread after the given delay.
     *
     * @param backgroundTask The runnable to execute on the main thread.
     * @param delay          delay in milliseconds.
     */
    public synchronized void postToMainDelayed(Runnable backgroundTask, long delay) {
        mainHandler.postDelayed(backgroundTask, delay);
    }

    public synchronized <Param, Result> void executeTask(Param param, BackgroundTask<Param, Result> backgroundTask) {
        backgroundTask.input = param;
        executor.execute(backgroundTask);
    }

    public synchronized void execute(Runnable backgroundTask) {
        executor.execute(backgroundTask);
    }
}
