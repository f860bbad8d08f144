package app.task;

import android.os.Looper;

/**
 * A {@link Runnable} used to run background tasks.
 * <p>
 * The background work runs on a worker thread and the result is then
 * delivered on the UI thread.
 *
 */
public abstract class BackgroundTask<Param, Result> implements Runnable {

    public Param input;
    public Result output;

    public abstract Result doInBackground(Param input);

    public abstract void onPostExecute(Result result);

    @Override
    public final void run() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            output = doInBackground(input);
            TaskExecutor.getInstance().postToMain(this);
        } else {
            onPostExecute(output);
        }
    }
}
